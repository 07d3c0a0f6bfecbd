package com.velvera.ssm.tmhealth.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This is I2CAdapterDriverNotExistException. An exception which should be
 * thrown when I2C adapter drivers are missing.
 */
public class I2CAdapterDriverNotExistException extends I2CException {
    private static final long serialVersionUID = 1L;
    private List<String> mDriverNameList = null;
    private String mDriverNames = "";

    /**
     * Create an exception with base exception.
     *
     * @param aRoot root cause.
     * @param driverNameList miss driver name list.
     */
    public I2CAdapterDriverNotExistException(Throwable aRoot, List<String> driverNameList) {
        // Message and stack trace come from aRoot.
        super(aRoot);
        initDriverNames(driverNameList);
    }

    /**
     * Create an exception with a message.
     *
     * @param aMsg error message.
     * @param driverNameList miss driver name list.
     */
    public I2CAdapterDriverNotExistException(String aMsg, List<String> driverNameList) {
        super(aMsg);
        initDriverNames(driverNameList);
    }

    /**
     * Create an exception with base exception and message.
     *
     * @param aRoot root cause.
     * @param aMsg error message.
     * @param driverNameList miss driver name list.
     */
    public I2CAdapterDriverNotExistException(Throwable aRoot, String aMsg, List<String> driverNameList) {
        super(aMsg);
        initCause(aRoot);
        // driverNameList must not be null, because initDriverNames reads its size.
        initDriverNames(driverNameList);
    }

    private void initDriverNames(List<String> driverNameList){
        mDriverNameList = driverNameList;
        StringBuffer sb = new StringBuffer("");
        int length = mDriverNameList.size();
        for (int i=0; i<length; i++){
            if (i!=0)
                sb.append(", ");

            sb.append(mDriverNameList.get(i));
        }

        // Uses List.toString formatting. For example, ["a", "b"] gives "[a, b]".
        mDriverNames = mDriverNameList.toString();
    }

    /**
     * Get I2C adapter driver names.
     *
     * @return I2C adapter driver names.
     */
    public String getDriverNames(){
        return mDriverNames;
    }

    /**
     * Set I2C adapter driver names.
     *
     * @param name I2C adapter driver names.
     */
    public void setDriverNames(String name){
        // Changes only the display string. The list from getMissingDriverList is left as it was.
        mDriverNames = name;
    }

    /**
     * Never returns null. An empty list is created on first call if no list is held.
     */
    public List<String> getMissingDriverList() {
        if (mDriverNameList == null) {
            mDriverNameList = new ArrayList<>();
        }
        return mDriverNameList;
    }
}
