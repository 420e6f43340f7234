/*
 * Holds a single process-wide set of Dependency entries, reached through getInstance(). The set
 * keeps insertion order, drops duplicates by equals, and is handed out as is, so callers add to it
 * in place.
 */
package garteto;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The dependencies registered for the whole process.
 */
public class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();

    public final Set<Dependency> dependencies = new LinkedHashSet<>();

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }
}
