/*
 * Holds fifteen public static int resource id values that any code can read or reassign at
 * runtime.
 */
package garteto;

/**
 * Since the fields are not final, they are not compile-time constants and cannot serve as switch
 * case labels.
 */
public final class ResourceIds {

    // members
    public static int resourceId1 = 0x7f060009;
    public static int resourceId2 = 0x7f06000a;
    public static int resourceId3 = 0x7f060016;
    public static int resourceId4 = 0x7f060017;
    public static int resourceId5 = 0x7f060029;
    public static int resourceId6 = 0x7f06002a;
    public static int resourceId7 = 0x7f060036;
    public static int resourceId8 = 0x7f060037;
    public static int resourceId9 = 0x7f06003b;
    public static int resourceId10 = 0x7f06003c;
    public static int resourceId11 = 0x7f06003d;
    public static int resourceId12 = 0x7f0601a0;
    public static int resourceId13 = 0x7f0601a1;
    public static int resourceId14 = 0x7f0601a3;
    public static int resourceId15 = 0x7f0601a4;
}
