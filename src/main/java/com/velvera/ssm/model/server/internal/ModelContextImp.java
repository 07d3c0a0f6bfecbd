/*
 * Holds the configuration model in memory. Root objects and templates are indexed by canonical key
 * in two concurrent maps, and configuration file and folder paths are kept in two sets. Objects
 * and templates are registered first-wins and are found either by a canonical key built from a
 * class or instance plus a key, or by filtering on type name. The sub-object queries run those
 * type filters and then match each candidate's used objects. When an object's canonical key
 * changes, updateIndex moves it to the new key; clear disposes the stored objects and templates
 * before closing the stores.
 */
package com.velvera.ssm.model.server.internal;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.IRootObject;
import com.velvera.ssm.model.utils.RootModuleUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The implementation of the IModelContext.
 */
public class ModelContextImp implements IModelContext {
	private static final long serialVersionUID = 1L;
	
	/** Set of configuration files */
	private Set<String> mFiles   = new HashSet<String>();
	
	/** Set of configuration folders */
	private Set<String> mFolders = new HashSet<String>();
	
	/** Map of root objects by canonical key */
	private Map <String, IRootObject> mObjectLookup =
			new ConcurrentHashMap< String, IRootObject>();
	
	/** Map of root object templates by canonical key */
	private Map <String, IRootObject> mTemplateLookup =
			new ConcurrentHashMap< String, IRootObject>();

	@Override
	public void print() {
	
	}
	
	@Override
	public List<IRootObject> getAllObjects() {
		// Copies the values into a new list, so changing the returned list does not change the
		// index.
		return new LinkedList<IRootObject>(this.mObjectLookup.values());
	};
	
	@Override
	public <T extends IRootObject> void addObject(T aObject) {
		// The first object registered for a key wins: a later object with the same canonical key
		// is ignored and is not given this context.
		if (mObjectLookup.containsKey(aObject.getCanonicalKey()) == false) {
			mObjectLookup.put(aObject.getCanonicalKey(), aObject);
			aObject.setContext(this);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRootObject> T getObject(Class<T> aConfigClass, String aKey) {
		return (T) mObjectLookup.get(RootModuleUtils.getCanonicalKey(aConfigClass, aKey));
	}

	@Override
	public <T extends IRootObject> List<T> getObjects(Class<T> aConfigClass) {
		// Create the list to return
		List<IRootObject> list = new LinkedList<IRootObject>();
		
		// Look for each object of the requested type
		for (IRootObject object : this.mObjectLookup.values()) {
			// Compares each object's type name with the class's fully qualified name, ignoring
			// case, rather than testing the class with instanceof.
			if(object.getTypeName().equalsIgnoreCase(aConfigClass.getName())) {
				list.add(object);
			}
		}
		
		// The cast goes through List<?> because List<IRootObject> cannot be cast straight to
		// List<T>; no element is checked.
		return (List<T>) (List<?>) list;
	};
	
	@Override
	public void clear() {
		// Objects and templates are disposed while the maps still hold them, before the containers
		// are closed below.
		for(IRootObject obj:this.mObjectLookup.values()) {
			obj.dispose();
		}
		for(IRootObject obj:this.mTemplateLookup.values()) {
			obj.dispose();
		}

		Cleaner.close(mObjectLookup);
		Cleaner.close(mTemplateLookup);
		Cleaner.close(mFiles);
		Cleaner.close(mFolders);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRootObject> T getObject(T aObject, String aKey) {
		return (T) mObjectLookup.get(RootModuleUtils.getCanonicalKey(aObject, aKey));
	}
	
	@Override
	public void addFile(String aFile) {
		String folderName = FileUtil.getFolderFromFile(aFile);
		// A file is recorded only if its folder is not already registered, so the order of calls
		// matters: a file added before its folder stays in the set.
		if(mFolders.contains(folderName) == false) {
			mFiles.add(aFile);
		}
	}
	
	@Override
	public void addFolder(String aFolder) {
		mFolders.add(aFolder);
	}
	
	@Override
	public Set<String> getConfigFiles() {
		// Returns the stored set itself, so callers see later additions and can modify it
		// directly.
		return mFiles;
	}
	
	@Override
	public Set<String> getConfigFolders() {
		return mFolders;
	}
	
	@Override
	public <T extends IRootObject> void addTemplate(T aObject) {
		// Keeps the first template for each key, as addObject does, but does not give the template
		// this context.
		if (mTemplateLookup.containsKey(aObject.getCanonicalKey()) == false) {
			mTemplateLookup.put(aObject.getCanonicalKey(), aObject);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRootObject> T getTemplate(T aConfigClass, String aKey) {
		return (T) mTemplateLookup.get(RootModuleUtils.getCanonicalKey(aConfigClass, aKey));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRootObject> T getTemplate(Class<T> aConfigClass, String aKey) {
		return (T) mTemplateLookup.get(RootModuleUtils.getCanonicalKey(aConfigClass, aKey));
	}
	
	@Override
	public <T extends IRootObject> List<T> getTemplates(Class<T> aConfigClass) {
		// Create the list to return
		List<IRootObject> list = new LinkedList<IRootObject>();
		
		// Look for each template of the requested type
		for (IRootObject template : this.mTemplateLookup.values()) {
			if(template.getTypeName().equalsIgnoreCase(aConfigClass.getName())) {
				list.add(template);
			}
		}
		
		return (List<T>) (List<?>) list;
	}
	
	@Override
	public <T extends IRootObject> List<T> getSubTmplates(Class<T> aConfigClass, T aObj) {
		// Create the list to return
		List<T> children = new LinkedList<>();
		
		List<T> allTemplates = getTemplates(aConfigClass);
		for (T template : allTemplates) {
			for (IRootObject usedObj : template.getUse()) {
				// Matches by reference identity, not equals; the break stops a template from being
				// added twice when it lists aObj more than once.
				if (usedObj == aObj) {
					children.add(template);
					break;
				}
			}
		}
		
		return children;
	}
	
	@Override
	public <T extends IRootObject> List<T> getSubObjects(Class<T> aConfigClass, T aObj) {
		// Create the list to return
		List<T> children = new LinkedList<>();
		
		// Uses the same identity matching as getSubTmplates, but applies it to registered objects
		// instead of templates.
		List<T> allTemplates = getObjects(aConfigClass);
		for (T template : allTemplates) {
			for (IRootObject usedObj : template.getUse()) {
				if (usedObj == aObj) {
					children.add(template);
					break;
				}
			}
		}
		
		return children;
	}
	
	@Override
	public <T extends IRootObject> void removeObject(T aObject) {
		this.mObjectLookup.remove(aObject.getCanonicalKey());
	}
	
	@Override
	public List<IRootObject> getTemplates() {
		return new LinkedList<IRootObject>(this.mTemplateLookup.values());
	}

	@Override
	public <T extends IRootObject> void updateIndex(IRootObject aRootObj) {
		if (null == aRootObj) {
			return;
		}
		
		// Looks up the object under the key it had before the change.
		T object = (T)this.mObjectLookup.get(aRootObj.getOldCanonicalKey());
		if (null == object) {
			return;
		}
		
		// Key has not been changed, do not need to update the index
		if (object!= null && object.getCanonicalKey().equals(aRootObj.getOldCanonicalKey())) {
			return;
		}
		
		// Re-register the object under its new canonical key
		this.mObjectLookup.remove(aRootObj.getOldCanonicalKey());
		addObject(object);
	}
}
