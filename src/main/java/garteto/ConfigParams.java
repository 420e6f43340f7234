package garteto;

/**
 * The two ints and two longs that ConfigCreator reads from a parcel.
 */
public final class ConfigParams {
    public final int firstInt;
    public final int secondInt;
    public final long firstLong;
    public final long secondLong;

    public ConfigParams(int firstInt, int secondInt, long firstLong, long secondLong) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.firstLong = firstLong;
        this.secondLong = secondLong;
    }
}
