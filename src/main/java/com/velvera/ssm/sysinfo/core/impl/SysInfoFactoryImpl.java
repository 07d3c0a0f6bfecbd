package com.velvera.ssm.sysinfo.core.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElementInfo;
import com.velvera.ssm.sysinfo.core.ISysInfoFactory;
import com.velvera.ssm.sysinfo.core.SysInfoException;

import java.util.Map;

/**
 * Implementation class of ISysInfoFactory
 */
public class SysInfoFactoryImpl implements ISysInfoFactory {
    /**
     * Created on the first call to getInstance and kept for the life of the class.
     */
    private static ISysInfoFactory instance=null;
    private SysInfoFactoryImpl(){}
    
    /**
     * After the first call, every call returns the same shared factory.
     */
    public static ISysInfoFactory getInstance(){
        if(instance==null){
            instance=new SysInfoFactoryImpl();
        }
        return instance;
    }
    
    /**
     * Get the data content of System Information Object
     * @param aDevice System Information Device Type
     * @return String[][] System Information data content. The row of String[][] is the record instance of the object, the column is the fields of object
     * @throws SysInfoException
     */
    public String[][] getRecords(SysInfoNameEnum aDevice) throws SysInfoException {
        // A device type with no backing object yields an empty array rather than null, so callers
        // can iterate the result directly.
        if(null!=aDevice.getObject()){
            return aDevice.getObject().getRecords();
        }
        return new String[0][];
    }
    
    /**
     * Get the data content of System Information Object
     * @param aDevice System Information Device Type
     * @param aIndexes Specify the filter fields 
     * @return String[][] System Information data content. The row of String[][] is the record instance of the object, the column is the fields of object
     * @throws SysInfoException
     */
    public String[][] getRecords(SysInfoNameEnum aDevice,Integer[] aIndexes)
            throws SysInfoException {
        // Follows the same empty-array rule as the unfiltered overload; aIndexes is passed to the
        // object unchanged.
        if(null!=aDevice.getObject()){
            return aDevice.getObject().getRecords(aIndexes);
        }
        return new String[0][];
    }

    /**
     * Filters records by the given map; a device with no backing object gives an empty array.
     */
    public String[][] getRecords(SysInfoNameEnum aDevice, Map<String, String> aFilterMap) throws SysInfoException {
        if(null!=aDevice.getObject()){
            return aDevice.getObject().getRecords(aFilterMap);
        }
        return new String[0][];        
    }
    /**
     * Get the instance of System Information Object
     * @param aDevice System Information Device Type
     * @return IElementInfo aDevice System Information Object instance
     */
    @SuppressWarnings("unchecked")
    @Override
    public<T extends IElementInfo> T getObject(SysInfoNameEnum aDevice){
        // Unchecked cast: a wrong T at the call site fails with ClassCastException where the
        // result is assigned, not here. Returns null when the device has no object.
        return (T) aDevice.getObject();
    }
    /**
     * Get the display fields of System Information Object 
     * @param aDevice System Information Device Type
     * @return String[] the display fields of System Information Object 
     */
    public String[] getField(SysInfoNameEnum aDevice){
        // A device with no backing object gives an empty field list, never null.
        if(null!=aDevice.getObject()){
            return aDevice.getObject().getDisplayFields();
        }
        return new String[0];  
    }
            
    

}
