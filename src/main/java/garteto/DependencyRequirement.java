package garteto;

/**
 * A component's need for every provided instance of a type.
 */
public final class DependencyRequirement {
    public final Class<?> type;

    private DependencyRequirement(Class<?> type) {
        this.type = type;
    }

    public static DependencyRequirement setOf(Class<?> type) {
        return new DependencyRequirement(type);
    }
}
