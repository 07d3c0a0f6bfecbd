package com.velvera.ssm.tmhealth.model.binding;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig;
import com.velvera.ssm.tmhealth.config.memddr.MemDIMMConfigFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.MotherboardModelNotExistException;
import com.velvera.ssm.tmhealth.model.ResourceCreator;
import com.velvera.ssm.tmhealth.parser.IErrorCollector;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attaches the DDR3 memory DIMM configuration for the current product to the motherboard object.
 */
public class MemDIMMBinding implements IModelBinding {
    private static Logger logger = LoggerFactory.getLogger(MemDIMMBinding.class);
    private ResourceCreator mResCreator;

	/**
	 * Constructs the MEM DIMM binding process with the resource creator.  
	 * @param aResCreator
	 */
	public MemDIMMBinding(ResourceCreator aResCreator) {
		mResCreator = aResCreator;
	}
	
	/**
	 * It will get the configuration input stream first by the resource creator and then 
	 * creates the <tt>IMemDIMMConfig</tt> instance with that stream. 
	 * <tt>IMemDIMMConfig</tt> instance will be added to the motherboard object.
	 * 
	 * @param aMBConfig
	 * @param mbObject
	 * @param aCollector
	 */
    @Override
    public void bind(IMotherboardConfig aMBConfig, IMotherboardObject mbObject, IErrorCollector aCollector) {
        // Boards without DDR3 DIMM support are left unchanged.
        if(mbObject.isSupportDDR3DIMM()){
            InputStream memDIMMIS = null;
            try{
                logger.debug("isSupportDDR3DIMM");
                // Read the definition of ALL Mem DIMMs definition.
                memDIMMIS = mResCreator.getMEMDIMMInputStream();
                if(null == memDIMMIS){
                    // Thrown only to reach the catch below, so a missing definition is logged and
                    // never propagates to the caller.
                    throw new RuntimeException(
                            "Monitoring of temperature status of DDR3 memory DIMM is supported, but cannot find history definition file: AllMEMDIMM.ini");
                }
                
                // Read the configuration for the required product.
                String aProductName = mResCreator.getProductName().trim();
                // The trimmed name is used both for the lookup and in the error message.
                IMemDIMMConfig memDIMMCfg = MemDIMMConfigFactory.read(memDIMMIS, aProductName);
                if (null == memDIMMCfg) {
                    throw new MotherboardModelNotExistException(
                            "Cannot find motherboard '" + aProductName + "' in the configuration for DDR3 memory DIMM.",
                            aProductName);
                }
                mbObject.addForMemDIMM(memDIMMCfg);
                for(IMonitorItemObject item : mbObject.getMonitorItemObjects()){
                    logger.debug("item name={}", item.getName());
                }
            }catch(Exception ex){
                logger.error("Bind DDR3 config fail!!!",ex);
            }
        }
    }
}
