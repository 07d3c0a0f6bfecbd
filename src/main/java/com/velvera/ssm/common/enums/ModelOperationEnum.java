/*
 * The three kinds of pending model change, each with the lower-case name that getName returns.
 */
package com.velvera.ssm.common.enums;

/**
 * What a pending model change does.
 */
public enum ModelOperationEnum {
    ADD("add"), UPDATE("update"), DELETE("delete");

    private final String mName;

    ModelOperationEnum(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }
}
