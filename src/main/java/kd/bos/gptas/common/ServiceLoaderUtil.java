/*
 * Finds the providers of a service type registered under META-INF/services.
 */
package kd.bos.gptas.common;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class ServiceLoaderUtil {

    /**
     * The first provider in registration order.
     */
    public static <T> T getFirstService(Class<T> serviceClass) {
        return ServiceLoader.load(serviceClass).iterator().next();
    }

    public static <T> List<T> loadAllServices(Class<T> serviceClass) {
        List<T> services = new ArrayList<>(16);
        for (T service : ServiceLoader.load(serviceClass)) {
            services.add(service);
        }
        return services;
    }
}
