package garteto;

import java.util.Set;

public interface ComponentContainer {
    /** Every instance of the given type that the container provides. */
    <T> Set<T> setOf(Class<T> type);
}
