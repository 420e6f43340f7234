package garteto;

public final class BooleanValue implements Value {
    public final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    @Override // garteto.Value
    public boolean isTruthy() {
        return value;
    }
}
