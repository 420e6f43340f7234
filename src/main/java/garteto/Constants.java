/*
 * Holds one shared, mutable list that any code may fill or read.
 */
package garteto;

import java.util.ArrayList;
import java.util.List;

public final class Constants {
    public static final List<Object> VALUES = new ArrayList<>();
}
