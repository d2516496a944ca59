// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Services that plug-ins offer one another, by type. */
public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        services.put(service, new RegisteredServiceProvider<>(provider));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }
}
