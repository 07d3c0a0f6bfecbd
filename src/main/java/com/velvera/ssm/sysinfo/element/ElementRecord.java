/*
 * Static lookup of a field value by name in a record of alternating names and values, either by
 * plain name or through an IAttribute's display name.
 */
package com.velvera.ssm.sysinfo.element;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Reads fields of the element records, which hold alternating display names and values.
 */
public final class ElementRecord {

    private ElementRecord() {
    }

    /**
     * The value of the first field of that name; "" when the record has no such field.
     */
    public static String get(String[] aRecord, String aField) {
        // Steps through name slots 0, 2, 4 and so on; a trailing name with no value is never
        // matched, and a null aField throws NullPointerException.
        for (int i = 0; i + 1 < aRecord.length; i += 2) {
            if (aField.equals(aRecord[i])) {
                return (null == aRecord[i + 1]) ? "" : aRecord[i + 1];
            }
        }
        return "";
    }

    public static String get(String[] aRecord, IAttribute aField) {
        return get(aRecord, aField.getDisplayName());
    }
}
