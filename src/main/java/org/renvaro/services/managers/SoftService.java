package org.renvaro.services.managers;

import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.renvaro.services.Service;
import org.renvaro.services.ServiceMythicMobs;

/**
 * The optional services that are set up the first time they are used, each available while its
 * plug-in is enabled.
 */
public enum SoftService {
    // A lambda, not a constructor reference: the service class (and the other plug-in's API) is
    // only loaded once the service is first used.
    MYTHIC_MOBS("MythicMobs", () -> new ServiceMythicMobs());

    private final String pluginName;
    private final Supplier<Service> factory;
    private Service service;

    SoftService(String pluginName, Supplier<Service> factory) {
        this.pluginName = pluginName;
        this.factory = factory;
    }

    public boolean isAvailable() {
        return Bukkit.getPluginManager().isPluginEnabled(pluginName);
    }

    /**
     * The service, enabled on first use.
     *
     * @throws IllegalStateException when its plug-in is not enabled.
     */
    public synchronized Service getService() {
        if (!isAvailable()) throw new IllegalStateException(pluginName + " is not enabled");
        if (service == null) {
            Service created = factory.get();
            created.enable();
            service = created;
        }
        return service;
    }
}
