/* Stand-in for the Windows WMI bindings (wmi, com4j-generated): Windows-only, compile only; not the real bindings. */
package wmi;

/** Creates WMI objects; on this stand-in there is no WMI, so every call fails. */
public final class ClassFactory {

    private ClassFactory() {
    }

    public static ISWbemLocator createSWbemLocator() {
        // Unlike this stub, the com4j-generated factory creates the locator COM object through
        // COM4J.
        throw new UnsupportedOperationException("WMI is only available on Windows");
    }
}
