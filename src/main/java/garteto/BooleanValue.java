/*
 * A Value holding one boolean, which is also its truthiness.
 */
package garteto;

public final class BooleanValue implements Value {
    public final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    public boolean isTruthy() {
        return value;
    }
}
