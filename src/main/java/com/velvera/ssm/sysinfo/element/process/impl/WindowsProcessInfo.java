/*
 * Fetches Win32_Process records through the platform's Windows element and appends each process's
 * owner, which comes from the CSV output of tasklist /v and is matched by process id. Without a
 * Windows element, or when no records come back, the method returns without running tasklist.
 */
package com.velvera.ssm.sysinfo.element.process.impl;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;

import java.util.Map;

public class WindowsProcessInfo extends AbstractProcessInfo {

    private IWindowsElement mElementImpl = null;

    public WindowsProcessInfo() {
        mElementImpl = OSPlatform.getWindowsElement();
    }

    public String getClassName() {
        return "Win32_Process";
    }

    public String[] getFields() {
        String[] _fields = { "Caption", "ExecutablePath", "KernelModeTime", "UserModeTime", "Priority", "ProcessId" };
        return _fields;
    }

    public String[][] getRecords() {
        if (null == mElementImpl) {
            return new String[0][];
        }

        String[][] _recordSet = mElementImpl.getRecords(getFields(), getDisplayFields(), this.getClassName());

        int _col = _recordSet.length;
        if (0 == _col) {
            return _recordSet;
        }

        String[][] _newRecordSet = appendUserFields(_recordSet);
        return _newRecordSet;
    }

    /**
     * Here _col counts records and _row counts entries per record. Every new row gets two extra
     * slots, sized from the first record, for the label "User" and the owner name.
     */
    private String[][] appendUserFields(String[][] aRecordSet) {
        int _col = aRecordSet.length;
        int _row = aRecordSet[0].length;

        // we need an special command to get process's username.
        WindowsProcessOwner taskList = new WindowsProcessOwner();
        Map<String, String> _ownerMap = taskList.getOwnerMap(getTaskListResult());

        String[][] _newRecordSet = new String[_col][_row + 2];
        String _pid = null;
        String _user = null;
        for (int i = 0; i < _col; i++) {
            System.arraycopy(aRecordSet[i], 0, _newRecordSet[i], 0, aRecordSet[i].length);
            _row = _newRecordSet[i].length;

            // Process Id saved in 12th(index is 11) element.
            _pid = _newRecordSet[i][11].trim();

            _user = _ownerMap.get(_pid);

            _newRecordSet[i][_row - 2] = "User";
            // A pid missing from the owner map, which includes every pid when tasklist failed,
            // leaves the owner slot null.
            _newRecordSet[i][_row - 1] = _user;
        }

        return _newRecordSet;
    }

    private String getTaskListResult() {
        IPluginState _status = null;
        String[] _cmd = { "cmd", "/c", "tasklist /v /fo csv" };
        String _content = "";

        try {
            _status = PluginInvocater.execute(_cmd);
            // Only an OK exit code yields content; any other code, or an exception, gives an empty
            // string, and that produces an empty owner map.
            if (ExitCodeEnum.OK == _status.getExitCode()) {
                _content = _status.getSummary();
            }
        } catch (Exception ex) {}

        return _content;
    }
}
