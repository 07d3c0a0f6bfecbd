package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;

import java.util.List;

/**
 * This class is the factory to create multiple instances of smart battery.
 */
public class SmartBatteryObjectFactory {
    /**
     * Use the configure to create power supply objects.
     * This function has a limitation: it must use same
     * power supply object to create all of instances.
     *
     * @param aMBCfg       An instance of power supply configure.
     * @param aSlaves      All of instances.
     * @param revisions    A revision list.
     * @return             A list of power supply object.
     */
    public static List<IMotherboardObject> create(
            IMotherboardConfig aMBCfg,
            Byte[] aSlaves,
            String[] revisions) {

        // A null category leaves each object's own category. Names, IDs and slaves are expanded
        // exactly as for power supplies.
        return PowerSupplyObjectFactory.create(aMBCfg, aSlaves, revisions, null);
    }
}
