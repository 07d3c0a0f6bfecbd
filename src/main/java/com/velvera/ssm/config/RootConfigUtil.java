/*
 * Maps config properties onto beans by reflection. getValue reads a raw property. setValue derives
 * the setter name from the keyword, finds public one-argument methods with that name, converts the
 * text to the parameter type, and invokes the first method that accepts it.
 */
package com.velvera.ssm.config;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads config properties and writes them to the bean setter of the same name
 * ("threadpool_size" -> setThreadpoolSize), converting the text to the setter's type.
 */
public class RootConfigUtil {
	private static final Logger logger = LoggerFactory.getLogger(RootConfigUtil.class);

	private RootConfigUtil() {
	}

	public static String getValue(IRootConfig aConfig, String aKeyword) {
		return aConfig.getDataMap().get(aKeyword);
	}

	/**
	 * Returns false when no setter takes the value; such properties are left to the bindings.
	 */
	public static boolean setValue(Object aBean, String aKeyword, String aValue) {
		StringBuilder name = new StringBuilder("set");
		// Underscores split the words and each non-empty part gets an uppercase first letter, so
		// "allow_ip" becomes "setAllowIp" and "a__b" becomes "setAB".
		for (String part : aKeyword.split("_")) {
			if (!part.isEmpty()) {
				name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			}
		}
		// getMethods includes inherited public methods; overloads are tried in the order the JVM
		// returns them, which is not specified.
		for (Method m : aBean.getClass().getMethods()) {
			if (!m.getName().equals(name.toString()) || m.getParameterCount() != 1) {
				continue;
			}
			Object value = convert(aValue, m.getParameterTypes()[0]);
			// Unsupported parameter types such as double, and unparsable numbers, give null, so
			// the next overload is tried.
			if (null == value) {
				continue;
			}
			try {
				m.invoke(aBean, value);
				return true;
			} catch (Exception e) {
				// An exception from the setter is only logged at debug level, and the loop
				// continues to any other overload.
				logger.debug("Cannot set {} on {}", aKeyword, aBean.getClass().getName(), e);
			}
		}
		return false;
	}

	private static Object convert(String aValue, Class<?> aType) {
		String value = aValue.trim();
		try {
			if (aType == String.class) {
				// Strings keep the untrimmed text; numbers and booleans use the trimmed text.
				return aValue;
			} else if (aType == Integer.class || aType == int.class) {
				return Integer.valueOf(value);
			} else if (aType == Long.class || aType == long.class) {
				return Long.valueOf(value);
			} else if (aType == Boolean.class || aType == boolean.class) {
				// Anything else, "no" or "2" included, is false, so boolean conversion never
				// fails.
				return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
			}
		} catch (NumberFormatException e) {
			logger.warn("Invalid number '{}'", aValue);
		}
		return null;
	}
}
