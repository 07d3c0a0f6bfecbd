/*
 * Writes the records in list order; each record gets its own padding width, so columns line up
 * within a record but not across records.
 */
package com.velvera.ssm.ssh.view;

import com.velvera.ssm.model.remote.bean.DataBean;
import com.velvera.ssm.ssh.iservice.view.ICLIViewerService;

import java.util.List;
import java.util.Map;

/**
 * Form layout: a numbered heading per record, then one "name : value" line per field with the
 * names padded to one width.
 */
public class FormViewImpl implements ICLIViewerService {

    @Override
    public String getDisplay(DataBean aData) {
        StringBuilder sb = new StringBuilder();
        List<Map<String, String>> records = aData.getData();
        for (int i = 0; i < records.size(); i++) {
            Map<String, String> record = records.get(i);
            // The width is the longest key of this record only. Math.max keeps the pattern valid
            // when all keys are empty, since %-0s would throw.
            int width = record.keySet().stream().mapToInt(String::length).max().orElse(0);
            sb.append(" Record ").append(i + 1).append("\n");
            for (Map.Entry<String, String> field : record.entrySet()) {
                // Example: keys Name and Size give width 4, so each line is three spaces, the key
                // padded to 4, " : " and the value. A null value prints as empty.
                sb.append("   ").append(String.format("%-" + Math.max(width, 1) + "s", field.getKey()))
                        .append(" : ").append(null == field.getValue() ? "" : field.getValue()).append("\n");
            }
        }
        return sb.toString();
    }
}
