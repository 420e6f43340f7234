/*
 * Evaluates AND, OR and NOT, registering these three operators in the constructor. Arguments
 * arrive unevaluated and are evaluated here. This lets AND and OR short-circuit and return one
 * operand's own value rather than a new boolean.
 */
package garteto;

import java.util.List;

public final class LogicalOperators extends BaseOperatorFunction {
    public LogicalOperators() {
        supportedOperators.add(Operator.AND);
        supportedOperators.add(Operator.NOT);
        supportedOperators.add(Operator.OR);
    }

    @Override
    public final Value evaluate(String name, Evaluator evaluator, List<Value> arguments) {
        Operator operator = OperatorUtils.fromName(name);
        int ordinal = operator.ordinal();
        // Dispatch is by ordinal. Any other operator name goes to the base class's unsupported().
        if (ordinal != Operator.AND.ordinal()) {
            if (ordinal == Operator.NOT.ordinal()) {
                OperatorUtils.checkArgumentCount(Operator.NOT.name(), 1, arguments);
                // Only NOT builds a fresh BooleanValue, the inverse of its single argument's
                // truthiness.
                return new BooleanValue(!evaluator.evaluate(arguments.get(0)).isTruthy());
            } else if (ordinal != Operator.OR.ordinal()) {
                return super.unsupported(name);
            } else {
                OperatorUtils.checkArgumentCount(Operator.OR.name(), 2, arguments);
                Value first = evaluator.evaluate(arguments.get(0));
                // A truthy first operand is returned as is and the second argument is never
                // evaluated. Otherwise the second's value is the result.
                if (first.isTruthy()) {
                    return first;
                }
                return evaluator.evaluate(arguments.get(1));
            }
        } else {
            OperatorUtils.checkArgumentCount(Operator.AND.name(), 2, arguments);
            Value first = evaluator.evaluate(arguments.get(0));
            // The mirror of OR: a falsy first operand is returned unchanged without evaluating the
            // second.
            if (!first.isTruthy()) {
                return first;
            }
            return evaluator.evaluate(arguments.get(1));
        }
    }
}
