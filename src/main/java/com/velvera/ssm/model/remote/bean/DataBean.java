/*
 * getData returns the internal list itself, so changes made through it show in the bean; each
 * record keeps whatever map order the caller supplied.
 */
package com.velvera.ssm.model.remote.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records to show, each an ordered field name to value map.
 */
public class DataBean {
    private final List<Map<String, String>> mData = new ArrayList<>();

    public void addData(Map<String, String> aRecord) {
        mData.add(aRecord);
    }

    public List<Map<String, String>> getData() {
        return mData;
    }
}
