/*
 * Loads the MBSku.properties class path resource once, in the constructor, and answers every sku
 * lookup from that in-memory table. If the resource is missing or cannot be read, the table stays
 * empty and every lookup returns null. A read error is logged and not thrown.
 */
package com.velvera.ssm.tmhealth;

import com.velvera.ssm.common.Cleaner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks platform skus up by PCI id ("0x&lt;device&gt;&lt;vendor&gt;") in the class path
 * resource MBSku.properties.
 */
public class MBSkuProvider {
    private static final Logger logger = LoggerFactory.getLogger(MBSkuProvider.class);

    private final Properties mSkus = new Properties();

    public MBSkuProvider() {
        // getResourceAsStream returns null when the resource is absent, and the null check below
        // skips the load in that case.
        InputStream is = MBSkuProvider.class.getClassLoader().getResourceAsStream("MBSku.properties");
        try {
            if (is != null) {
                mSkus.load(is);
            }
        } catch (IOException e) {
            logger.error("Cannot read MBSku.properties", e);
        } finally {
            Cleaner.close(is);
        }
    }

    /**
     * @return the sku of the PCI id, or null if it is not listed.
     */
    public MBSkuInfo getMBSkuInfo(String aPciId) {
        // Keys are lower-cased with a fixed locale before the lookup, so "0xABCD1234" finds an
        // entry stored as "0xabcd1234". Keys in the file therefore must be lower case. A null id
        // throws NullPointerException.
        String names = mSkus.getProperty(aPciId.toLowerCase(Locale.ENGLISH));
        return names == null ? null : new MBSkuInfo(names);
    }
}
