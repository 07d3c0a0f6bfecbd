/*
 * Maps each supported chip to a short name and an integer code and builds the INativeChip object
 * that reads it. Most constants override createChipInstance to return a new chip object; the rest
 * inherit a default that returns null. valueOf(int) and parseString look constants up by code or
 * by short name and fall back to UnknownChip. getChipInstance is the accessor that also honours a
 * static fake chip: once setFakeChip stores one, every constant returns it until clearFakeChip
 * runs.
 */
package com.velvera.ssm.tmhealth.chip;

/**
 *
 * Enumerates the supported chips and creates their INativeChip instances.
 *
 */
public enum ChipEnum {

    /**
     * Codes 0 to 46 are assigned in declaration order with no gaps or repeats; valueOf(int) relies
     * on each code being unique, since it returns the first match it finds.
     */
    NATIONALSEMICONDUCTOR_LM87 ("LM87", 0) {
        @Override
        public INativeChip createChipInstance() {
                // Every call builds a new chip object; nothing here caches it.
                return new ChipLM87();            }
    },

    WINBOND_W83627HF ("W83627HF", 1) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83627HF();            }
    },

    WINBOND_W83791D ("W83791D", 2) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83791D();            }
    },

    ANALOGDEVICES_ADM1027 ("ADM1027", 3) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipADM1027();            }
    },

    POWERSUPPLY_GPIO ("GPIO", 4) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipGPIO();            }
    },

    POWERSUPPLY_GPIO_NS ("GPIO_NS", 5) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipGPIO_NS();            }
    },

    POWERSUPPLY_FRU ("FRU", 6) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipPWSFRU();            }
    },

    WINBOND_W83792D ("W83792D", 7) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83792D();            }
    },

    NATIONALSEMICONDUCTOR_NS87427 ("NS87427", 8) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipNS87427();            }
    },

    NATIONALSEMICONDUCTOR_LM93 ("LM93", 9) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipLM93();            }
    },

    WINBOND_W83627THF ("W83627THF", 10) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83627THF();            }
    },

    /**
     * Without an override this constant inherits createChipInstance and yields null.
     */
    POWERSUPPLY_CSB5_SWKS ("CSB5_SWKS", 11),

    WINBOND_W83627EHF ("W83627EHF", 12) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83627EHF();            }
    },

    ANALOGDEVICES_ADM1026 ("ADM1026", 13) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipADM1026();            }
    },

    NATIONALSEMICONDUCTOR_LM94 ("LM94", 14) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipLM94();            }
    },

    WINBOND_W83627EHG ("W83627EHG", 15) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83627EHG();            }
    },

    /**
     * No override here either, so createChipInstance returns null for this constant.
     */
    ANALOGDEVICES_ADT7476 ("ADT7476", 16),

    WINBOND_W83793G ("W83793G", 17) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83793G();            }
    },

    POWERSUPPLY_COLDWATT_PSMI ("COLDWATT_PSMI", 18) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipPWSCWPSMI();            }
    },

    WINBOND_W83627DHG ("W83627DHG", 19) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83627DHG();            }
    },

    INTEL_THERMAL_DEVICE ("INTEL_THERMAL_DEVICE", 20) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipIntelThermalDevice();            }
    },

    WINBOND_W83L786NG ("W83L786NG", 21) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83L786NG();            }
    },

    WINBOND_W83627DHGP ("W83627DHGP", 22) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83627DHGP();            }
    },

    WINBOND_W83795ADG ("W83795ADG", 23) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83795ADG();            }
    },

    WINBOND_W83627UHG ("W83627UHG", 24) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83627UHG();            }
    },

    ITE_IT8720F ("IT8720F", 25) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipIT8720F();            }
    },

    GPU ("GPU", 26) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipGPU();            }
    },

    MEMDIMM_DDR3 ("DDR3", 27) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipMEMDIMMDDR3();            }
    },

    NUVOTON_NCT6776F ("NCT6776F", 28) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipNCT6776F();            }
    },

    // W83795ADG read through the BMC
    FROMBMCONLY_WINBOND_W83795ADG ("FROMBMCONLY_W83795ADG", 29) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipIPMIW83795ADG();            }
    },

    NUVOTON_NCT7904D ("NCT7904D", 30) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipNCT7904D();            }
    },

    POWERSUPPLY_IPMI ("POWERSUPPLY_IPMI", 31) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipPowerSupplyIPMI();            }
    },

    TEMP_ME_NUVOTON_NCT7904D ("TEMP_ME_NCT7904D", 32) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipTEMP_ME_NCT7904D();            }
    },

    TEMP_ME_NUVOTON_NCT6776F ("TEMP_ME_NCT6776F", 33) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipTEMP_ME_NCT6776F();            }
    },

    SD_CHIP_PCH_IPMI ("SD_CHIP_PCH_IPMI", 34) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipPCH_IPMI();            }
    },

    GPU_X9 ("GPU_X9", 35) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipGPU_X9();            }
    },

    NUVOTON_W83527HG ("NUVOTON_W83527HG", 36) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipW83527HG();            }
    },

    IOPORT_4E4F ("IOPORT_4E4F", 37) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipIOPort4E4F();            }
    },

    SD_CHIP_PCH_NCT6776F ("SD_CHIP_PCH_NCT6776F", 38) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipPCH_NCT6776F();            }
    },

    ASPEED_AST1400 ("ASPEED_AST1400", 39) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipAST1400();            }
    },

    SD_CHIP_NCT6102D ("SD_CHIP_NCT6102D", 40) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipNCT6102D();            }
    },

    SD_CHIP_NCT6683D ("SD_CHIP_NCT6683D", 41) {
        @Override
        public INativeChip createChipInstance() {
            return new ChipNCT6683D();            }
    },

    INTEL_PCH ("INTEL_PCH", 42) {
        @Override
        public INativeChip createChipInstance() {
            return new ChipIntelPCH();            }
    },

    ITE_IT8732F ("ITE_IT8732F", 43) {
        @Override
        public INativeChip createChipInstance() {
            return new ChipIT8732F();            }
    },

    NUVOTON_NCT5523D ("NUVOTON_NCT5523D", 44){
        @Override
        public INativeChip createChipInstance() {
            return new ChipNCT5523D();            }
    },

    NUVOTON_NCT6116D ("NUVOTON_NCT6116D", 45){
        @Override
        public INativeChip createChipInstance() {
            return new ChipNCT6116D();            }
    },

    NUVOTON_NCT5525D ("NUVOTON_NCT5525D", 46){
        @Override
        public INativeChip createChipInstance() {
            return new ChipNCT5525D();            }
    },

    /**
     * The last codes sit apart from the 0 to 46 run: 0x03e7, 0x03e8 and 0x03e9 are 999, 1000 and
     * 1001.
     */
    SMART_BATTERY                                                          ("SmartBattery", 0x03e7) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipSmartBattery();            }
    },

    POWERSUPPLY_PMBus                               ("PMBus", 0x03e8) {
        @Override
        public INativeChip createChipInstance() {
                return new ChipPWSPMBus();            }
    },

    /**
     * UnknownChip is also the fallback of valueOf(int) and parseString, so a failed lookup and a
     * real lookup of code 1001 or name "UnknownChip" return the same constant; it has no chip
     * implementation.
     */
    UnknownChip                                                                            ("UnknownChip", 0x03e9),

    /**
     * 0xfffffffe is -2 as a Java int, so valueOf(-2) returns this constant; it has no
     * createChipInstance override either.
     */
    IPMI_CHIP                                                                ("CHIP_IPMI", 0xfffffffe)
    ;
    // Chip instance set through setFakeChip()
    private static INativeChip mFakeChip = null;

    /**
     * Short name matched by parseString and returned by getName; it often differs from the
     * constant's own name, e.g. "LM87" for NATIONALSEMICONDUCTOR_LM87.
     */
    private final String   mShortname;

    /**
     * Numeric code matched by valueOf(int).
     */
    private final int      mValue;

    /**
     * Enum constructor, run once per constant when the enum class is initialised.
     */
    ChipEnum(String shortname, int value)
    {
        mShortname = shortname;
        mValue = value;
    }


    public int getValue()
    {
        return mValue;
    }


    public String getName()
    {
        return mShortname;
    }


    /**
     * Linear scan over values() in declaration order; with no match the result stays UnknownChip,
     * e.g. valueOf(3) gives ANALOGDEVICES_ADM1027 and valueOf(47) gives UnknownChip. This
     * overloads the built-in valueOf(String), which takes the constant name and throws when
     * nothing matches.
     */
    public static ChipEnum valueOf(int value)
    {
        ChipEnum[] chips = ChipEnum.values();

        ChipEnum result = UnknownChip;
        for (ChipEnum e : chips)
        {
            if (e.getValue() == value)
            {
                result = e;
                break;
            }
        }

        return result;
    }

    /**
     * Case-sensitive match on the short name, so "lm87" or "NATIONALSEMICONDUCTOR_LM87" give
     * UnknownChip; a null argument also gives UnknownChip because String.equals(null) is false.
     */
    public static ChipEnum parseString(String value)
    {
        ChipEnum[] chips = ChipEnum.values();

        ChipEnum result = UnknownChip;
        for (ChipEnum e : chips)
        {
            if (e.getName().equals(value))
            {
                result = e;
                break;
            }
        }

        return result;
    }

    /**
     * The actual API to get a chip instance which represent itself for calling
     * any further access.<br>
     * <br>
     * Note: chips with an implementation overwrite this method.
     *
     * @return the chip instance, or null if this chip has no implementation.
     */
    public INativeChip createChipInstance() {
        // Default for the constants without a body: POWERSUPPLY_CSB5_SWKS, ANALOGDEVICES_ADT7476,
        // UnknownChip and IPMI_CHIP.
        return null;
    }

    /**
     * The chip instance to use: the one set through setFakeChip(), else createChipInstance().
     */
    public INativeChip getChipInstance() {
        // Without a fake chip each call creates a new object, so callers that need one chip across
        // several reads should keep the returned reference; for the four constants without an
        // override it returns null.
        return (mFakeChip != null) ? mFakeChip : createChipInstance();
    }

    /**
     * <p>
     * Clears the fake chip instance. <br>
     *
     */
    public static void clearFakeChip() {

        // Until this runs, every getChipInstance call on any constant keeps returning the fake.
        mFakeChip = null;
    }


    /**
     * <p>
     * The API for set fake chip instance.
     * <br>
     */
    public static void setFakeChip(INativeChip aFakeChip) {
        // Replaces any earlier fake; passing null has the same effect as clearFakeChip.
        mFakeChip = aFakeChip;
    }

}
