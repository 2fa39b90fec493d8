package com.velnoren.utils.bean;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Reads a dotted property path ("a.b.c") from nested maps and bean getters.
 */
public class ObjectIntrospector {

    /** Null when any step of the path is missing. */
    public Object get(Object bean, String dottedProperty) {
        Object current = bean;
        // split takes a regex, so the dot is escaped; "owner.address.city" gives three steps.
        for (String name : dottedProperty.split("\\.")) {
            // A null at any step, a missing map key included, makes the whole path null.
            if (current == null) {
                return null;
            }
            // Maps are read by key before any getter is tried, so one path can mix maps and beans.
            current = current instanceof Map ? ((Map<?, ?>) current).get(name) : getProperty(current, name);
        }
        return current;
    }

    private Object getProperty(Object bean, String name) {
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass());
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                if (pd.getName().equals(name) && pd.getReadMethod() != null) {
                    return pd.getReadMethod().invoke(bean);
                }
            }
            // No readable property of that name gives null, not an error.
            return null;
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException ex) {
            // A getter that throws, or failed introspection, surfaces as IllegalArgumentException
            // with the cause kept.
            throw new IllegalArgumentException("Cannot read property " + name + " of " + bean.getClass(), ex);
        }
    }
}
