/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

import com.velvera.ipmi.IPMIMessage;
import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.BmcProtocol;
import com.velvera.ssm.bmc.exception.BMCCommandRequestException;
import com.velvera.ssm.common.Result;
import com.velvera.ssm.common.SD5HomeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Access to the BMC over KCS (default) or RMCP+, answered from the BMC description file (see
 * {@link StandInFile}). Its keys:
 * <pre>
 * kcs.ready, x9, rot, bootstrap.enabled   true/false
 * guid, product.id                        hex bytes
 * ipmi.version, fw.name, fw.version, fw.type, cpld.version, lan.ip, lan.mac
 * ipv6.N        = address/prefix|GLOBAL or UNIQUE_LOCAL or LINK_LOCAL
 * sensor.NUMBER = name|type|reading|low limit|high limit[|state ok,nc,cr,nr|source 0,1,2|slave hex]
 * pws.SLAVE     = model|revision   (power supplies; sb.SLAVE the same for smart batteries)
 * fru.SLAVE     = hex bytes
 * raw.NETFN.CMD[.DATA..] = completion code and response data, hex (answers raw and OEM requests)
 * user.ID       = name|password|privilege[|bootstrap]
 * sel.ID        = time|sensor|description
 * nvme.SERIAL   = slot; sata.smbios = hex bytes; nm.* see NodeManagerCommand
 * </pre>
 * Over RMCP+ the BMC answers only the address lan.ip with a listed user and password. The agent's
 * own sensor list (monitored flags, factory limits) is kept in {@link #IPMI_CFG_FILEPATH}.
 */
public class SsmIPMI {

    public static final String IPMI_CFG_FILEPATH = SD5HomeUtil.getPath("config/ipmi-sensors.cfg");

    public static final String SDR_CACHE_FILEPATH = SD5HomeUtil.getPath("config/sdr.cache");

    private static StandInFile sCfg = new StandInFile(IPMI_CFG_FILEPATH);

    private final BmcInterfaceConfig mConfig;
    private PowerSupplyCategoryEnum mPWSDetection = PowerSupplyCategoryEnum.NONE;
    private final List<Byte> mSBSlaves = new ArrayList<>();

    public SsmIPMI() {
        this(BmcInterfaceConfig.custom().withProtocol(BmcProtocol.KCS).build());
    }

    public SsmIPMI(BmcInterfaceConfig aConfig) {
        mConfig = aConfig;
    }

    public BmcInterfaceConfig getIPMIInterfaceConfig() {
        return mConfig;
    }

    public boolean isAlive() {
        StandInFile bmc = StandInFile.bmc();
        if (!bmc.exists()) {
            return false;
        }
        if (mConfig.getProtocol() == BmcProtocol.KCS) {
            return bmc.flag("kcs.ready");
        }
        if (mConfig.getIp() != null && !mConfig.getIp().equals(bmc.get("lan.ip"))) {
            return false;
        }
        return findUser(bmc, mConfig.getId(), mConfig.getPasswd()) != null;
    }

    static String findUser(StandInFile aBmc, String aName, String aPassword) {
        for (Map.Entry<String, String> user : aBmc.all("user.").entrySet()) {
            String[] f = fields(user.getValue(), 2);
            if (f[0].equals(aName) && (aPassword == null || f[1].equals(aPassword))) {
                return user.getKey();
            }
        }
        return null;
    }

    StandInFile bmc() {
        if (!isAlive()) {
            throw new IllegalStateException("The BMC does not answer over " + mConfig.getProtocol());
        }
        return StandInFile.bmc();
    }

    /** Entries of the description under the prefix; none when the BMC does not answer. */
    private Map<String, String> entries(String aPrefix) {
        return isAlive() ? StandInFile.bmc().all(aPrefix) : Collections.emptyMap();
    }

    static String[] fields(String aValue, int aMin) {
        String[] f = aValue.split("\\|", -1);
        if (f.length < aMin) {
            int n = f.length;
            f = Arrays.copyOf(f, aMin);
            Arrays.fill(f, n, aMin, "");
        }
        return f;
    }

    private static String field(String[] aFields, int aIndex) {
        return aIndex < aFields.length ? aFields[aIndex].trim() : "";
    }

    private static double num(String aText) {
        return aText.isEmpty() ? 0 : Double.parseDouble(aText);
    }

    static String fmt(double aValue) {
        return aValue == Math.rint(aValue) ? String.valueOf((long) aValue) : String.valueOf(aValue);
    }

    static String hex(int aByte) {
        return String.format(Locale.ENGLISH, "%02x", aByte & 0xFF);
    }

    static byte[] parseHex(String aText) {
        if (aText == null) {
            return null;
        }
        String hex = aText.replaceAll("[\\s:,-]", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static SensorBean toSensor(String aNumber, String aValue) {
        String[] f = fields(aValue, 5);
        SensorTypeEnum type = SensorTypeEnum.valueOf(field(f, 1).toUpperCase(Locale.ENGLISH));
        String state = field(f, 5);
        String slave = field(f, 7);
        return new SensorBean(Integer.parseInt(aNumber.trim()), field(f, 0), type.getValue(), num(field(f, 2)),
                num(field(f, 3)), num(field(f, 4)), state.isEmpty() ? "ok" : state, (int) num(field(f, 6)),
                slave.isEmpty() ? 0 : Integer.parseInt(slave, 16));
    }

    /** The sensors as the BMC reports them now. */
    private List<SensorBean> readSensors() {
        List<SensorBean> sensors = new ArrayList<>();
        for (Map.Entry<String, String> e : bmc().all("sensor.").entrySet()) {
            sensors.add(toSensor(e.getKey(), e.getValue()));
        }
        return sensors;
    }

    private SensorBean find(Predicate<SensorBean> aMatch) {
        return readSensors().stream().filter(aMatch).findFirst().orElse(null);
    }

    public boolean ipmiConfigExist() {
        return new File(IPMI_CFG_FILEPATH).isFile();
    }

    /** Writes the agent's sensor list from the BMC's sensors when there is none yet. */
    public void initIPMICfg() throws IOException {
        if (!ipmiConfigExist()) {
            writeCfg(readSensors());
        }
    }

    public static synchronized void clearIPMICfg() {
        sCfg = new StandInFile(IPMI_CFG_FILEPATH);
    }

    /** The agent's sensor list, or the BMC's sensors while there is none. */
    public List<SensorBean> getIPMICfgList() {
        if (!ipmiConfigExist()) {
            return isAlive() ? readSensors() : new ArrayList<>();
        }
        List<SensorBean> sensors = new ArrayList<>();
        StandInFile cfg;
        synchronized (SsmIPMI.class) {
            cfg = sCfg;
        }
        for (Map.Entry<String, String> e : cfg.all("sensor.").entrySet()) {
            String[] f = fields(e.getValue(), 9);
            SensorBean sensor = toSensor(e.getKey(), String.join("|", field(f, 0), field(f, 1), "0", field(f, 2),
                    field(f, 3), "ok", field(f, 7), field(f, 8)));
            sensor.setFactoryLowLimit(num(field(f, 4)));
            sensor.setFactoryHiLimit(num(field(f, 5)));
            sensor.setMonitored(!"false".equals(field(f, 6)));
            sensors.add(sensor);
        }
        return sensors;
    }

    private static synchronized void writeCfg(List<SensorBean> aSensors) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("# sensor.NUMBER=name|type|low|high|factory low|factory high|monitored|source|slave");
        for (SensorBean s : aSensors) {
            lines.add("sensor." + s.getIndex() + "=" + String.join("|", s.getName(),
                    SensorTypeEnum.valueOf(s.getSensorType()).name(), fmt(s.getLowLimit()), fmt(s.getHiLimit()),
                    fmt(s.getFactoryLowLimit()), fmt(s.getFactoryHiLimit()), String.valueOf(s.isMonitored()),
                    String.valueOf(s.getSource()), hex(s.getSlave())));
        }
        new File(IPMI_CFG_FILEPATH).getAbsoluteFile().getParentFile().mkdirs();
        Files.write(Paths.get(IPMI_CFG_FILEPATH), lines, StandardCharsets.UTF_8);
        clearIPMICfg();
    }

    /** Sets the sensors' limits on the BMC and saves the agent's sensor list. */
    public void updateSensors(List<SensorBean> aSensors) throws IOException {
        StandInFile bmc = bmc();
        Map<String, String> limits = new LinkedHashMap<>();
        for (SensorBean s : aSensors) {
            String value = bmc.get("sensor." + s.getIndex());
            if (value != null) {
                String[] f = fields(value, 5);
                f[3] = fmt(s.getLowLimit());
                f[4] = fmt(s.getHiLimit());
                limits.put("sensor." + s.getIndex(), String.join("|", f));
            }
        }
        bmc.set(limits);
        writeCfg(aSensors);
    }

    public SensorBean getSensorBean(int aNumber) {
        String value = bmc().get("sensor." + aNumber);
        return value == null ? null : toSensor(String.valueOf(aNumber), value);
    }

    public SensorBean getSensorBean(String aName, byte aSlave, int aNumber) {
        SensorBean sensor = getSensorBean(aNumber);
        return sensor != null && sensor.getName().equals(aName) && sensor.getSlave() == (aSlave & 0xFF) ? sensor : null;
    }

    public SensorBean getSBSensorBean(String aName, byte aSlave) {
        return find(s -> s.getSource() == 2 && s.getName().equals(aName) && s.getSlave() == (aSlave & 0xFF));
    }

    public Double getSensorHighLimit(int aNumber) {
        SensorBean sensor = getSensorBean(aNumber);
        return sensor == null ? null : sensor.getHiLimit();
    }

    public Double getSensorLowLimit(int aNumber) {
        SensorBean sensor = getSensorBean(aNumber);
        return sensor == null ? null : sensor.getLowLimit();
    }

    public Double getPSSensorHighLimit(String aName) {
        SensorBean sensor = find(s -> s.getSource() != 0 && s.getName().equals(aName));
        return sensor == null ? null : sensor.getHiLimit();
    }

    public Double getPSSensorLowLimit(String aName) {
        SensorBean sensor = find(s -> s.getSource() != 0 && s.getName().equals(aName));
        return sensor == null ? null : sensor.getLowLimit();
    }

    /** Re-arms every chassis intrusion sensor. */
    public void clearChassisIntrusion() throws BMCCommandRequestException {
        try {
            StandInFile bmc = bmc();
            Map<String, String> changes = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : bmc.all("sensor.").entrySet()) {
                String[] f = fields(e.getValue(), 6);
                if (SensorTypeEnum.CHASSIS.name().equalsIgnoreCase(field(f, 1))) {
                    f[2] = "0";
                    f[5] = "ok";
                    changes.put("sensor." + e.getKey(), String.join("|", f));
                }
            }
            bmc.set(changes);
        } catch (IllegalStateException | IOException e) {
            throw new BMCCommandRequestException("Failed to clear the chassis intrusion.", e);
        }
    }

    public Result diagPowerStatus(byte aSlave) {
        if (entries("pws.").containsKey(hex(aSlave))) {
            return new Result(true, new Exception[0]);
        }
        return new Result(false, new Exception[] {
                new IllegalStateException("No power supply answers at slave 0x" + hex(aSlave)) });
    }

    public Map<Byte, String> getAllPWSNameMap() {
        Map<Byte, String> names = new LinkedHashMap<>();
        entries("pws.").forEach((slave, value) -> names.put((byte) Integer.parseInt(slave, 16), field(fields(value, 2), 0)));
        return names;
    }

    public String getPWSRevision(byte aSlave) {
        String value = entries("pws.").get(hex(aSlave));
        return value == null ? null : field(fields(value, 2), 1);
    }

    public PowerSupplyCategoryEnum getPWSDetectionType() {
        return mPWSDetection;
    }

    public void setPWSDetection(PowerSupplyCategoryEnum aType) {
        mPWSDetection = aType;
    }

    /** Reads the smart battery sensors and notes the batteries' slaves. */
    public List<SensorBean> getSmartBatterySensors() {
        mSBSlaves.clear();
        entries("sb.").keySet().forEach(slave -> mSBSlaves.add((byte) Integer.parseInt(slave, 16)));
        List<SensorBean> sensors = new ArrayList<>();
        if (isAlive()) {
            readSensors().stream().filter(s -> s.getSource() == 2).forEach(sensors::add);
        }
        return sensors;
    }

    public List<Byte> getSBSlaveList() {
        return mSBSlaves;
    }

    public String getSBProductName(byte aSlave) {
        String value = entries("sb.").get(hex(aSlave));
        return value == null ? null : field(fields(value, 2), 0);
    }

    public String getSBRevision(byte aSlave) {
        String value = entries("sb.").get(hex(aSlave));
        return value == null ? null : field(fields(value, 2), 1);
    }

    public Map<Byte, byte[]> getFRUDataCache() {
        Map<Byte, byte[]> fru = new HashMap<>();
        entries("fru.").forEach((slave, value) -> fru.put((byte) Integer.parseInt(slave, 16), parseHex(value)));
        return fru;
    }

    /** Sends an OEM request given as hex text: network function, command, data. */
    public IPMIMessage sendOEMCommand(String aCommand) {
        String[] tokens = aCommand.trim().split("\\s+");
        byte[] bytes = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            bytes[i] = (byte) Integer.parseInt(tokens[i], 16);
        }
        return sendMessage(new IPMIMessage(bytes[0] & 0xFF, bytes[1] & 0xFF, Arrays.copyOfRange(bytes, 2, bytes.length)));
    }

    /** Answers a request from the raw.* entries (invalid command 0xC1 when none). */
    public IPMIMessage sendMessage(IPMIMessage aRequest) {
        IPMIMessage response = new IPMIMessage(aRequest.netFn | 1, aRequest.cmd, new byte[0]);
        if (!isAlive()) {
            response.completionCode = 0xFF;
            return response;
        }
        if (aRequest.netFn == 0x2C && aRequest.cmd == 0x02) {
            return bootstrapAccount(aRequest, response);
        }
        StringBuilder key = new StringBuilder("raw.").append(hex(aRequest.netFn)).append('.').append(hex(aRequest.cmd));
        for (byte b : aRequest.data) {
            key.append('.').append(hex(b));
        }
        byte[] answer = parseHex(StandInFile.bmc().get(key.toString()));
        if (answer == null || answer.length == 0) {
            response.completionCode = 0xC1;
            return response;
        }
        response.completionCode = answer[0] & 0xFF;
        response.data = Arrays.copyOfRange(answer, 1, answer.length);
        return response;
    }

    /**
     * Get Bootstrap Account Credentials (group 0x52): adds an administrator account and answers its
     * name and password (16 bytes each). A second data byte other than 0xA5 disables bootstrapping.
     */
    private IPMIMessage bootstrapAccount(IPMIMessage aRequest, IPMIMessage aResponse) {
        StandInFile bmc = StandInFile.bmc();
        if (!bmc.flag("bootstrap.enabled")) {
            aResponse.completionCode = 0x80;
            return aResponse;
        }
        SecureRandom random = new SecureRandom();
        String chars = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder name = new StringBuilder("bs");
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i < 8) {
                name.append(chars.charAt(random.nextInt(chars.length())));
            }
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        int id = 1;
        while (bmc.get("user." + id) != null) {
            id++;
        }
        Map<String, String> changes = new LinkedHashMap<>();
        changes.put("user." + id, name + "|" + password + "|ADMINISTRATOR|bootstrap");
        if (aRequest.data.length < 2 || (aRequest.data[1] & 0xFF) != 0xA5) {
            changes.put("bootstrap.enabled", "false");
        }
        try {
            bmc.set(changes);
        } catch (IOException e) {
            aResponse.completionCode = 0xFF;
            return aResponse;
        }
        aResponse.data = new byte[33];
        aResponse.data[0] = 0x52;
        byte[] n = name.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] p = password.toString().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, aResponse.data, 1, n.length);
        System.arraycopy(p, 0, aResponse.data, 17, p.length);
        return aResponse;
    }

    public byte[] getGUID() {
        return isAlive() ? parseHex(StandInFile.bmc().get("guid")) : null;
    }

    public byte[] getProductID() {
        return parseHex(bmc().get("product.id"));
    }

    public String getIPMIVersion() {
        return bmc().get("ipmi.version");
    }

    public String getFirmwareName() {
        return bmc().get("fw.name");
    }

    public String getFirmwareVer() {
        return bmc().get("fw.version");
    }

    public String getCPLDVersion() {
        return bmc().get("cpld.version");
    }

    public boolean isX9() {
        return bmc().flag("x9");
    }

    public boolean isRoTSupport() {
        return bmc().flag("rot");
    }

    public LanConfiguration getLanConfiguration(LanConfigurationEnum[] aItems) {
        List<LanConfigurationEnum> items = Arrays.asList(aItems);
        StandInFile bmc = bmc();
        return new LanConfiguration(items.contains(LanConfigurationEnum.IP) ? bmc.get("lan.ip") : null,
                items.contains(LanConfigurationEnum.MAC) ? bmc.get("lan.mac") : null);
    }

    public List<Ipv6Data> getIPv6s() {
        List<Ipv6Data> addresses = new ArrayList<>();
        for (String value : bmc().all("ipv6.").values()) {
            String[] f = fields(value, 2);
            String[] address = field(f, 0).split("/");
            addresses.add(new Ipv6Data(address[0], address.length > 1 ? Integer.parseInt(address[1]) : 64,
                    Ipv6AddressTypeEnum.valueOf(field(f, 1).toUpperCase(Locale.ENGLISH))));
        }
        return addresses;
    }

    /** Writes the BIOS SATA information the BMC keeps to the file and returns it. */
    public byte[] getSataDiskDataFromSMBios(String aBinPath) throws IOException {
        byte[] data = parseHex(bmc().get("sata.smbios"));
        if (data == null) {
            throw new IOException("The BMC holds no BIOS SATA information.");
        }
        Files.write(Paths.get(aBinPath), data);
        return data;
    }

    /** NVMe slot by drive serial number. */
    public Map<String, String> getNvmeSlots() {
        return new HashMap<>(bmc().all("nvme."));
    }
}
