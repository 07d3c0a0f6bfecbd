/*
 * Validates alert settings read into a Properties object and builds a normalized copy.
 * AlertCfgEnum lists each setting with a format kind and a group, and each group is switched on by
 * one boolean toggle. validConfigFormat requires polling and then the other toggles. For each
 * toggle that is true it checks the group's settings through validProperty and the format
 * checkers, or hands the SNMP group to SNMPConfigValidateUtil. Any missing or malformed entry
 * aborts with an Exception whose message names the key.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.common.EncryptorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ConfigValidUtil{
    /**
     * Each constant holds the property key, a format kind and a group. Kind 0 is a boolean toggle,
     * 1 digits, 2 free text that only has to be non-empty, 3 an email list and 5 a None/SSL/TLS
     * check. Kind 4 gets no format check in validProperty beyond being non-empty.
     */
    public enum AlertCfgEnum {
        //boolean type
        polling ("polling",0,1),
        pollinginterval("pollinginterval",1,1),
        log ("log",0,2),
        maxbackupindex ("maxbackupindex",1,2),
        mail ("mail",0,3),
        to  ("to",3,3),
        from ("from",3,3),
        smtp ("smtp",2,3),
        port ("port",1,3),
        encryption("encryption",5,3),
        authentic ("authentic",0,4),
        username ("username",2,4),
        password ("password",2,4),
        trap ("trap",0,5),
        trapreceiver("trapreceiver",4,5),
        tray("tray",0,6),
        syslog("syslog",0,7),
        trapversion("trapversion",5,5),
        trapuser("trapuser",2,5),
        authprotocol("authprotocol",5,5),
        authpassword("authpassword",2,5),
        privprotocol("privprotocol",5,5),
        privpassword("privpassword",2,5)
            ;

        private final String mShortname;
        private final int mValue;
        private final int mGroup;

        private AlertCfgEnum(String shortname,int value,int group) {
            this.mShortname = shortname;
            this.mValue = value;
            this.mGroup = group;
        }
        public int getValue() {
            return mValue;
        }
        public String getName() {
            return mShortname;
        }
        public int getGroup() {
            return mGroup;
        }
        /**
         * Returns the first constant in declaration order with that kind, so valueOf(0) gives
         * polling and valueOf(1) gives pollinginterval. It returns null when no constant has the
         * kind.
         */
        public static AlertCfgEnum valueOf(int value) {
            AlertCfgEnum[] values = AlertCfgEnum.values();
            AlertCfgEnum result = null;
            for (final AlertCfgEnum e : values) {
                if (e.getValue() == value) {
                    result = e;
                    break;
                }
            }
            return result;
        }

        /**
         * Matching is exact and case-sensitive against the key, so "Mail" returns null.
         */
        public static AlertCfgEnum parseString(String value) {
            AlertCfgEnum[] values = AlertCfgEnum.values();
            AlertCfgEnum result = null;
            for (final AlertCfgEnum e : values) {
                if (e.getName().equals(value)) {
                    result = e;
                    break;
                }
            }
            return result;
        }
        /**
         * Leaves out the group's toggle (kind 0). For example, group 3 yields to, from, smtp, port
         * and encryption, while groups 6 and 7 yield an empty array.
         */
        public static AlertCfgEnum[] getAlertCfgEnumByGroupId(int group) {
            ArrayList<AlertCfgEnum> list = new ArrayList<>();
            AlertCfgEnum[] values = AlertCfgEnum.values();
            for (final AlertCfgEnum e : values) {
                if (e.getGroup() == group && e.getValue() != 0) {
                    list.add(e);
                }
            }
            return list.toArray(new AlertCfgEnum[list.size()]);
        }
    }
    /**
     * The polling check comes first because every other setting is read only when polling is on.
     * Toggles are stored lowercased, and group settings are copied as given.
     */
    static Properties validConfigFormat(Properties aProp ) throws Exception {
        Properties validPro = new Properties();
        int SNMP_GROUP = 5;
        boolean isRootExit = aProp.containsKey(AlertCfgEnum.polling.getName());
        if (!isRootExit) {
            throw new Exception("The " + AlertCfgEnum.polling.getName() + " can not be found.");
        }
        validProperty(AlertCfgEnum.polling ,AlertCfgEnum.polling.getName(),
        aProp.getProperty(AlertCfgEnum.polling.getName()));

        validPro.setProperty(AlertCfgEnum.polling.getName(),
                aProp.getProperty(AlertCfgEnum.polling.getName()).toLowerCase(Locale.ENGLISH));

        // Only the exact text "true" continues here. "TRUE" passes the boolean check but returns a
        // copy holding only polling.
        if (!aProp.getProperty(AlertCfgEnum.polling.getName()).equals("true")) {
            return validPro;
        }
        AlertCfgEnum[] values = AlertCfgEnum.values();
        // Selects the kind-0 toggles in declaration order: polling, log, mail, authentic, trap,
        // tray and syslog. Polling is therefore checked again and enables pollinginterval.
        List<AlertCfgEnum> eList = Arrays.asList(values).stream().filter(obj -> obj.getValue() == 0).collect(Collectors.toList());
        for (final AlertCfgEnum alertCfgEnum : eList) {
            String key = alertCfgEnum.getName();
            boolean isContainKey = aProp.containsKey(key);
            if (!isContainKey) {
                throw new Exception("The " + key + " can not be found.");
            }
            String value = aProp.getProperty(key);
            validProperty(alertCfgEnum, key, value);

            validPro.setProperty(key, value.toLowerCase(Locale.ENGLISH));
            // The toggle counts as enabled regardless of letter case. For example, mail=True makes
            // every group 3 setting mandatory.
            if (value.matches("([tT][rR][uU][eE])")) {
                int group = alertCfgEnum.getGroup();
                // Group 5 (trap) settings are checked by SNMPConfigValidateUtil, not by the
                // per-group loop below.
                if (group == SNMP_GROUP) {
                    SNMPConfigValidateUtil.checkSNMPTrapProperity(aProp, validPro);
                    continue;
                }
                AlertCfgEnum[] items = AlertCfgEnum.getAlertCfgEnumByGroupId(group);
                for (AlertCfgEnum alertCfgEnum2  : items) {
                    checkProperityInternal(alertCfgEnum2, aProp, validPro);
                }

            }
        }
        return validPro;
    }
    /**
     * An empty value is rejected before any format check. The extra pollinginterval rule runs
     * after isNumeric, so parseInt sees only digits.
     */
    static void validProperty(AlertCfgEnum cfgEnum,String key,
            String value) throws Exception {
        if (null == value || value.length() == 0) {
            throw new Exception("The value of " + key + " can not be empty.");
        }
        if (cfgEnum.getValue() == 0) {
            isBooleanString(key,value);
        }
        //Numeric
        if (cfgEnum.getValue() == 1) {
            isNumeric(key,value);
        }
        //email
        if (cfgEnum.getValue() == 3) {
            isValidEmail(key,value);
        }
        //encryption
        if (cfgEnum.getValue() == 5) {
            isEncryptionString(key,value);
        }
        if (AlertCfgEnum.pollinginterval == cfgEnum) {
            // Digits beyond the int range make parseInt throw NumberFormatException. "2" is
            // rejected and "3" is accepted.
            int v = Integer.parseInt(value);
            if (v <= 2) {
                throw new Exception("The " + key + " must be larger than 2 seconds.");
            }
        }

    }

    static void isEncryptionString(String key,String aValue) throws Exception {
        final boolean isPassed = aValue.matches("^None$||^SSL$||^TLS$"); //true means passed.
        if (!isPassed) {
            throw new Exception("The " + key + " is not valid value.(Must be None, SSL or TLS)");
        }
    }

    /**
     * String.matches needs the whole value to match, so "true" and "FaLsE" pass while " true" and
     * "yes" fail.
     */
    static void isBooleanString(String key,String aValue) throws Exception {
        final boolean isPassed = aValue.matches("([tT][rR][uU][eE]|[fF][aA][lL][sS][eE])"); //true means passed.
        if (!isPassed) {
            throw new Exception("The " + key + " is not a valid value.");
        }
    }
    //Non-negative integer (digits only).
    static  void isNumeric(String key,String aValue) throws Exception {
        // "0", "10" and "007" pass, while "-1" and "1.5" fail.
        final boolean isPassed = aValue.matches("^[0-9]*[1-9][0-9]*$|[0]"); //true means passed.
        if (!isPassed) {
            throw new Exception("The " + key + " is not a valid integer value.");
        }
    }
    static  void isValidEmail(String key,String aValue) throws Exception {
        String[] values = StringUtils.splitByWholeSeparator(aValue,",");
        for (String v : values) {
            final boolean isPassed = v.matches("^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$"); //true means passed.
            if (!isPassed || v.length() == 0) {
                throw new Exception("The " + key + " is not valid email format.");
            }
        }
    }
    static  void isValidSMTP(String key,String aValue) throws Exception {
        String[] values = StringUtils.splitByWholeSeparator(aValue,",");
        for( String v : values) {
        	// "smtp.mail.com" passes, and "localhost" fails because a dot and a 2 to 4 letter
        	// ending are required.
        	final boolean isPassed = v.matches("^[a-zA-Z0-9._-]+[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$"); //true means passed.
        	if (!isPassed || v.length() == 0) {
                throw new Exception("The " + key + " is not valid email format.");
            }
        }
    }
    public static void main(String[] args) {
        String re="[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}||[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\:[0-9]{1,3}||localhost||^[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}$";
        System.out.println("localhost".matches(re));
        System.out.println("mail.host.example".matches(re));
    }

    /**
     * Requires the key to be present and valid, then copies its raw value into the output without
     * lowercasing.
     */
    private static void checkProperityInternal(AlertCfgEnum alertCfg, Properties alertProp, Properties pollingProp) throws Exception {
        final String keyChild = alertCfg.getName();
        if (!alertProp.containsKey(keyChild)) {
            throw new Exception("The " + keyChild + " can not be found.");
        }
        String valueChild = alertProp.getProperty(keyChild);
        validProperty(alertCfg, keyChild, valueChild);
        pollingProp.setProperty(keyChild, valueChild);
        // The password is written twice. The plain value is replaced by the EncryptorUtil.encode
        // result, so the output never keeps it.
        if (AlertCfgEnum.password == alertCfg) {
            String result = EncryptorUtil.encode(valueChild);
            pollingProp.setProperty(AlertCfgEnum.password.getName(), result);
        }
    }


}
