/*
 * Parses the lines of one definition into a data map, passes them to the subclass through
 * RootConfigUtil.setValue, and keeps lists of the keys as written and of unknown keys. validate,
 * clone and toFileString then work from that map. Each instance draws a process-wide id. The
 * parser sets the source path and line after construction.
 */
package com.velvera.ssm.config.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.RootConfigUtil;
import com.velvera.ssm.config.ValidationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the configs: parses the "key value" lines of one definition into the data map and the
 * setters of the subclass.
 */
public abstract class RootConfigImp implements IRootConfig {
	private static final long serialVersionUID = 1L;
	private static final String REGISTER = "register";
	/**
	 * Shared by every instance, including ones made with the no-arg constructor. Ids start at 1
	 * and differ for each constructed object; clone copies the id.
	 */
	private static final AtomicInteger mIdCounter = new AtomicInteger();

	private Map<String, String> mDataMap = new HashMap<String, String>();
	private List<String> mPropertiesInSource = new ArrayList<String>();
	private List<String> mUnknownProperties = new ArrayList<String>();
	/**
	 * Stays 1 unless a "register 0" line is read.
	 */
	private int mRegister = 1;
	private int mId = mIdCounter.incrementAndGet();
	/**
	 * Stays -1 until the parser records the line where the definition starts.
	 */
	private int mLineNumber = -1;
	private String mAbsolutePath = null;

	public RootConfigImp() {
	}

	public RootConfigImp(String[] aObjDefinition, Set<String> aAllProperties) {
		for (String line : aObjDefinition) {
			// Splits at the first run of whitespace. "port   8080 " becomes key "port" and value
			// "8080"; a bare "description" gives an empty value.
			String[] pair = line.trim().split("\\s+", 2);
			String key = pair[0];
			String value = pair.length > 1 ? pair[1].trim() : "";
			if (REGISTER.equals(key)) {
				// Any value other than exactly "0" keeps the config registered.
				mRegister = "0".equals(value) ? 0 : 1;
			} else if (aAllProperties.contains(key)) {
				mDataMap.put(key, value);
				// A key written twice appears twice in this list, while the map keeps only the
				// later value.
				mPropertiesInSource.add(key);
				RootConfigUtil.setValue(this, key, value);
			} else {
				// No exception is thrown; unknown keys surface only as errors from validate.
				mUnknownProperties.add(key);
			}
		}
	}

	protected abstract ValidationResult createValidationResult();

	@Override
	public ValidationResult validate() {
		ValidationResult result = createValidationResult();
		for (String key : mUnknownProperties) {
			result.addError("Unknown property '" + key + "' in " + getObjectName() + " definition");
		}
		for (String key : getRequireProperties()) {
			String value = mDataMap.get(key);
			// An empty value counts as missing, so a "port" line with nothing after it fails
			// validation.
			if (null == value || value.isEmpty()) {
				result.addError("Missing required property '" + key + "' in " + getObjectName() + " definition");
			}
		}
		return result;
	}

	@Override
	public IRootConfig clone() {
		try {
			RootConfigImp copy = (RootConfigImp) super.clone();
			// The copy gets its own map and key list, so later changes to one do not show in the
			// other.
			copy.mDataMap = new HashMap<String, String>(mDataMap);
			copy.mPropertiesInSource = new ArrayList<String>(mPropertiesInSource);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toFileString() {
		StringBuilder sb = new StringBuilder("define ").append(getObjectName()).append(" {\n");
		// Writes keys in getAllProperties order rather than source order, and only keys that were
		// parsed. Values changed later through setters do not appear, because the output comes
		// from the data map. A keystore k1 with file f gives "define keystore {", "
		// keystore_name k1", "    keystore_file f", "}".
		for (String key : getAllProperties()) {
			if (null != mDataMap.get(key)) {
				sb.append("    ").append(key).append(' ').append(mDataMap.get(key)).append('\n');
			}
		}
		if (0 == mRegister) {
			sb.append("    ").append(REGISTER).append(" 0\n");
		}
		return sb.append("}\n").toString();
	}

	@Override
	public Map<String, String> getDataMap() {
		// Returns the live map; writes through it change what validate and toFileString see.
		return mDataMap;
	}

	@Override
	public List<String> getPropertiesInSource() {
		return mPropertiesInSource;
	}

	@Override
	public void setPropertiesInSource(List<String> aProperties) {
		mPropertiesInSource = new ArrayList<String>(aProperties);
	}

	@Override
	public int getRegister() {
		return mRegister;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public int getLineNumber() {
		return mLineNumber;
	}

	@Override
	public void setLineNumber(int aLineNumber) {
		mLineNumber = aLineNumber;
	}

	@Override
	public String getAbsolutePath() {
		return mAbsolutePath;
	}

	@Override
	public void setAbsolutePath(String aPath) {
		mAbsolutePath = aPath;
	}
}
