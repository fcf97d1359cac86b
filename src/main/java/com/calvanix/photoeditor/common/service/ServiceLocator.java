package com.calvanix.photoeditor.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide registry of services by type. The application registers the defaults at start; until
 * then, and for a type never registered, lookups return null.
 */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any service registered earlier under the same type.
     */
    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public <T> T get(Class<T> type) {
        return getService(type);
    }
}
