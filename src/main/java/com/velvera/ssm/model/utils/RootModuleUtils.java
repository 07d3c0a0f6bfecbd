/*
 * The two overloads give equal keys only when getTypeName returns the same name as the class
 * passed to the other. For example, getCanonicalKey(IResourceObject.class, "k") and a
 * ResourceObjectImp with key "k" both yield "com.velvera.ssm.model.server.IResourceObject.k".
 */
package com.velvera.ssm.model.utils;

import com.velvera.ssm.model.IRootObject;

/**
 * Canonical keys of model objects: type name + "." + key.
 */
public class RootModuleUtils {

    private RootModuleUtils() {
    }

    public static String getCanonicalKey(Class<? extends IRootObject> aClass, String aKey) {
        return aClass.getName() + "." + aKey;
    }

    public static String getCanonicalKey(IRootObject aObject, String aKey) {
        return aObject.getTypeName() + "." + aKey;
    }
}
