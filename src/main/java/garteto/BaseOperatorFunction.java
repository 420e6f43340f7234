/*
 * Base class for evaluators that register their operators in supportedOperators and evaluate them
 * by name.
 */
package garteto;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates the operators it lists in supportedOperators.
 */
public abstract class BaseOperatorFunction {
    public final List<Operator> supportedOperators = new ArrayList<>();

    public abstract Value evaluate(String name, Evaluator evaluator, List<Value> arguments);

    /**
     * Always throws, so evaluate can return it for a name it does not handle.
     */
    public Value unsupported(String name) {
        throw new IllegalArgumentException("Command not supported: " + name);
    }
}
