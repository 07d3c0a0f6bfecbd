/*
 * Records one pending change to the model: the operation, the config class it applies to, a
 * numeric id and the object's key. Equality and hashing use only the key and the operation. Items
 * that differ only in id or config class therefore count as duplicates in a set or map.
 */
package com.velvera.ssm.model;

import com.velvera.ssm.common.enums.ModelOperationEnum;
import com.velvera.ssm.config.IRootConfig;

import java.io.Serializable;

public class DirtyItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ModelOperationEnum mOp;
    private int mId;
    private String mKey;
    private Class<? extends IRootConfig> mConfigClass;

    public DirtyItem(ModelOperationEnum aOp,
                     Class<? extends IRootConfig> aConfigClass,
                     int aId,
                     String aKey)
    {
        mOp = aOp;
        mConfigClass = aConfigClass;
        mId = aId;
        mKey = aKey;
    }
    
    public int getId()
    {
        return mId;
    }

    public void setId(int aId)
    {
        mId = aId;
    }
    
    public String getKey()
    {
        return mKey;
    }

    public void setKey(String aKey)
    {
        mKey = aKey;
    }

    public void setModelOperationEnum(ModelOperationEnum aOp)
    {
        mOp = aOp;
    }
    
    public ModelOperationEnum getModelOperationEnum()
    {
        return mOp;
    }
    
    public Class<? extends IRootConfig> getConfigClass()
    {
        return mConfigClass;
    }
    
    public void setConfigClass(Class<? extends IRootConfig> aConfigClass)
    {
        mConfigClass = aConfigClass;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Joins operation name, id, config class and key with "."; the class part prints through
        // Class.toString, so it reads "interface " or "class " followed by the full class name.
        sb.append(getModelOperationEnum().getName()).append(".");
        sb.append(getId()).append(".");
        sb.append(getConfigClass()).append(".");
        sb.append(getKey());
        return sb.toString();
    }

    @Override
    public boolean equals(Object aObj)
    {
        if (!(aObj instanceof DirtyItem)) return false;
        // Both items need a non-null key and operation, or this throws NullPointerException.
        if (((DirtyItem)aObj).getKey().equals(getKey())&&
            ((DirtyItem)aObj).getModelOperationEnum().equals(getModelOperationEnum()))
        {
            return true;
        }
        return false;
        
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals so equal items hash alike; a null key or operation
        // throws here.
        return mKey.hashCode() + mOp.hashCode();
    }

}
