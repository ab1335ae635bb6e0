/* Stand-in of the host platform: calls a service of another app, here the class stub.<cloudId>.<appId>.<serviceName>. */
package kd.bos.servicehelper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Class<?> type;
        try {
            type = Class.forName("stub." + cloudId + "." + appId + "." + serviceName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("service not found " + serviceName, e);
        }
        Method method = null;
        for (Method m : type.getMethods()) {
            if (m.getName().equals(methodName) && fits(m.getParameterTypes(), params)) {
                method = m;
                break;
            }
        }
        if (method == null) {
            throw new RuntimeException("method not found " + serviceName + "." + methodName,
                    new NoSuchMethodException(type.getName() + "." + methodName + " with " + params.length + " parameters"));
        }
        try {
            return method.invoke(type.getDeclaredConstructor().newInstance(), params);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean fits(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object p = params[i];
            Class<?> t = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            if (p == null ? types[i].isPrimitive() : !t.isInstance(p)) {
                return false;
            }
        }
        return true;
    }
}
