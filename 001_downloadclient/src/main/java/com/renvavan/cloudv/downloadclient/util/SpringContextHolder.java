/*
 * Spring hands the application context to this component, which stores it in a static field so
 * that plain static calls can fetch beans and resolve property placeholders. Until the context is
 * set, the getters log an error and return null, or "" for properties.
 */
package com.renvavan.cloudv.downloadclient.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.XmlWebApplicationContext;

@Component
public class SpringContextHolder implements
    ApplicationContextAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpringContextHolder.class);

    private static final String PROPERTY_START = "${";

    private static final String PROPERTY_END = "}";

    private static ApplicationContext context = null;

    @Override
    public synchronized void setApplicationContext(ApplicationContext context) {
        // Only the first context is kept; later calls leave it unchanged.
        if (null == SpringContextHolder.context) {
            SpringContextHolder.context = context;
        }
    }

    public static synchronized ApplicationContext getApplicationContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        if (context == null) {
            LOGGER.error("error: context name is null!");
            return null;
        }
        // The unchecked cast fails only where the caller assigns the result to an incompatible
        // type.
        return (T) context.getBean(name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<? extends Object> clazz) {
        if (context == null) {
            LOGGER.error("error: context is null!");
            return null;
        }
        return (T) context.getBean(clazz);
    }


    /**
     * 根据property名字获取相对应的值
     */
    public static String getPropertyByName(String name) {
        if (null == context) {
            LOGGER.error("error: context is null!");
            return "";
        }

        AbstractApplicationContext appContext = null;

        if (context instanceof ClassPathXmlApplicationContext) {
            appContext = (ClassPathXmlApplicationContext) context;
        } else if (context instanceof GenericApplicationContext) {
            appContext = (GenericApplicationContext) context;
        } else {
            // Any other context type fails this cast with ClassCastException, which the
            // two-argument overload catches.
            appContext = (XmlWebApplicationContext) context;
        }
        if (null == name) {
            return null;
        }
        name = name.trim();
        // Wraps the name unless it already starts with "${" or ends with "}": "a.b" becomes
        // "${a.b}", while "${a.b}" passes as is. The bean factory then resolves the placeholder
        // through its embedded value resolvers.
        if (!name.startsWith(PROPERTY_START) && !name.endsWith(PROPERTY_END)) {
            name = PROPERTY_START + name + PROPERTY_END;
        }
        return appContext.getBeanFactory()
            .resolveEmbeddedValue(name);
    }


    public static String getPropertyByName(String name, String defaultValue) {
        String result = null;
        try {
            // Exceptions from resolution are swallowed, and only a null result falls back to the
            // default; the "" returned when no context is set is kept.
            result = getPropertyByName(name);

        } catch (Exception e) {
            LOGGER.info("not found propertyName:{}, use defalutValue:{}", name, defaultValue);
        }

        if (result == null) {
            result = defaultValue;
        }

        return result;
    }

}
