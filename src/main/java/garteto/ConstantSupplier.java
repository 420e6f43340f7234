/*
 * Shared singleton whose get() returns ProcessInfo.getValue() cast to int and boxed as an Integer.
 */
package garteto;

import java.util.List;
import java.util.function.Supplier;

public final class ConstantSupplier implements Supplier {

    public static final Supplier INSTANCE = new ConstantSupplier();

    @Override
    public final Object get() {
        List list = Constants.VALUES;
        return (int) ProcessInfo.getValue();
    }
}
