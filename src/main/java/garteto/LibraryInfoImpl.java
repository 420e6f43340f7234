/*
 * Builds a text label of library dependencies. The constructor formats the injected Dependency set
 * once. getDescription appends, on each call, whatever the shared ComponentRegistry holds at that
 * moment. create() registers the component so the container supplies the Dependency set through
 * newInstance.
 */
package garteto;

import java.util.Iterator;
import java.util.Set;

public class LibraryInfoImpl implements LibraryInfo {

    /**
     * Formatted once in the constructor, so later changes to the injected set are not reflected.
     */
    public final String dependencyList;
    public final ComponentRegistry registry;

    public LibraryInfoImpl(Set<Dependency> dependencies, ComponentRegistry registry) {
        this.dependencyList = describe(dependencies);
        this.registry = registry;
    }

    /**
     * The set-of-Dependency requirement lets the container hand container.setOf(Dependency.class)
     * to newInstance.
     */
    public static ComponentBuilder<LibraryInfo> create() {
        return ComponentBuilder.builder(LibraryInfo.class)
                .add(DependencyRequirement.setOf(Dependency.class))
                .factory(container -> newInstance(container))
                .build();
    }

    public static LibraryInfo newInstance(ComponentContainer container) {
        return new LibraryInfoImpl(container.setOf(Dependency.class), ComponentRegistry.getInstance());
    }

    /**
     * Joins entries as name/version with single spaces between them and no trailing space. An
     * empty set gives an empty string.
     */
    public static String describe(Set<Dependency> dependencies) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Dependency> iterator = dependencies.iterator(); iterator.hasNext(); ) {
            Dependency dependency = iterator.next();
            builder.append(dependency.getLibraryName());
            builder.append('/');
            builder.append(dependency.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getDescription() {
        // With injected {a/1, b/2} and registry {c/3} the result is "a/1 b/2 c/3". An empty
        // registry gives just "a/1 b/2". An empty injected set with a non-empty registry gives a
        // leading space.
        if (registry.getDependencies().isEmpty()) {
            return dependencyList;
        }
        return dependencyList + ' ' + describe(registry.getDependencies());
    }
}
