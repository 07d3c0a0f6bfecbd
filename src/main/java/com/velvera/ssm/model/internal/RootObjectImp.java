/*
 * Base for model objects built from a root config. The config-taking constructor copies register
 * and id from the config, lets the subclass set its defaults, then writes each config property
 * that has a value back onto the object after $…$ macro substitution. Each object keeps a map of
 * the objects it uses, keyed by their keys, and getResolvedUse and both instanceOf methods walk
 * this use graph depth first. Subclasses supply setDefaultValue, getTypeName and the key. The
 * protected lookup helpers find objects through the attached model context, or by comparing keys
 * when there is none.
 */
package com.velvera.ssm.model.internal;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.RootConfigUtil;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.IRootObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief Represents the general properties and behavior of a model object.
 */
public abstract class RootObjectImp implements IRootObject
{
    private static final Logger logger = LoggerFactory.getLogger(RootObjectImp.class);

    /**
     * Matches one macro token: a dollar sign, any run of non-dollar characters, then a closing
     * dollar sign, for example "$ROOT$" in "$ROOT$/bin".
     */
    static final private Pattern mPattern = Pattern.compile("[$][^$]*[$]");
    private IModelContext mContext = null;
    protected IRootConfig mConfig = null;
    /**
     * Copied from the config. A register of 1 marks the members getNonTemplateMembers keeps, and
     * instanceOf(IRootObject) refuses such an object as a template.
     */
    private int mRegister = 0;
    /**
     * Null until backupCanonicalKey is called.
     */
    private String mOldCanonicalKey = null;
    /**
     * Stays -1 until the config's id or setId supplies one.
     */
    private int mId = -1;
    protected boolean mIsDirty = false;
    /**
     * Keyed by each used object's getKey value, so adding a second object with the same key
     * replaces the first.
     */
    private Map<String, IRootObject> mUses = new HashMap<String, IRootObject>();

    //------------------------------------------------------------------------------------------------------------------
    //
    // RootObjectImp ...
    //
    //------------------------------------------------------------------------------------------------------------------

    /**
     * @brief Constructs a RootObject.
     * @param aRootConfig The root config, and is immediately invoked by <i>setDefaultValue()</i>.
     * @param aContext an IModelContext.
     */
    public RootObjectImp(IRootConfig aRootConfig, IModelContext aContext)
    {
        mConfig = aRootConfig;
        setRegister(aRootConfig.getRegister());
        setId(aRootConfig.getId());
        mContext = aContext;
        // setDefaultValue runs inside the superclass constructor, before subclass field
        // initializers, so it may only rely on subclass fields that have no initializer.
        // fillModelObject runs after it, so values present in the config take over from the
        // defaults.
        setDefaultValue();
        fillModelObject();
    }

    protected void fillModelObject()
    {
        // For each property the config names, reads its value and, when it is not null, sets it on
        // this object after macro substitution. A null value leaves the default in place.
        for( String keyword : mConfig.getAllProperties() )
        {
            String value = RootConfigUtil.getValue( mConfig, keyword );
            logger.debug( "keyword = {} , value = ", keyword, value );
            if( null != value )
            {
                // The macro map is requested again for every property and is passed the context
                // held at construction time.
                RootConfigUtil.setValue( this, keyword, replaceResource( value, getMarcoMap( mContext ) ) );
            }
        }
    }

    /**
     * Hook for macro values, keyed by the full token including both dollar signs. This base
     * returns an empty map, so no substitution happens unless a subclass overrides it.
     */
    protected Map<String, String> getMarcoMap( IModelContext aContext )
    {
        return new HashMap<String, String>();
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // RootObjectImp ...
    //
    //------------------------------------------------------------------------------------------------------------------

    /**
     * @brief Constructs a RootObject.
     */
    public RootObjectImp()
    {
        // No config or context is assigned here, so getConfig, getKey and getContext depend on
        // later calls.
        setDefaultValue();
    }

    /**
     * @brief Configures the default values for all the properties of a model.
     */
    abstract protected void setDefaultValue();

    //------------------------------------------------------------------------------------------------------------------
    //
    // RootObjectImp ...
    //
    //------------------------------------------------------------------------------------------------------------------
    
    @Override
    public void backupCanonicalKey()
    {
        // Snapshots the current type-qualified key, so that after a key change the old name stays
        // available through getOldCanonicalKey.
        mOldCanonicalKey = getCanonicalKey();
    }

    @Override
    public String getOldCanonicalKey()
    {
        return mOldCanonicalKey;
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // Node ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isDirty()
    {
        return mIsDirty;
    }

    @Override
    public void setDirty( boolean aFlag )
    {
        this.mIsDirty = aFlag;
    }

    @Override
    public IRootConfig getConfig()
    {
        return mConfig;
    }

    @Override
    public int getId()
    {
        return mId;
    }

    @Override
    public void setId( int aId )
    {
        mId = aId;
    }

    @Override
    public List<IRootObject> getUse()
    {
        // Returns a new list, so callers can change it without touching mUses. The order follows
        // HashMap iteration.
        return new LinkedList<IRootObject>( mUses.values() );
    }

    @Override
    public List<IRootObject> getResolvedUse()
    {
        // Starts with the direct uses, then appends each use's own resolved uses, skipping entries
        // already present. For A using B and B using C, A yields [B, C].
        List<IRootObject> members = new LinkedList<IRootObject>( getUse() );
        for( IRootObject obj : getUse() )
        {
            for( IRootObject use : obj.getResolvedUse() )
            {
                if( !members.contains( use ) )
                {
                    members.add( use );
                }
            }
        }
        return members;
    }

    @Override
    public void clearUse()
    {
        Cleaner.close( mUses );
    }

    @Override
    public void addUse( IRootObject aRootObject )
    {
        mUses.put( aRootObject.getKey(), aRootObject );
    }

    @Override
    public void removeUse( IRootObject aRootObject )
    {
        mUses.remove( aRootObject.getKey() );
    }

    @Override
    public int getRegister()
    {
        return mRegister;
    }

    @Override
    public void setRegister( int register )
    {
        this.mRegister = register;
    }

    @Override
    public String getKey()
    {
        return mConfig.getKey();
    }

    @Override
    public String getCanonicalKey()
    {
        // An action named "reboot" gives "com.velvera.ssm.model.plugin.IActionObject.reboot".
        return getTypeName() + "." + getKey();
    }

    @Override
    public boolean instanceOf(String aTmplateKey)
    {
        // Depth first: for each direct use, first searches that use's own uses, then compares the
        // use's key with aTmplateKey. Only used objects are compared, never this object itself.
        boolean found = false;

        // recursively check until found
        for( IRootObject parentrObj : getUse() )
        {
            if( parentrObj.getUse().size() > 0 )
            {
                found = parentrObj.instanceOf( aTmplateKey );
                if( found )
                {
                    return found;
                }
            }

            if( parentrObj.getKey().equals( aTmplateKey ) )
            {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    public boolean instanceOf( IRootObject aTmplateObject )
    {
        boolean found = false;

        // A template object whose register is 1 never matches, whatever the use graph holds.
        if( 1 == aTmplateObject.getRegister() )
        {
            return found;
        }

        // recursively check until found
        for( IRootObject parentrObj : getUse() )
        {
            if( parentrObj.getUse().size() > 0 )
            {
                found = parentrObj.instanceOf( aTmplateObject );
                if( found )
                {
                    return found;
                }
            }

            // Compares by identity, not by key.
            if( parentrObj == aTmplateObject )
            {
                found = true;
                break;
            }
        }

        return found;
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // RootObject ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void setContext(IModelContext aContext)
    {
        this.mContext = aContext;
    }

    @Override
    public IModelContext getContext()
    {
        return mContext;
    }

    @Override
    public boolean hasContext()
    {
        if( null == mContext )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public String getName1()
    {
        return getKey();
    }

    @Override
    public String getName2()
    {
        return null;
    }

    @Override
    public void dispose()
    {
        this.mContext = null;
        this.mConfig = null;
        Cleaner.close( mUses );
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // RootObject ...
    //
    //------------------------------------------------------------------------------------------------------------------
    
    protected <T extends IRootObject> T getObject(Map<IRootObject, T> aMap, Class<T> aConfigClass, String aKey)
    {   
        // With a context, the context resolves aKey to its instance, and that instance is then
        // used as the map key. A null from the context yields null.
        if( hasContext() ) {
            T obj = getContext().getObject(aConfigClass, aKey);
            if (obj == null) return null;
            return aMap.get(obj);
        } else {
            // Without a context, match by key.
            for( T obj : aMap.values() ){
                // Returns the first value whose key equals aKey, in HashMap iteration order.
                if(obj.getKey().equals(aKey)){
                    return obj;
                }
            }
            return null; 
        }
    }
    
    protected <T extends IRootObject> boolean hasObject(Map<IRootObject, T> aMap, Class<T> aConfigClass, String aKey)
    {
        // Same lookup as getObject but reports only presence. A context lookup that returns null
        // yields false.
        if ( hasContext() ) {
            T obj = getContext().getObject(aConfigClass, aKey);
            if (obj == null) return false;
            return aMap.containsKey(obj);
        } else {
            // Without a context, match by key.
            for( T obj : aMap.values() ){
                if(obj.getKey().equals(aKey)){
                    return true;
                }
            }
            return false; 
        }
    }

    /**
     * Replaces each $…$ token found in aAttributeValue with its map value and leaves tokens that
     * are absent from the map as written. The matcher scans the original string, so replacement
     * text is never rescanned. For example, "$A$/$B$" with only "$A$" mapped to "x" gives "x/$B$".
     */
    private static String replaceResource(String aAttributeValue, Map<String, String> aMacroMap)
    {
        if ( null == aAttributeValue )
        {
            return aAttributeValue;
        }

        String macroDef = "";
        Matcher m = mPattern.matcher(aAttributeValue);

        while (m.find())
        {
            macroDef = m.group();
            if (!aMacroMap.containsKey(macroDef)) continue;
            // String.replace swaps every occurrence of the token, so a repeat of the same token
            // further on is already replaced when the matcher reaches it.
            aAttributeValue = aAttributeValue.replace(macroDef, aMacroMap.get(macroDef));
        }

        return aAttributeValue;
    }

    protected static boolean hasObjInString( String aCheckKey, String aObjStr )
    {
        // Splits on commas with no trimming, so "b" matches "a,b" but not "a, b".
        String[] objArr = aObjStr.split( "," );
        for( String str : objArr )
        {
            if( aCheckKey.equals( str ) )
            {
                return true;
            }
        }
        return false;
    }

    protected static <T extends IRootObject> List<T> getNonTemplateMembers(Collection<T> aList)
    {
        List<T> result = new LinkedList<T>();
        for( T obj : aList )
        {
            // Keeps members whose register is 1, the same value that instanceOf(IRootObject)
            // refuses as a template.
            if( 1 == obj.getRegister() )
            {
                result.add( obj );
            }
        }
        return result;
    }
}
