/*
 * Converts the stored value on every read. A missing key gives the default, and a value already of
 * the target type, or any value when no type is set, is returned as is. Text is parsed into a
 * Boolean, an Integer or an enum constant. setObject writes toString, so typed values make a round
 * trip through text.
 */
package com.velvera.ssm.web.model;

import java.util.Map;

import org.apache.wicket.model.IModel;

/**
 * A model over one key of a map of settings (such as a Properties file). Values are kept as strings in the map and
 * converted to the model's type when read.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MapModel<T> implements IModel<T> {

    private static final long serialVersionUID = 1L;

    private final Map mMap;
    private final String mKey;
    private final Class<T> mType;
    private final T mDefault;

    public MapModel(Map aMap, String aKey) {
        this(aMap, aKey, null, null);
    }

    public MapModel(Map aMap, String aKey, Class<T> aType) {
        this(aMap, aKey, aType, null);
    }

    public MapModel(Map aMap, String aKey, Class<T> aType, T aDefault) {
        mMap = aMap;
        mKey = aKey;
        mType = aType;
        mDefault = aDefault;
    }

    @Override
    public T getObject() {
        Object value = mMap.get(mKey);
        if (value == null) {
            return mDefault;
        }
        if (mType == null || mType.isInstance(value)) {
            return (T) value;
        }
        String text = value.toString().trim();
        if (mType == Boolean.class) {
            // True only for "true" in any letter case. Any other text, such as "yes", gives false
            // rather than the default.
            return (T) Boolean.valueOf(text);
        }
        if (mType == Integer.class) {
            // Blank text gives the default. Non-numeric text such as "abc" throws a
            // NumberFormatException.
            return text.isEmpty() ? mDefault : (T) Integer.valueOf(text);
        }
        if (mType.isEnum()) {
            for (T constant : mType.getEnumConstants()) {
                // Matches the constant's name or its toString, so either spelling in the file
                // works; no match gives the default.
                if (((Enum) constant).name().equals(text) || constant.toString().equals(text)) {
                    return constant;
                }
            }
            return mDefault;
        }
        // Other target types get the raw map value back without conversion.
        return (T) value;
    }

    @Override
    public void setObject(T aObject) {
        // An emptied field keeps its key with an empty value, as in the shipped settings files.
        mMap.put(mKey, aObject == null ? "" : aObject.toString());
    }
}
