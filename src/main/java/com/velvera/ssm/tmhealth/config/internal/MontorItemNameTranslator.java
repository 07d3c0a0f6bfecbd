/*
 * Shortens monitor item names with fixed text substitution rules; each factory call returns a new
 * instance loaded with the default rules.
 */
package com.velvera.ssm.tmhealth.config.internal;

import java.util.HashMap;
import java.util.Map;

public class MontorItemNameTranslator {

	private Map<String, String> m_contain_rules = null;
	private Map<String, String> m_start_rules = null;

	public static MontorItemNameTranslator createMontorItemNameTranslator() {
		return new MontorItemNameTranslator();
	}

	private MontorItemNameTranslator() {
		m_contain_rules = new HashMap<String, String>();
		m_start_rules = new HashMap<String, String>();
		loadDefaultRule();
	}

	/**
	 * Contain rules replace every occurrence anywhere in the name; start rules replace only a
	 * matching prefix.
	 */
	private void loadDefaultRule() {
		m_contain_rules.put("Temperature", "Temp");
		m_contain_rules.put("AC Input", "AC In");
		m_contain_rules.put("DC 12V Output", "DC Out");
		m_start_rules.put("Power Supply", "PS");
		m_start_rules.put("Power", "PS");
	}

	/**
	 * Contain rules run first, then start rules test the already shortened name, e.g. "Power
	 * Supply 1 Temperature" becomes "Power Supply 1 Temp" and then takes a "PS" prefix. Both maps
	 * are HashMaps with no fixed iteration order, so with the overlapping "Power" and "Power
	 * Supply" keys the prefix comes out as either "PS 1" or "PS Supply 1".
	 */
	public String translate(String orignalName) {
		String simpleName = orignalName;
		for (Map.Entry<String, String> entry : m_contain_rules.entrySet()) {
			simpleName = simpleName.replace(entry.getKey(), entry.getValue());
		}

		for (Map.Entry<String, String> entry : m_start_rules.entrySet()) {
			if (simpleName.startsWith(entry.getKey())) {
				// replaceFirst reads the key as a regular expression; the current keys have no
				// metacharacters, so they match as plain text.
				simpleName = simpleName.replaceFirst(entry.getKey(),
						entry.getValue());
			}
		}
		return simpleName;
	}

}
