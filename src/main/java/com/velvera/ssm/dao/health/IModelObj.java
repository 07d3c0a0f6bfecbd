/*
 * Interface over a motherboard health model. A motherboard object is set or created, and monitor
 * items are read as IMonitorItemOperator values, either as a list or by key. Errors collect in a
 * flag and an exception list that dumpExceptions returns.
 */
package com.velvera.ssm.dao.health;

import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import java.util.List;

public interface IModelObj {
    void newMBObj();
    String getPSModelName();
    String getPSModelRevision(byte slave);
    String getPSModelType();
    String getSBName(byte slave);
    String getSBRevision(byte slave);
    List<IMonitorItemOperator> getAllMonitorItems();
    void redetect();
    void reset();
    boolean isErrorFlag();
    List<Exception> dumpExceptions();
    void saveToSuperD(boolean isSave);
    void setMBObj(IMotherboardObject aMBObj);
    void setMBExceptions(List<Exception> aExs);
    IMonitorItemOperator getMonitorItem(String aKey);
}
