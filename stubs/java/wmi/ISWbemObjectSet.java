/* Stand-in for the Windows WMI bindings (wmi, com4j-generated): Windows-only, compile only; not the real bindings. */
package wmi;

import com4j.Com4jObject;

public interface ISWbemObjectSet extends Com4jObject, Iterable<Com4jObject> {
}
