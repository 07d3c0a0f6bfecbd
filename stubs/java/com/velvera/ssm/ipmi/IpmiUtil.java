/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

import com.velvera.ipmi.SELRecord;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * BMC requests over KCS, answered from the BMC description file (keys in {@link SsmIPMI}; also
 * gpu.N = temperature|high limit, ddr3.temps = hex readings, pmbus.SLAVE.OFFSET = hex bytes). The
 * KCS-ready setting the agent records is kcs.ready in config/ipmi.properties.
 */
public class IpmiUtil {

    private static final String KCS_PROP = "kcs.ready";

    private static final StandInFile PROPS = new StandInFile(SD5HomeUtil.getPath("config/ipmi.properties"));

    private IpmiUtil() {
    }

    /** The description, or null when the BMC does not answer over KCS. */
    private static StandInFile bmc() {
        return new SsmIPMI().isAlive() ? StandInFile.bmc() : null;
    }

    private static String value(String aKey) {
        StandInFile bmc = bmc();
        return bmc == null ? null : bmc.get(aKey);
    }

    public static boolean isKcsReady() {
        return new SsmIPMI().isAlive();
    }

    public static boolean detectKCSReady() {
        return isKcsReady();
    }

    public static String getKcsReadyProp() {
        return PROPS.get(KCS_PROP);
    }

    /** The recorded KCS-ready setting, or a live check when none is recorded. */
    public static boolean getKcsReadyConfig() {
        String prop = getKcsReadyProp();
        return prop == null || prop.isEmpty() ? isKcsReady() : Boolean.parseBoolean(prop);
    }

    public static void setKCSReadyToProperty(boolean aReady) throws IOException {
        PROPS.set(KCS_PROP, String.valueOf(aReady));
    }

    public static String getIPMIAddress() {
        return value("lan.ip");
    }

    public static String getMACAddress() {
        return value("lan.mac");
    }

    public static String getFirmwareType() {
        return value("fw.type");
    }

    public static byte[] getGUID() {
        return new SsmIPMI().getGUID();
    }

    /** Sets the password of the named BMC user; IPMI passwords hold at most 20 bytes. */
    public static IPluginState setUserPassword(String aAccount, String aPassword) throws IOException {
        StandInFile bmc = bmc();
        if (bmc == null) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "The BMC does not answer.");
        }
        String id = SsmIPMI.findUser(bmc, aAccount, null);
        if (id == null) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "No BMC user " + aAccount + ".");
        }
        if (aPassword == null || aPassword.isEmpty() || aPassword.length() > 20) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "The password must have 1 to 20 characters.");
        }
        String[] f = SsmIPMI.fields(bmc.get("user." + id), 3);
        f[1] = aPassword;
        bmc.set("user." + id, String.join("|", f));
        return new PluginStateImpl(ExitCodeEnum.OK, "Password of " + aAccount + " set.");
    }

    public static List<SELRecord> getSelRecords() {
        StandInFile bmc = bmc();
        if (bmc == null) {
            throw new IllegalStateException("The BMC does not answer.");
        }
        List<SELRecord> records = new ArrayList<>();
        for (Map.Entry<String, String> e : bmc.all("sel.").entrySet()) {
            String[] f = SsmIPMI.fields(e.getValue(), 3);
            records.add(new SELRecord(Integer.parseInt(e.getKey().trim()), f[0].trim(), f[1].trim(), f[2].trim()));
        }
        return records;
    }

    private static ArrayList<SELRecord> addSelRecord(int aHDDIndex, String aEvent) throws IOException {
        StandInFile bmc = bmc();
        if (bmc == null) {
            throw new IOException("The BMC does not answer.");
        }
        int id = 1;
        for (String key : bmc.all("sel.").keySet()) {
            id = Math.max(id, Integer.parseInt(key.trim()) + 1);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        bmc.set("sel." + id, time + "|Drive Slot HDD" + aHDDIndex + "|" + aEvent);
        return new ArrayList<>(getSelRecords());
    }

    public static ArrayList<SELRecord> addSMARTCheckFailureToSelRecord(int aHDDIndex) throws IOException {
        return addSelRecord(aHDDIndex, "SMART check failure - Asserted");
    }

    public static ArrayList<SELRecord> addSMARTCheckRecoveryToSelRecord(int aHDDIndex) throws IOException {
        return addSelRecord(aHDDIndex, "SMART check failure - Deasserted");
    }

    private static String gpu(int aIndex, int aField) {
        String value = value("gpu." + aIndex);
        return value == null ? null : SsmIPMI.fields(value, 2)[aField].trim();
    }

    public static String getGPUTemperature(int aIndex) {
        return gpu(aIndex, 0);
    }

    public static String getGPUX9Temperature(int aSlave) {
        return gpu(aSlave, 0);
    }

    public static String getGPUX9Threshold(int aSlave) {
        return gpu(aSlave, 1);
    }

    public static String getDDR3TemperatureReadings() {
        return value("ddr3.temps");
    }

    private static byte[] pmbus(byte aSlave, byte aOffset) {
        return SsmIPMI.parseHex(value("pmbus." + SsmIPMI.hex(aSlave) + "." + SsmIPMI.hex(aOffset)));
    }

    public static Byte[] getPowerSupplyWord(byte aSlave, byte aOffset) {
        byte[] data = pmbus(aSlave, aOffset);
        return data == null || data.length < 2 ? null : new Byte[] { data[0], data[1] };
    }

    public static Byte getPowerSupplyByte(byte aSlave, byte aOffset) {
        byte[] data = pmbus(aSlave, aOffset);
        return data == null || data.length < 1 ? null : data[0];
    }
}
