/*
 * Sets up the data-access layer once per process and hands out DAOs from it. initAgentDao holds a
 * lock on ServiceLocator.class and builds a Spring context from two XML files only while
 * ServiceLocator has no instance. It then fills the context's modelObj bean with the motherboard
 * object or the errors that the agent publishes as shared data. isDaoReady applies the same null
 * check, and getStorageDao looks a DAO up by name in ServiceLocator.
 */
package com.velvera.ssm.agent.plugin.util;

import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.dao.health.IModelObj;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AgentDaoUtil {
    private static Logger logger = LoggerFactory.getLogger(AgentDaoUtil.class);

    /**
     * Polls the agent data up to 60 times, with ThreadUtil.sleep(1000) between polls. It stops as
     * soon as MBObj is set or MBExceptions is non-empty, and then copies both, either of which may
     * be null. On timeout it sets only a one-element exception list and leaves MBObj untouched.
     */
    private static void initMBObj(IPluginExecutionContext aPEC, IModelObj aModelObj) {
        logger.info("Waiting for MBObject init.....");
        for (int i = 0; i < 60; i++) {
            List<Exception> MBExceptions = (List<Exception>)aPEC.getAgent().getData("MBExceptions");
            IMotherboardObject MBObj = (IMotherboardObject)aPEC.getAgent().getData("MBObj");
            logger.debug("init MBOjb, MBExceptions={}, MBObj={}", MBExceptions, MBObj);
            if (MBObj != null || (MBExceptions != null && MBExceptions.size() > 0)) {
                logger.info("Init MBOjb finished.....");
                aModelObj.setMBObj(MBObj);
                aModelObj.setMBExceptions(MBExceptions);
                return;
            }
            ThreadUtil.sleep(1000);
        }
        logger.error("Can't init MBObj");
        Exception ex = new Exception("Can't init MBObj");
        aModelObj.setMBExceptions(Arrays.asList(ex));
    }

    public static void initAgentDao(IPluginExecutionContext aPEC) {
        synchronized(ServiceLocator.class) {
            if (null == ServiceLocator.getInstance()) {
                // load the xml config
                String[] config = { "healthdao.xml", "systeminfodao.xml" };
                ApplicationContext context = new ClassPathXmlApplicationContext(config);

                logger.debug("ServiceLocator={}", ServiceLocator.getInstance());

                IModelObj modelObj = (IModelObj)context.getBean("modelObj");
                // The wait runs inside the synchronized block, so a concurrent caller of
                // initAgentDao blocks until it ends.
                initMBObj(aPEC, modelObj);
            }
        }
    }

    public static IStorageInfo getStorageDao() {
        return (IStorageInfo)ServiceLocator.getService("storageDao");
    }

    public static boolean isDaoReady() {
        return null != ServiceLocator.getInstance();
    }
}
