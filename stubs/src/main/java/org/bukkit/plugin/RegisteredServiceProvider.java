// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.plugin;

/** A registered service. */
public class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}
