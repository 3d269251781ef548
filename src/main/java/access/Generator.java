package access;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reads the value of a bean through its any-getter method.
 */
public class Generator {
    private final Method method;

    public Generator(Method method) {
        this.method = method;
    }

    public String getName() {
        return method.getName();
    }

    /**
     * Makes the method callable: always when it or its class is not public, and for public ones
     * only when forced.
     */
    public void fixAccess(boolean force) {
        if (force || !Modifier.isPublic(method.getModifiers())
                || !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
    }

    public Object getValue(Object bean) {
        try {
            return method.invoke(bean);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to call " + getName() + "()", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Failed to call " + getName() + "()", e);
        }
    }
}
