/* Stand-in for the Windows WMI bindings (wmi, com4j-generated): Windows-only, compile only; not the real bindings. */
package wmi;

import com4j.Com4jObject;

public interface ISWbemLocator extends Com4jObject {

    ISWbemServices connectServer(String aServer, String aNamespace, String aUser, String aPassword, String aLocale,
            String aAuthority, int aSecurityFlags, Com4jObject aNamedValueSet);
}
