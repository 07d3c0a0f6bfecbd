package com.velvera.ssm.tmhealth.config.internal;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.tmhealth.config.IParameterConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of IParameterConfig interface.
 */
public class ParameterConfigImpl implements IParameterConfig {

    /**
     * Logger for ParameterConfigImpl.
     */
    private static Logger logger = LoggerFactory.getLogger(ParameterConfigImpl.class);

    /**
     * Name of the parameter.
     */
    private String mName = "";

    /**
     * Slave number of the parameter.
     */
    private int mSlave = 0;

    /**
     * Offset of the parameter.
     */
    private short mOffset = 0;

    /**
     * Bit Mask of the parameter.
     */
    private byte mBitMask = (byte) 0xFF;

    /**
     * Hex string value.
     */
    private static final int HEX_VALUE = 16;

    /**
     * Slave value is #SPWSPSMI# or not.
     */
    private boolean mPWSPSMISlave = false;

    /**
     * Factory threshold.
     */
    private Double mFactoryThreshold = null;

    /**
     * Threshold of the parameter.
     */
    private Double mThreshold = null;

    /**
     * Data address of the parameter.
     */
    private int mDataAddress = 0;

    /*
     * (non-Javadoc)
     *
     * @see com.velvera.ssm.tmhealth.config.IParameterConfig#setAttribute(java.lang.String)
     */
    @Override
    public void setAttribute(final String aLine)
    {
        // Lines are "keyword=value". A null value returns at once, so such lines change nothing.
        String value = StringUtil.getSecond(aLine,
                                                        "=");
        String keyword = StringUtil.getFirst(aLine,
                                                         "=");

        if (null == value)
        {
            return;
        }

        // Keywords match without regard to case. Unknown keywords are ignored without a message.
        if (keyword.equalsIgnoreCase("Parameter"))
        {
            setName(value);
        }
        else if (keyword.equalsIgnoreCase("Slave"))
        {
            try
            {
                // Slave is read as hex. The one accepted non-number is "#SPWSPSMI#", which sets
                // the flag and leaves the slave number as it was. Any other bad value is dropped
                // quietly. Nothing here clears the flag.
                setSlave(Integer.parseInt(value,
                                          HEX_VALUE));
            }
            catch (final NumberFormatException e)
            {
                if (value.equalsIgnoreCase("#SPWSPSMI#"))
                {
                    mPWSPSMISlave = true;
                }
            }
        }
        else if (keyword.equalsIgnoreCase("Offset"))
        {
            // Offset is hex and must fit a signed short (up to 7FFF). A NumberFormatException goes
            // on to the caller.
            setOffset(Short.parseShort(value,
                                       HEX_VALUE));
        }
        else if (keyword.equalsIgnoreCase("BitMask"))
        {
            // Parsed as a short, then cut to its low byte. "FF" gives 255, which becomes (byte)
            // -1. "1FF" gives 511, which also becomes -1. Bad text throws to the caller.
            setBitMask((byte) Short.parseShort(value,
                                               HEX_VALUE));
        }
        else if (keyword.equalsIgnoreCase("Threshold"))
        {
            try
            {
                // Threshold is decimal, not hex. On failure the earlier threshold stays. The log
                // shows the name from any earlier Parameter line, or "" if none came before.
                setThreshold(Double.parseDouble(value));
            }
            catch (final Exception e)
            {
                logger.warn("Ignore to parse threshold string {} for {}.",
                            value,
                            mName);
            }
        }
        else if (keyword.equalsIgnoreCase("FactoryThreshold"))
        {
            try
            {
                setFactoryThreshold(Double.parseDouble(value));
            }
            catch (final Exception e)
            {
                logger.warn("Ignore to parse factory threshold string {} for {}.",
                            value,
                            mName);
            }
        }
        else if (keyword.equalsIgnoreCase("DataAddress"))
        {
            // DataAddress is hex. A parse failure throws to the caller.
            setDataAddress(Integer.parseInt(value,
                                            HEX_VALUE));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velvera.ssm.tmhealth.config.IParameterConfig#getName()
     */
    @Override
    public String getName()
    {
        return mName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velvera.ssm.tmhealth.config.IParameterConfig#getOffset()
     */
    @Override
    public short getOffset()
    {
        return mOffset;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velvera.ssm.tmhealth.config.IParameterConfig#getSlave()
     */
    @Override
    public int getSlave()
    {
        return mSlave;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.velvera.ssm.tmhealth.config.IParameterConfig#setName(java.lang.String)
     */
    @Override
    public void setName(final String aName)
    {
        mName = aName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velvera.ssm.tmhealth.config.IParameterConfig#setOffset(short)
     */
    @Override
    public void setOffset(final short aOffset)
    {
        mOffset = aOffset;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velvera.ssm.tmhealth.config.IParameterConfig#setSlave(int)
     */
    @Override
    public void setSlave(final int aSlave)
    {
        mSlave = aSlave;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        sb.append("[Parameter]\n");
        sb.append("Slave=")
          .append(Integer.toHexString(getSlave()))
          .append("\n");
        // The whole offset is written as signed hex, so it reads back with Short.parseShort.
        sb.append("Offset=")
          .append(Integer.toString(getOffset(), HEX_VALUE))
          .append("\n");

        // -1 is the default mask 0xFF as a signed byte. The default mask is left out, and a
        // re-read restores it from the field default.
        if (-1 != getBitMask())
        {
            // The byte widens to int with sign extension. (byte) 0x80 gives "ffffff80", and the
            // cut below keeps "80". A positive mask such as 0x0F prints "f".
            final String mask = Integer.toHexString(getBitMask());

            sb.append("BitMask=");

            if (mask.length() > "ffffff".length())
            {
                sb.append(mask.substring("ffffff".length()));
            }
            else
            {
                sb.append(mask);
            }

            sb.append("\n");
        }

        sb.append("Parameter=")
          .append(getName())
          .append("\n");

        // Threshold is written only when set. Double.toString output parses back with
        // Double.parseDouble.
        if (getThreshold() != null)
        {
            final String thresholdStr = Double.toString(getThreshold());

            sb.append("Threshold=")
              .append(thresholdStr)
              .append("\n");
        }

        if (getFactoryThreshold() != null)
        {
            final String factoryThresholdStr = Double.toString(getFactoryThreshold());

            sb.append("FactoryThreshold=")
              .append(factoryThresholdStr)
              .append("\n");
        }

        // An address of 0 counts as unset and is not written.
        if (getDataAddress() != 0)
        {
            final String dataAddressStr = Integer.toHexString(getDataAddress());

            sb.append("DataAddress=")
              .append(dataAddressStr)
              .append("\n");
        }

        return sb.toString();
    }

    /**
     * @return The key string.
     */
    @Override
    public String getKey()
    {
        return getName();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velvera.ssm.tmhealth.config.IParameterConfig#getBitMask()
     */
    @Override
    public byte getBitMask()
    {
        return mBitMask;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.velvera.ssm.tmhealth.config.IParameterConfig#setBitMask(byte)
     */
    @Override
    public void setBitMask(final byte aBitMask)
    {
        mBitMask = aBitMask;
    }

    /**
     * Check the Slave=#SPWSPSMI# feature of the parameter.
     *
     * @return Whether this parameter contains the Slave=#SPWSPSMI# feature.
     */
    @Override
    public boolean containPWSPSMISlave()
    {
        return mPWSPSMISlave;
    }

    /**
     * Set threshold of the parameter.
     *
     * @param threshold
     *            The threshold value.
     */
    @Override
    public void setThreshold(final double threshold)
    {
        mThreshold = threshold;
    }

    /**
     * Set the factory threshold of the parameter.
     *
     * @param factoryThreshold
     *            The factory threshold value.
     */
    @Override
    public void setFactoryThreshold(final double factoryThreshold)
    {
        mFactoryThreshold = factoryThreshold;
    }

    /**
     * Get factory threshold of the parameter.
     *
     * @return Factory threshold of the parameter.
     */
    @Override
    public Double getFactoryThreshold()
    {
        return mFactoryThreshold;
    }

    /**
     * Get threshold of the parameter.
     *
     * @return Threshold of the parameter.
     */
    @Override
    public Double getThreshold()
    {
        return mThreshold;
    }

    /**
     * Set the data address of the parameter.
     *
     * @param aAddress
     *            The data address.
     */
    @Override
    public void setDataAddress(final int aAddress)
    {
        mDataAddress = aAddress;
    }

    /**
     * Get the data address of the parameter.
     *
     * @return The data address.
     */
    @Override
    public int getDataAddress()
    {
        return mDataAddress;
    }

    /**
     * Set threshold of the parameter.
     *
     * @param threshold
     *            The threshold value.
     */
    @Override
    public void setThreshold(final Double threshold)
    {
        // A null clears the threshold, so toString leaves the line out.
        mThreshold = threshold;
    }

    /**
     * Set the factory threshold of the parameter.
     *
     * @param factoryThreshold
     *            The factory threshold value.
     */
    @Override
    public void setFactoryThreshold(final Double factoryThreshold)
    {
        // A null clears the factory threshold, so toString leaves the line out.
        mFactoryThreshold = factoryThreshold;
    }
}
