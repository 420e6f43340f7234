/*
 * Describes a component by the type it provides, the requirements it declares and a factory that
 * makes it from a ComponentContainer. Builder collects requirements and a factory through chained
 * calls, and build() gathers them into one ComponentBuilder. build() passes the Builder's own list
 * on without copying it, so adding to the Builder after build() also changes the built component's
 * requirements.
 */
package garteto;

import java.util.ArrayList;
import java.util.List;

/**
 * A component: the type it provides, what it requires, and the factory that makes it.
 */
public final class ComponentBuilder<T> {
    public final Class<T> type;
    public final List<DependencyRequirement> requirements;
    public final Factory<T> factory;

    private ComponentBuilder(Class<T> type, List<DependencyRequirement> requirements, Factory<T> factory) {
        this.type = type;
        this.requirements = requirements;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public interface Factory<T> {
        T create(ComponentContainer container);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<DependencyRequirement> requirements = new ArrayList<>();
        private Factory<T> factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        /**
         * Requirements keep their call order, and one added twice is listed twice.
         */
        public Builder<T> add(DependencyRequirement requirement) {
            requirements.add(requirement);
            return this;
        }

        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public ComponentBuilder<T> build() {
            return new ComponentBuilder<>(type, requirements, factory);
        }
    }
}
