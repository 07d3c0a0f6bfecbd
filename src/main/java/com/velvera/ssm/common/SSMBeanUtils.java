/*
 * Reads the first usable value among several candidate property names of a bean, so one call
 * covers beans that name the same datum differently.
 */
package com.velvera.ssm.common;

import org.apache.commons.beanutils.PropertyUtils;

public final class SSMBeanUtils {

    private SSMBeanUtils() {
    }

    /**
     * The first of the named bean properties that is readable and not null, as text; null if
     * there is none.
     */
    public static String getPropertyString(Object aBean, String[] aNames) {
        for (String name : aNames) {
            try {
                // Any exception from the lookup moves on to the next name, so a name the bean
                // lacks is not an error.
                Object value = PropertyUtils.getProperty(aBean, name);
                if (value != null) {
                    return String.valueOf(value);
                }
            } catch (Exception e) {
                // not a readable property of this bean
            }
        }
        return null;
    }
}
