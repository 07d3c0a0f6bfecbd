/*
 * Callback for a monitor item's reading changes and critical readings. Either limit passed to
 * onCritical may be null.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public interface IReadingListener {
    void onReadingChange(IMonitorItemObject aItemObj, int aOldReading, int aNewReading);
    void onCritical(IMonitorItemObject aItemObj, int aReading, Integer aHighLimit, Integer aLowLimit);
}
