/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.login.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/** Calls a platform service that the host registered under its name. */
public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String serviceName, Object service) {
        SERVICES.put(serviceName, service);
    }

    public static void unregister(String serviceName) {
        SERVICES.remove(serviceName);
    }

    public static Object invokeBOSService(String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new KDException("service not found: " + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw new KDException(e.getCause(), BosErrorCode.bOS, e.getCause().toString());
                } catch (IllegalAccessException e) {
                    throw new KDException(e.toString());
                }
            }
        }
        throw new KDException("method not found: " + serviceName + "." + methodName);
    }
}
