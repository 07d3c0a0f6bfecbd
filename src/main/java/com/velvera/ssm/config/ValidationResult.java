/*
 * Collects the error messages for one named definition; the definition is valid while no message
 * has been added. getErrors returns the live list, so changes made through it alter the result.
 */
package com.velvera.ssm.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The problems found in one object definition.
 */
public class ValidationResult {
	private final String mObjectName;
	private final List<String> mErrors = new ArrayList<String>();

	public ValidationResult(String aObjectName) {
		mObjectName = aObjectName;
	}

	public void addError(String aError) {
		mErrors.add(aError);
	}

	public boolean isValid() {
		return mErrors.isEmpty();
	}

	public List<String> getErrors() {
		return mErrors;
	}

	public String getObjectName() {
		return mObjectName;
	}
}
