/*
 * Collects the memory DIMM temperature configuration: a GPIO high byte and low byte plus an
 * ordered list of DIMM item entries added one at a time. getGpioString renders the two bytes as
 * decimal text in the same value form GpioConfigImpl writes after "GPIO:", and it returns an empty
 * string when no GPIO is set.
 */
package com.velvera.ssm.tmhealth.config.memddr.internal;

import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The MemoryDDR3 Temperature Configuration
 *
 */
public class MemDIMMConfigImpl implements IMemDIMMConfig {

    /**
     * High byte of the GPIO command.
     */
    private byte mHighGpio;
    /**
     * Low byte of the GPIO command.
     */
    private byte mLowGpio;
    /**
     * Collection of the MemoryDDR3 items.
     */
    private final List<IMemDIMMItemConfig> mMemDIMMItems = new ArrayList<IMemDIMMItemConfig>();

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig#getHighGpio()
     */
    public byte getHighGpio() {
        return mHighGpio;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig#setHighGpio(byte)
     */
    public void setHighGpio(final byte aHighGpio) {
        mHighGpio = aHighGpio;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig#getLowGpio()
     */
    public byte getLowGpio() {
        return mLowGpio;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig#setLowGpio(byte)
     */
    public void setLowGpio(final byte aLowGpio) {
        mLowGpio = aLowGpio;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see
     * com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig#getMemDIMMItems
     * ()
     */
    public List<IMemDIMMItemConfig> getMemDIMMItems() {
        // Returns the backing list itself, so changes the caller makes to it alter this
        // configuration.
        return mMemDIMMItems;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig#
     * addMemDIMMItem(com.velvera.ssm.tmhealth.config.memddr.
     * IMemDIMMItemConfig)
     */
    public void addMemDIMMItem(final IMemDIMMItemConfig aMemDIMMtem) {
        // Items are kept in the order added; the ArrayList accepts duplicates and null here.
        mMemDIMMItems.add(aMemDIMMtem);
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig#getGpioString()
     */
    public String getGpioString() {
        if ((mHighGpio == 0) && (mLowGpio == 0)) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();

        if ((mHighGpio == 0) && (mLowGpio != 0)) {
            // StringBuilder appends a byte as its signed decimal value, so a low byte of 5 gives
            // "5" and -1 gives "-1".
            sb.append(mLowGpio);
        } else if ((mHighGpio != 0) && (mLowGpio == 0)) {
            sb.append(mHighGpio);
            // High 3 with low 0 yields "3,0"; the explicit zero keeps the high byte in first place
            // instead of it reading as a single low value.
            sb.append(",0");
        } else if ((mHighGpio != 0) && (mLowGpio != 0)) {
            sb.append(mHighGpio);
            sb.append(",");
            sb.append(mLowGpio);
        }

        return sb.toString();
    }
}
