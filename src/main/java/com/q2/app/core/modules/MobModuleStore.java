package com.q2.app.core.modules;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the one module the app registers for each module type.
 */
public class MobModuleStore {
    private static final MobModuleStore INSTANCE = new MobModuleStore();

    private final Map<ModuleTypes, Object> modules = new EnumMap<>(ModuleTypes.class);

    public static MobModuleStore getInstance() {
        return INSTANCE;
    }

    public synchronized void registerModule(ModuleTypes type, Object module) {
        modules.put(type, module);
    }

    /**
     * Null when no module of that class is registered for the type.
     */
    public synchronized <T> T getModuleByType(Class<T> moduleClass, ModuleTypes type) {
        Object module = modules.get(type);
        return moduleClass.isInstance(module) ? moduleClass.cast(module) : null;
    }
}
