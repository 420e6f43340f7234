/*
 * Declares an empty final class that cannot be subclassed and carries no state.
 */
package garteto;

public final class UtilityHolder {
}
