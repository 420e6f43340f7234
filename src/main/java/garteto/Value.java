/*
 * A value that can be tested as true or false.
 */
package garteto;

public interface Value {
    boolean isTruthy();
}
