/*
 * Turns the CSV output of tasklist /v into a map from process id to user name, skipping the header
 * line.
 */
package com.velvera.ssm.sysinfo.element.process.impl;

import com.velvera.ssm.common.StringUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class WindowsProcessOwner {

    public Map<String, String> getOwnerMap(String aContent) {
        Map<String, String> _ownerMap = new Hashtable<String, String>();

        StringTokenizer _st = new StringTokenizer(aContent, "\n");

        if (_st.hasMoreTokens()) {
            _st.nextToken();
        }

        String _line = null;
        List<String> _result = null;

        while (_st.hasMoreTokens()) {
            _line = _st.nextToken();

            _result = StringUtil.splitCommand(_line, ',', '"', false);

            // Only lines with at least nine fields count; field 1 is the PID and field 6 is the
            // User Name column, and a repeated pid keeps the last value.
            if (8 < _result.size()) {
                _ownerMap.put(_result.get(1), _result.get(6));
            }
        }

        return _ownerMap;

    }

    public String getCommand() {
        return "tasklist /v /fo csv";
    }

}// end WindowsProcessOwner
