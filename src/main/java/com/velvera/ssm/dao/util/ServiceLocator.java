/*
 * When Spring creates this bean it calls setApplicationContext, which stores the context and the
 * instance in static fields; getInstance and getService read those fields. Spring calls destroy
 * when the context closes, and destroy clears them. Both writes take the same class lock, so the
 * two fields change together.
 */
package com.velvera.ssm.dao.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives code outside Spring the beans of the DAO context. It is itself a bean of that context
 * (systeminfodao.xml), so getInstance() stays null until a context holding it is loaded, and
 * again after that context is closed.
 */
public class ServiceLocator implements ApplicationContextAware, DisposableBean {
    private static ServiceLocator sInstance = null;
    private static ApplicationContext sContext = null;

    public static ServiceLocator getInstance() {
        return sInstance;
    }

    /**
     * The bean of that name; null when no context is loaded.
     */
    public static Object getService(String aName) {
        // Once a context is loaded, an unknown name makes Spring's getBean throw rather than
        // return null.
        return (null == sContext) ? null : sContext.getBean(aName);
    }

    @Override
    public void setApplicationContext(ApplicationContext aContext) throws BeansException {
        synchronized (ServiceLocator.class) {
            sContext = aContext;
            sInstance = this;
        }
    }

    @Override
    public void destroy() {
        synchronized (ServiceLocator.class) {
            // Only the bean that registered last clears the fields, so closing an older context
            // does not erase a newer one's registration.
            if (sInstance == this) {
                sInstance = null;
                sContext = null;
            }
        }
    }
}
