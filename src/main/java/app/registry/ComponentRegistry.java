/*
 * Discovers Initializer classes listed in a metadata Bundle and creates each one once,
 * dependencies first, caching the created values per class. A single process-wide instance is
 * obtained through getInstance. collectModules gathers the classes, then resolves each through
 * resolveModule. resolveModule recursively creates dependencies and detects cycles through a set
 * of classes still in progress.
 */
package app.registry;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ComponentRegistry {
    public static final Object lock = new Object();
    /**
     * The field is volatile, so a thread taking the fast path without the lock sees a fully
     * constructed registry.
     */
    public static volatile ComponentRegistry instance;

    public final Context appContext;
    public final HashMap instances;
    public final HashSet moduleClasses;

    /**
     * This uses double-checked locking: the lock is taken only while no instance exists, and
     * instance is re-read inside the lock so two threads cannot both construct one.
     */
    public static ComponentRegistry getInstance(Context context) {
        ComponentRegistry local = instance;
        if (local == null) {
            synchronized (lock) {
                local = instance;
                if (local == null) {
                    local = new ComponentRegistry(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * Registers each metadata key whose string value equals the resource string and whose class is
     * an Initializer, then resolves them all. A null bundle registers nothing.
     */
    public final void collectModules(Bundle metaData) {
        String moduleValue = appContext.getString(2131689507);
        if (metaData == null) return;
        try {
            // One pending set is shared by every top-level resolution. Because modules are removed
            // on success, it only ever holds the chain currently being resolved.
            HashSet seen = new HashSet();
            Iterator keys = metaData.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = metaData.getString(key, null);

                if (moduleValue.equals(value)) {
                    // A key with the matching value but no loadable class throws, wrapped in StartupException.
                    Class<?> candidate = Class.forName(key);
                    if (Initializer.class.isAssignableFrom(candidate)) {
                        // moduleClasses is a set, so a class listed more than once is registered
                        // once. HashSet iteration order is unspecified, which makes declared
                        // dependencies the only ordering guarantee.
                        moduleClasses.add(candidate);
                    }
                }
            }

            Iterator modules = moduleClasses.iterator();
            while (modules.hasNext()) {
                Class<?> moduleClass = (Class<?>) modules.next();
                resolveModule(moduleClass, seen);
            }
        } catch (ClassNotFoundException e) {
            throw new StartupException(e);
        }
    }

    /**
     * Returns the cached value when the class was already created. Otherwise it creates the
     * Initializer through its no-argument constructor, resolves its dependencies, calls create
     * with the application context and caches the result. The method is synchronized and recursion
     * re-enters the same monitor. A cycle A→B→A throws IllegalStateException at the second A, and
     * each enclosing level wraps it again in StartupException.
     */
    public final synchronized Object resolveModule(Class<?> moduleClass, HashSet<Class<?>> pending) {
        boolean tracing = androidx.tracing.Trace.isEnabled();
        Object value;
        try {
            if (tracing) {
                androidx.tracing.Trace.beginSection(moduleClass.getSimpleName());
            }
            if (pending.contains(moduleClass)) {
                throw new IllegalStateException("Cannot initialize " + moduleClass.getName() + ". Cycle detected.");
            }
            if (!instances.containsKey(moduleClass)) {
                pending.add(moduleClass);
                try {
                    Initializer module = (Initializer) moduleClass.getDeclaredConstructor().newInstance();
                    List<Class<?>> deps = module.dependencies();
                    if (!deps.isEmpty()) {
                        // Dependencies are created before the module that needs them.
                        Iterator<Class<?>> iter = deps.iterator();
                        while (iter.hasNext()) {
                            Class<?> dep = iter.next();
                            // Already-created dependencies are skipped, so a shared dependency is
                            // created once.
                            if (!instances.containsKey(dep)) {
                                resolveModule(dep, pending);
                            }
                        }
                    }
                    value = module.create(appContext);
                    // Cleared from `pending` only on success. Any Throwable, including a cycle
                    // error from a dependency, is rethrown wrapped in StartupException.
                    pending.remove(moduleClass);
                    instances.put(moduleClass, value);
                } catch (Throwable t) {
                    throw new StartupException(t);
                }
            } else {
                value = instances.get(moduleClass);
            }
        } finally {
            // The trace section is ended in finally, so it also runs when creation throws.
            Trace.endSection();
        }
        return value;
    }

    public ComponentRegistry(Context context) {
        // Only the application context is kept, so no activity context is held by the process-wide
        // instance.
        this.appContext = context.getApplicationContext();
        this.moduleClasses = new HashSet();
        this.instances = new HashMap();
    }
}
