/*
 * The common contract of every model object: the config it was built from, a numeric id and
 * register, a dirty flag, the other objects it uses, and the IModelContext it belongs to.
 */
package com.velvera.ssm.model;

import com.velvera.ssm.config.IRootConfig;

import java.io.Serializable;
import java.util.List;

/**
 * A model object built from one config object.
 */
public interface IRootObject extends Serializable {

    public void backupCanonicalKey();
    public String getOldCanonicalKey();
    public boolean isDirty();
    public void setDirty(boolean aFlag);
    public IRootConfig getConfig();
    public int getId();
    public void setId(int aId);
    public List<IRootObject> getUse();
    public List<IRootObject> getResolvedUse();
    public void clearUse();
    public void addUse(IRootObject aRootObject);
    public void removeUse(IRootObject aRootObject);
    public int getRegister();
    public void setRegister(int register);
    public String getKey();
    public String getCanonicalKey();
    /**
     * Membership of a template can be tested either by the template's key or by the template
     * object itself.
     */
    public boolean instanceOf(String aTmplateKey);
    public boolean instanceOf(IRootObject aTmplateObject);
    public void setContext(IModelContext aContext);
    public IModelContext getContext();
    /**
     * Lets callers check for a context before calling getContext.
     */
    public boolean hasContext();
    public String getName1();
    public String getName2();
    public void dispose();
    public String getTypeName();
    public void updateConfigStrings();
}
