/*
 * Wraps one processor record, keeping its Name and Description values, and decides whether it is a
 * model 63 part by checking the description first and the name only as a fallback.
 */
package com.velvera.ssm.sysinfo.element.processor.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.ElementRecord;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The first processor record.
 */
public class Processor implements IElement {
    private static final Pattern MODEL = Pattern.compile("Model (\\d+)");
    private final String mName;
    private final String mDescription;

    public Processor(String[] aRecord) {
        mName = ElementRecord.get(aRecord, "Name");
        mDescription = ElementRecord.get(aRecord, "Description");
    }

    /**
     * Haswell server processors are family 6, model 63 (Xeon E5/E7 v3).
     */
    public boolean isHaswellServer() {
        // Only the first "Model N" in the description counts, and the match is case-sensitive;
        // "Model 630" yields "630" and so false, since \d+ is greedy.
        Matcher m = MODEL.matcher(mDescription);
        if (m.find()) {
            return "63".equals(m.group(1));
        }
        // Reached only when the description has no "Model" number; a name such as "CPU E5-1234 v3
        // @ 2.50GHz" matches, and "E5-1234 v2" does not.
        return mName.matches(".*\\b(E5|E7)-\\d+\\w* v3\\b.*");
    }
}
