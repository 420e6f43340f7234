/*
 * A single-method interface that turns one Value into another, so a lambda can implement it.
 */
package garteto;

public interface Evaluator {
    Value evaluate(Value value);
}
