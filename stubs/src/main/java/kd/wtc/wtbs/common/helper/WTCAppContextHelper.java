/* Replacement for the WTC base services' bean lookup: one shared instance per class, from its static getInstance() or its no-arg constructor. */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class WTCAppContextHelper {

    private static final Map<Class<?>, Object> BEANS = new HashMap<>();

    private WTCAppContextHelper() {
    }

    public static synchronized <T> T getBean(Class<T> beanClass) {
        Object bean = BEANS.get(beanClass);
        if (bean == null) {
            bean = create(beanClass);
            BEANS.put(beanClass, bean);
        }
        return beanClass.cast(bean);
    }

    private static Object create(Class<?> beanClass) {
        try {
            for (Method method : beanClass.getMethods()) {
                if ("getInstance".equals(method.getName()) && method.getParameterCount() == 0 && Modifier.isStatic(method.getModifiers())) {
                    return method.invoke(null);
                }
            }
            Constructor<?> constructor = beanClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create bean " + beanClass.getName(), e);
        }
    }
}
