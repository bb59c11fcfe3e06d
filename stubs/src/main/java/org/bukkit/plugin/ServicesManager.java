// Stands in for org.bukkit.plugin.ServicesManager: services that plug-ins offer each other (implemented by standin.StandInServicesManager).
package org.bukkit.plugin;

import java.util.Collection;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service);

    <T> T load(Class<T> service);

    <T> boolean isProvidedFor(Class<T> service);
}
