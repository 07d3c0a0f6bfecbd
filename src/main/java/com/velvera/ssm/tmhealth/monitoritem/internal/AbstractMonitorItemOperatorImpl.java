/*
 * Base for monitor item operators that wraps one IMonitorItemObject and forwards key and index
 * queries to it. Subclasses supply readings and limits. Operators are ordered by global index.
 */
package com.velvera.ssm.tmhealth.monitoritem.internal;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;

/** 
 * Abstract class for Monitor item operator interface. <br> 
 */
public abstract class AbstractMonitorItemOperatorImpl implements IMonitorItemOperator {

    /**
     * Every delegating getter dereferences this, so a null object makes them throw
     * NullPointerException.
     */
    private IMonitorItemObject mMIObject = null;

	AbstractMonitorItemOperatorImpl(IMonitorItemObject aObject) {
        mMIObject = aObject;
    }
	
    @Override
    public String getKey() {
        return mMIObject.getKey();
    }

    @Override
    public IMonitorItemObject getMonitorItemObject() {
        return mMIObject;
    }

    @Override
    public void setMonitorItemObject(IMonitorItemObject aMIO) {
        mMIObject = aMIO;
    }

    @Override
    public int getGlobalIndex() {
        return mMIObject.getGlobalIndex();
    }

    @Override
    public int getLocalIndex() {
        return mMIObject.getLocalIndex();
    }
    
    /**
     * Seeds both the working threshold and the factory threshold with the same value. A null
     * parameter object is skipped, so subclasses can pass getParaIndex1 or getParaIndex2 directly.
     */
    protected void setDefaultThreshold(IParameterObject aParaObject, double aReading) {
        if (aParaObject != null) {
            aParaObject.setThreshold(aReading);
            aParaObject.setFactoryThreshold(aReading);
        }
    }

    @Override
    public int compareTo(IMonitorItemOperator aItem) {
        // Compares boxed Integers rather than subtracting, which avoids overflow on extreme
        // indexes; for example index 3 against 7 gives a negative result.
        Integer target = aItem.getGlobalIndex();
        return Integer.valueOf(getGlobalIndex()).compareTo(target);
    }
}
