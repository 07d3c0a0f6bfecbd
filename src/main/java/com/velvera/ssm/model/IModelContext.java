/*
 * A registry of model objects and templates, looked up by type and key, that also holds the sets
 * of config files and folders added to it. Objects and templates have separate method families:
 * addObject, getObject, getObjects and removeObject for objects, and addTemplate, getTemplate and
 * getTemplates for templates.
 */
package com.velvera.ssm.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Holds the model objects built from the configuration, by canonical key.
 */
public interface IModelContext extends Serializable {

    public void print();
    public List<IRootObject> getAllObjects();
    public <T extends IRootObject> void addObject(T aObject);
    /**
     * Pairs a type with a key, the same two parts that RootModuleUtils.getCanonicalKey joins.
     */
    public <T extends IRootObject> T getObject(Class<T> aConfigClass, String aKey);
    public <T extends IRootObject> List<T> getObjects(Class<T> aConfigClass);
    public void clear();
    /**
     * Takes an instance where the other overload takes a class, matching the object form of
     * RootModuleUtils.getCanonicalKey.
     */
    public <T extends IRootObject> T getObject(T aObject, String aKey);
    public void addFile(String aFile);
    public void addFolder(String aFolder);
    /**
     * Returned as sets, so a file or folder added twice appears once.
     */
    public Set<String> getConfigFiles();
    public Set<String> getConfigFolders();
    public <T extends IRootObject> void addTemplate(T aObject);
    public <T extends IRootObject> T getTemplate(T aConfigClass, String aKey);
    public <T extends IRootObject> T getTemplate(Class<T> aConfigClass, String aKey);
    public <T extends IRootObject> List<T> getTemplates(Class<T> aConfigClass);
    public <T extends IRootObject> List<T> getSubTmplates(Class<T> aConfigClass, T aObj);
    public <T extends IRootObject> List<T> getSubObjects(Class<T> aConfigClass, T aObj);
    public <T extends IRootObject> void removeObject(T aObject);
    public List<IRootObject> getTemplates();
    public <T extends IRootObject> void updateIndex(IRootObject aRootObj);
}
