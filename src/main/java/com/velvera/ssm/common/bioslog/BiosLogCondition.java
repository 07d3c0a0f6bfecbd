/*
 * Parses one condition token into its key letter, look-back period and allowed event count, and
 * rejects any text that is not exactly one token.
 */
package com.velvera.ssm.common.bioslog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A BIOS log check condition such as "m1d1": key letter (p CPU, m CECC, M UECC), the period to
 * look back over ("1d"; units s, m minute, h, d, M month, y) and the number of events allowed in
 * that period (here 1).
 */
public class BiosLogCondition {

	static final Pattern CONDITION = Pattern.compile("([MmPpd])(\\d+[msdMhy])(\\d+)");

	public String key;
	public String dateLimitStr;
	public int failNum;

	public BiosLogCondition(String aCondition) {
		// Null becomes empty text, which fails the match and throws like any malformed condition.
		Matcher m = CONDITION.matcher(aCondition == null ? "" : aCondition.trim());
		if (!m.matches())
			throw new IllegalArgumentException("Bad BIOS log condition: " + aCondition);
		key = m.group(1);
		dateLimitStr = m.group(2);
		// The count comes from the digits after the period's unit; a count too large for int makes
		// parseInt throw.
		failNum = Integer.parseInt(m.group(3));
	}
}
