/*
 * Validates SNMP trap alert settings held in one Properties set and copies the accepted values
 * into a second set used for polling. The receiver address is checked first, then every group-5
 * alert key must be present, then the trap version decides the path. For SNMPv3 the user, auth
 * protocol, auth key, priv protocol and priv key are checked in that order, because each later
 * check reads what the earlier one wrote into the polling set, and a fresh local engine ID is
 * stored. For SNMPv1 those five keys are written as empty strings. Each failed rule throws an
 * Exception naming the key at fault.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.agent.shell.healthinfo.ConfigValidUtil.AlertCfgEnum;
import com.velvera.ssm.common.EncryptorUtil;
import com.velvera.ssm.common.net.SnmpTrapValidator;
import com.velvera.ssm.tool.sendtrap.AuthProtocolEnum;
import com.velvera.ssm.tool.sendtrap.PrivProtocolEnum;

import java.util.Properties;

import org.snmp4j.mp.MPv3;
import org.snmp4j.smi.OctetString;

public class SNMPConfigValidateUtil {
    /**
     * Group id passed to AlertCfgEnum.getAlertCfgEnumByGroupId to get the keys that must all be
     * present in the alert properties.
     */
    private static final int SNMP_GROUP = 5;
    private static final int NAME_MAX_LEN = 32;
    /**
     * Key length bounds are inclusive: a key of 8 or 128 characters passes, while 7 or 129 fails.
     */
    private static final int KEY_MIN_LEN = 8;
    private static final int KEY_MAX_LEN = 128;

    private SNMPConfigValidateUtil() {
        throw new IllegalStateException("Utility class");
    }

	public static void checkSNMPTrapProperity(Properties alertProp, Properties pollingProp) throws Exception {
		checkTrapreceiver(alertProp, pollingProp);
		for(AlertCfgEnum eNumObj:AlertCfgEnum.getAlertCfgEnumByGroupId(SNMP_GROUP)){
			    isContainsKey(eNumObj.getName(),alertProp);
		}
		if(!isV1Trap(alertProp,pollingProp)) {
			checkTrapuser(alertProp, pollingProp);
			checkAuthprotocol(alertProp, pollingProp);
			checkAuthpassword(alertProp, pollingProp);
			checkPrivprotocol(alertProp, pollingProp);
			checkPrivpassword(alertProp, pollingProp);
			// A new engine ID is generated on every v3 validation, and the colons in its string
			// form are removed before storing.
			pollingProp.setProperty("trapengineid", new OctetString(MPv3.createLocalEngineID()).toString().replace(":", ""));
		} else {
			// Overwrites any v3 credentials already in the polling set with empty values, so a v1
			// configuration carries none.
			pollingProp.setProperty(AlertCfgEnum.trapuser.getName(), "");
			pollingProp.setProperty(AlertCfgEnum.authprotocol.getName(), "");
			pollingProp.setProperty(AlertCfgEnum.authpassword.getName(), "");
			pollingProp.setProperty(AlertCfgEnum.privprotocol.getName(), "");
			pollingProp.setProperty(AlertCfgEnum.privpassword.getName(), "");
		}
	}

	/**
	 * Besides answering the question, this checks that trapversion is non-blank and allowed, and
	 * copies it to the polling set; it returns true only for the exact text "SNMPv1 Trap".
	 */
	private static boolean isV1Trap(Properties alertProp, Properties pollingProp) throws Exception {
		String trapVersionKey = AlertCfgEnum.trapversion.getName();
		isContainsValue(trapVersionKey,alertProp);
		String trapVersionValue = alertProp.getProperty(trapVersionKey);
		checkTrapversion(trapVersionKey,trapVersionValue);
		pollingProp.setProperty(trapVersionKey,trapVersionValue);
    	return trapVersionValue.equals("SNMPv1 Trap");
    }

	private static void isContainsKey(String key,Properties alertProp) throws Exception {
        if (!alertProp.containsKey(key)){
            throw new Exception("The " +key +" can not be found.");
        }
    }

    /**
     * The value is trimmed first, so a value made only of spaces counts as empty and is rejected.
     */
    private static void isContainsValue(String key,Properties alertProp) throws Exception {
        if (alertProp.getProperty(key).trim().length()==0){
            throw new Exception("The " +key +" can not be empty value.");
        }
    }

	private static void checkTrapreceiver(Properties alertProp, Properties pollingProp) throws Exception {
		String key =AlertCfgEnum.trapreceiver.getName();
		isContainsValue(key,alertProp);
        String aValue = alertProp.getProperty(key);
		// The whole receiver string is passed to SnmpTrapValidator, and only a passing result is
		// copied to the polling set.
		SnmpTrapValidator vtor = SnmpTrapValidator.getInstance().validateStrings(aValue);
		if(!vtor.isPass()){
		    throw new Exception("The " +key +" is not valid IP format.");
        }
        pollingProp.setProperty(key,aValue);
	}

	private static void checkTrapversion(String key, String aValue) throws Exception {
        boolean isPassed = aValue.matches("^SNMPv1 Trap$||^SNMPv3 Trap$");
		if(!isPassed){
            throw new Exception("The " +key +" is not valid value.(Must be SNMPv1 Trap or SNMPv3 Trap)");
        }
	}
	
	private static void checkTrapuser(Properties alertProp, Properties pollingProp) throws Exception {
		String key =AlertCfgEnum.trapuser.getName();
		String aValue =alertProp.getProperty(key);
		// The emptiness test uses the trimmed value but the length cap uses the raw value, so " a"
		// passes and any 33-character name fails.
		if(aValue.trim().length()==0 || aValue.length() > NAME_MAX_LEN) {
			throw new Exception("A user name must be 1 to "+NAME_MAX_LEN+" characters in length.");
		}
		pollingProp.setProperty(key, aValue);
	}

	private static void checkAuthprotocol(Properties alertProp, Properties pollingProp) throws Exception {
		String key =AlertCfgEnum.authprotocol.getName();
		isContainsValue(key,alertProp);
        String aValue = alertProp.getProperty(key);
        // The literal "None" is accepted; any other value must equal the name of the
        // AuthProtocolEnum constant that get returns for it, so the spelling and case must match
        // exactly.
        boolean isPassed=aValue.matches("^None$")||AuthProtocolEnum.get(aValue).getName().equals(aValue);
		if (!isPassed){
            throw new Exception("The " +key +" is not valid value.(Must be None, SHA224, SHA256, SHA384 or SHA512)");
		}
		pollingProp.setProperty(key, aValue);
	}

	/**
	 * Check authpassword property, if it valid, set it to pollingProp.
	 */
	private static void checkAuthpassword(Properties pAlertProp, Properties pPollingProp) throws Exception {
		String key =AlertCfgEnum.authpassword.getName();
		String aValue =pAlertProp.getProperty(key);
		// Reads the auth protocol from the polling set, which checkAuthprotocol has just filled,
		// so this must run after it. An accepted key is stored EncryptorUtil-encoded, not as
		// typed; with "None" only a blank key is allowed and it is stored unchanged.
		if(!pPollingProp.getProperty(AlertCfgEnum.authprotocol.getName()).equals("None")){
			if((aValue.trim().length()==0)||(aValue.length() < KEY_MIN_LEN || aValue.length() > KEY_MAX_LEN)) {
				throw new Exception("An authentication key must be 8 to 128 characters in length.");
			}
			aValue = EncryptorUtil.encode(aValue);
		} else {
			if (aValue.trim().length() > 0) {
				throw new Exception("Cannot set authentication key if authentication protocol is None.");
			}
		}
		pPollingProp.setProperty(key, aValue);
	}

	 /**
	  * Check privprotocol property, if it valid, set it to pollingProp.
	  */
	private static void checkPrivprotocol(Properties pAlertProp, Properties pPollingProp) throws Exception {
		String key =AlertCfgEnum.privprotocol.getName();
		String aValue =pAlertProp.getProperty(key);
		// With auth "None" the priv protocol may only be blank or "None"; for example, auth None
		// with priv AES throws.
		if(!pPollingProp.getProperty(AlertCfgEnum.authprotocol.getName()).equals("None")){
			isContainsValue(key,pAlertProp);
			boolean isPassed=aValue.matches("^None$")||PrivProtocolEnum.get(aValue).getName().equals(aValue);
			if (!isPassed){
				throw new Exception("The " +key +" is not valid value.(Must be None, AES, AES192 or AES256)");
			}
		} else {
			if ((aValue.trim().length()>0)&&(!aValue.matches("^None$"))) {
				throw new Exception("Cannot set encryption protocol if authentication protocol is None.");
			}
		}
		pPollingProp.setProperty(key, aValue);
	}

	 /**
	  * Check privpassword property, if it valid, set it to pollingProp.
	  */
	private static void checkPrivpassword(Properties pAlertProp, Properties pPollingProp) throws Exception {
		String key =AlertCfgEnum.privpassword.getName();
		String aValue =pAlertProp.getProperty(key);
		// Reads the priv protocol that checkPrivprotocol wrote; when it is blank or "None" the key
		// must be blank, otherwise it must be 8 to 128 characters and is stored encoded.
		String privProtocol = pPollingProp.getProperty(AlertCfgEnum.privprotocol.getName());
		if ((privProtocol.trim().length() > 0) && (!privProtocol.equals("None"))){
			if(aValue.trim().length()==0||(aValue.length() < KEY_MIN_LEN || aValue.length() > KEY_MAX_LEN)) {
				throw new Exception("An encryption key must be 8 to 128 characters in length.");
			}
			aValue = EncryptorUtil.encode(aValue);
		} else {
			if (aValue.trim().length()>0) {
				throw new Exception("Cannot set encryption key if encryption protocol is None.");
			}
		}
		pPollingProp.setProperty(key, aValue);
	}
}
