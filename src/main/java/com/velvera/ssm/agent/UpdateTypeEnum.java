/*
 * Names three update types. toString and valueOf(int) both work from declaration order, since the
 * constructor ignores its code argument, so reordering the constants changes both mappings.
 */
package com.velvera.ssm.agent;

public enum UpdateTypeEnum
{
    FORCE(0),
    VERSION_DATE(1),
    VERSION_BUILDNO(2);

    UpdateTypeEnum(int aCode)
    {
    }

    public String toString()
    {
        if( this.ordinal() == 0 ) {
            return "FORCE";
        }
        else if( this.ordinal() == 1 ) {
            return "VERSION_DATE";
        }
        else if( this.ordinal() == 2 ) {
            return "VERSION_BUILDNO";
        }
        else {
            throw new RuntimeException("update type is out of range, ordinal = " + this.ordinal());
        }
    }

    public static UpdateTypeEnum valueOf(int value) {
        UpdateTypeEnum[] values = UpdateTypeEnum.values();
        // An int that matches no ordinal yields VERSION_DATE. For example, valueOf(5) returns
        // VERSION_DATE, while valueOf(0) returns FORCE.
        UpdateTypeEnum result = VERSION_DATE;

        for (UpdateTypeEnum e : values) {
            if (e.ordinal() == value) {
                result = e;
                break;
            }
        }

        return result;
    }
}
