/*
 * Static helpers build an SNMP PDU and target, attach a message dispatcher with the matching
 * processing model, and send once over a fresh UDP transport that is closed right after. v1 traps
 * always go to the "public" community. v3 traps need a UsmUser from createUsmUser, which decodes
 * the stored passwords, and take an optional hex engine ID. Receiver text becomes a UDP address,
 * with port 162 when none is given. The static block registers extra authentication protocols in
 * the shared SecurityProtocols instance once per class load, before any user is created.
 */
package com.velvera.ssm.tool.sendtrap;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.velvera.ssm.common.EncryptorUtil;

/**
 * Sends the agent's SNMP traps: v1 traps to a community target, v3 traps as the authoritative engine with a USM user.
 * A receiver is {@code host} or {@code host/port} (port 162 when not given).
 */
public final class SendTrapFactory {

    /**
     * Port used when the receiver text names none.
     */
    private static final int DEFAULT_PORT = 162;
    /**
     * Community for every v1 trap; no setter changes it.
     */
    private static final String COMMUNITY = "public";
    /** One USM per configured engine ID, so its engine time keeps running from one trap to the next. */
    private static final Map<OctetString, USM> USMS = new ConcurrentHashMap<>();

    static {
        // The SHA-2 HMAC protocols whose OIDs AuthProtocolEnum hands out are added explicitly, so
        // a user built with one of them resolves to a known protocol.
        SecurityProtocols protocols = SecurityProtocols.getInstance();
        protocols.addDefaultProtocols();
        protocols.addAuthenticationProtocol(new AuthHMAC128SHA224());
        protocols.addAuthenticationProtocol(new AuthHMAC192SHA256());
        protocols.addAuthenticationProtocol(new AuthHMAC256SHA384());
        protocols.addAuthenticationProtocol(new AuthHMAC384SHA512());
    }

    private SendTrapFactory() {
    }

    public static void sendV1TrapMessage(String aReceiver, String aEnterpriseOid, String aSpecificType, String aMessage)
            throws IOException {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(aEnterpriseOid));
        pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
        // The specific type is trimmed and parsed as a decimal int; text such as "5a" throws
        // NumberFormatException, which is not caught here.
        pdu.setSpecificTrap(Integer.parseInt(aSpecificType.trim()));
        // The agent address in every v1 trap is the loopback address, whatever the host's network
        // address is.
        pdu.setAgentAddress(new IpAddress(InetAddress.getLoopbackAddress()));
        // Timestamp is JVM uptime in hundredths of a second; 12345 ms gives 1234.
        pdu.setTimestamp(upTime().toLong());
        // The message travels as one string varbind under the enterprise OID itself.
        pdu.add(new VariableBinding(new OID(aEnterpriseOid), new OctetString(aMessage)));

        CommunityTarget target = new CommunityTarget(address(aReceiver), new OctetString(COMMUNITY));
        target.setVersion(SnmpConstants.version1);

        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        send(dispatcher, pdu, target);
    }

    /**
     * A USM user; the passwords are given as stored (encoded), as in polling.properties.
     */
    public static UsmUser createUsmUser(String aUser, AuthProtocolEnum aAuthProtocol, String aAuthPassword,
            PrivProtocolEnum aPrivProtocol, String aPrivPassword) {
        // Privacy counts only with authentication: a privacy protocol paired with NONE auth is
        // dropped, giving a no-auth user. A password is decoded only for a protocol that is kept,
        // so an unused password is never touched.
        boolean auth = aAuthProtocol != null && aAuthProtocol != AuthProtocolEnum.NONE;
        boolean priv = auth && aPrivProtocol != null && aPrivProtocol != PrivProtocolEnum.NONE;
        return new UsmUser(new OctetString(aUser),
                auth ? aAuthProtocol.getOid() : null, auth ? new OctetString(EncryptorUtil.decode(aAuthPassword)) : null,
                priv ? aPrivProtocol.getOid() : null, priv ? new OctetString(EncryptorUtil.decode(aPrivPassword)) : null);
    }

    public static void sendV3TrapMessage(UsmUser aUser, String aReceiver, String aEnterpriseOid, String aSpecificType,
            String aMessage, String aEngineId) throws IOException {
        // Builds the trap OID as enterprise, then ".0.", then the trimmed specific type. For
        // example, "1.2.3" with type " 5" becomes "1.2.3.0.5".
        sendV3TrapMessage(aUser, aReceiver, aEnterpriseOid + ".0." + aSpecificType.trim(), aMessage, aEngineId);
    }

    public static void sendV3TrapMessage(UsmUser aUser, String aReceiver, String aTrapOid, String aMessage,
            String aEngineId) throws IOException {
        OctetString engineId = engineId(aEngineId);
        // With no engine ID, each trap gets a freshly created local engine ID and a throwaway USM.
        // A given ID shares one cached USM across calls and threads through USMS.
        USM usm = aEngineId == null || aEngineId.trim().isEmpty()
                ? new USM(SecurityProtocols.getInstance(), engineId, 0)
                : USMS.computeIfAbsent(engineId, id -> new USM(SecurityProtocols.getInstance(), id, 0));
        // The user is added under this engine ID on every call, since the USM may be brand new or
        // shared with earlier traps.
        usm.addUser(aUser.getSecurityName(), engineId, aUser);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv3(usm));

        ScopedPDU pdu = new ScopedPDU();
        pdu.setType(PDU.TRAP);
        // sysUpTime and snmpTrapOID come first, in the order SNMPv2 trap PDUs require, and the
        // message varbind follows.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, upTime()));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(aTrapOid)));
        pdu.add(new VariableBinding(new OID(aTrapOid), new OctetString(aMessage)));

        UserTarget target = new UserTarget();
        target.setAddress(address(aReceiver));
        target.setVersion(SnmpConstants.version3);
        target.setSecurityName(aUser.getSecurityName());
        // Privacy gives AUTH_PRIV, authentication alone AUTH_NOPRIV, and neither NOAUTH_NOPRIV.
        // This matches createUsmUser, which never sets privacy without authentication.
        target.setSecurityLevel(aUser.getPrivacyProtocol() != null ? SecurityLevel.AUTH_PRIV
                : aUser.getAuthenticationProtocol() != null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
        send(dispatcher, pdu, target);
    }

    private static void send(MessageDispatcherImpl aDispatcher, PDU aPdu, org.snmp4j.Target aTarget) throws IOException {
        // A new UDP transport is made per trap, and close in finally releases its socket even when
        // send throws. Traps get no reply, so nothing waits for one.
        Snmp snmp = new Snmp(aDispatcher, new DefaultUdpTransportMapping());
        try {
            snmp.send(aPdu, aTarget);
        } finally {
            snmp.close();
        }
    }

    private static Address address(String aReceiver) {
        String receiver = aReceiver.trim();
        // "host" becomes "udp:host/162", while "host/1162" keeps its own port; surrounding
        // whitespace is trimmed first.
        Address address = GenericAddress.parse("udp:" + (receiver.contains("/") ? receiver : receiver + "/" + DEFAULT_PORT));
        // GenericAddress.parse returns null for text it cannot parse, and that case is turned into
        // IllegalArgumentException.
        if (address == null) {
            throw new IllegalArgumentException("Invalid trap receiver: " + aReceiver);
        }
        return address;
    }

    /**
     * The engine ID given as hex (with or without 0x and separators); a new one when none is given.
     */
    private static OctetString engineId(String aEngineId) {
        if (aEngineId == null || aEngineId.trim().isEmpty()) {
            return new OctetString(MPv3.createLocalEngineID());
        }
        // Removes one leading 0x or 0X, then every colon, whitespace or hyphen, so "0x80:00:13"
        // and "80 00 13" both become "800013".
        String hex = aEngineId.trim().replaceFirst("^0[xX]", "").replaceAll("[:\\s-]", "");
        return OctetString.fromHexStringPairs(hex);
    }

    private static TimeTicks upTime() {
        // getUptime is in milliseconds and TimeTicks count hundredths of a second, hence the
        // division by 10.
        return new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10);
    }
}
