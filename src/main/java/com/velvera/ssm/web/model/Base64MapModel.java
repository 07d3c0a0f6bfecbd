/*
 * MapModel for a String stored in encoded form. getObject decodes what the map holds and setObject
 * encodes before storing, so form fields show plain text while the map keeps the encoded value. A
 * null passes through both ways unencoded, and the parent then stores it as an empty string.
 */
package com.velvera.ssm.web.model;

import java.util.Map;

import com.velvera.ssm.common.EncryptorUtil;

/**
 * A {@link MapModel} for a password kept encoded in the map: it is decoded when read and encoded when written.
 */
@SuppressWarnings("rawtypes")
public class Base64MapModel extends MapModel<String> {

    private static final long serialVersionUID = 1L;

    public Base64MapModel(Map aMap, String aKey) {
        super(aMap, aKey, String.class, null);
    }

    @Override
    public String getObject() {
        String value = super.getObject();
        return value == null ? null : EncryptorUtil.decode(value);
    }

    @Override
    public void setObject(String aObject) {
        super.setObject(aObject == null ? null : EncryptorUtil.encode(aObject));
    }
}
