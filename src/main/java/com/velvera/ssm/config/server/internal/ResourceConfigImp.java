/*
 * Models one resource entry parsed from a single definition line as a key/value pair, keeping the
 * key together with its separator so the line can be written back in the same form. The
 * constructor splits the first definition string, first on a space and then on "=". It registers
 * the key in the inherited source-property list and data map. getKey and toFileString both build
 * their text from the stored key and value. The fixed property lists are empty because the one
 * property name comes from the parsed line.
 */
package com.velvera.ssm.config.server.internal;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.ValidationResult;
import com.velvera.ssm.config.internal.RootConfigImp;
import com.velvera.ssm.config.server.IResourceConfig;

public class ResourceConfigImp extends RootConfigImp implements IResourceConfig
{
    private static final long serialVersionUID = 1L;
    /**
     * Both lists are empty: a resource has no fixed property names, and its only property is the
     * parsed key added at construction.
     */
    private static final String[] REQUIRE_PROPERTIES = new String[] {};
    private static final String[] ALL_PROPERTIES = new String[] {};

    //Resource properties
    private String mResourceKey;
    private String mResourceValue;


    public ResourceConfigImp()
    {
    }
    
    /**
     * Only element 0 of the definition is read, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public ResourceConfigImp(String[] objectDefinition)
    {
        mResourceKey = StringUtil.getFirst(objectDefinition[0], " ") + " ";
        mResourceValue = StringUtil.getSecond(objectDefinition[0], " ");
        // A null value means the space split found nothing, so the line is split again on "="; a
        // line that splits into "name" and "x" gives the key "name " or "name=" and the value "x".
        if (null == mResourceValue)
        {
            mResourceKey = StringUtil.getFirst(objectDefinition[0], "=") +
                            "=";
            mResourceValue = StringUtil.getSecond(objectDefinition[0], "=");
        }
        
        // The parsed key, including its trailing separator, is recorded as a property from the source,
        // and the value is stored under that same key in the data map.
        getPropertiesInSource().add(mResourceKey);
        getDataMap().put(mResourceKey, mResourceValue);
    }

    @Override
    public String getKey()
    {
        // Because the key already ends with its separator, path P with key "name " and value "x"
        // gives "P.name x".
        return getAbsolutePath() + "." + getResourceKey() + getResourceValue();
    }
    
    @Override
    public IRootConfig clone()
    {
        // Throws on every call, so resources cannot be copied through clone.
        throw new RuntimeException("The method 'clone()' is not implemented by ResourceConfigImp");
    }

    @Override
    protected ValidationResult createValidationResult()
    {
        return new ValidationResult("Resource Config");
    }

    @Override
    public Class<? extends IRootConfig> getType()
    {
        return IResourceConfig.class;
    }

    @Override
    public IRootConfig newInstance(String[] aDefinition)
    {
        return new ResourceConfigImp(aDefinition);
    }

    @Override
    public String[] getAllProperties()
    {
        return ALL_PROPERTIES;
    }

    @Override
    public String[] getRequireProperties()
    {
        return REQUIRE_PROPERTIES;
    }

    @Override
    public String getObjectName()
    {
        return "resource";
    }
    @Override
    public String toFileString()
    {
        StringBuilder sb = new StringBuilder();
        // Key followed by value rebuilds the "name x" or "name=x" form, ended with the platform
        // newline.
        sb.append(getResourceKey())
            .append(getResourceValue())
            .append(PlatformUtil.newline);

        return sb.toString();
    }

    @Override
    public String getResourceKey()
    {
        return mResourceKey;
    }

    @Override
    public String getResourceValue()
    {
        return mResourceValue;
    }

    @Override
    public void setResourceKey(String aResourceKey)
    {
        mResourceKey = aResourceKey;
    }

    @Override
    public void setResourceValue(String aResourceValue)
    {
        mResourceValue = aResourceValue;
    }
    
}
