/*
 * Static helpers that turn a command name into an Operator and check how many arguments it gets,
 * failing with a readable IllegalArgumentException.
 */
package garteto;

import java.util.List;

public final class OperatorUtils {
    /** The operator of that exact name; any other name is refused. */
    public static Operator fromName(String name) {
        try {
            return Operator.valueOf(name);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unsupported command: " + name);
        }
    }

    /**
     * The count must match exactly, so no argument is optional.
     */
    public static void checkArgumentCount(String name, int count, List<Value> arguments) {
        if (arguments.size() != count) {
            throw new IllegalArgumentException(name + " requires " + count + " argument(s), got " + arguments.size());
        }
    }
}
