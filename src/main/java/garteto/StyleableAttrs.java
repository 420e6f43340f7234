/*
 * Two kinds of public static, non-final data: small int fields named attr with a letter and an
 * optional digit suffix, and int arrays named styleable. Every value is a literal and none is
 * computed from another, so editing one field never changes another. Because nothing is final, any
 * code can reassign a field or overwrite an array element, and every reader sees the change. Each
 * array keeps its values in strictly ascending order with no repeats inside it; several arrays
 * repeat values found in others, and two hold identical contents.
 */
package garteto;

/**
 * Being final, the class cannot be subclassed, but its static fields and array elements stay
 * writable by any code in any package, since all are public.
 */
public final class StyleableAttrs {

    // members
    public static int attrA = 0x02;
    /**
     * attrA0 and attrB0 are 0 and 1, then attrC0 jumps to 0x56 and attrD0 through attrN0 rise by
     * one from 0x74 to 0x7e; each is its own literal, so none follows another automatically.
     */
    public static int attrA0 = 0;
    /**
     * attrA1 through attrF1 run 0 to 5, and attrH1 through attrZ1 restart at 0 and climb by one to
     * 0x12; 0x00 here equals the plain 0 used elsewhere.
     */
    public static int attrA1 = 0x00;
    /**
     * attrA2 to attrH2 step by one from 9 (0x09) to 16 (0x10), while attrA3 to attrF3 step from 24
     * (0x18) to 29 (0x1d).
     */
    public static int attrA2 = 0x09;
    public static int attrA3 = 0x18;
    public static int attrB = 0x03;
    public static int attrB0 = 0x01;
    public static int attrB1 = 0x01;
    public static int attrB2 = 0x0a;
    public static int attrB3 = 0x19;
    public static int attrC = 0x04;
    public static int attrC0 = 0x56;
    public static int attrC1 = 0x02;
    public static int attrC2 = 0x0b;
    public static int attrC3 = 0x1a;
    public static int attrD = 0x05;
    public static int attrD0 = 0x74;
    public static int attrD1 = 0x03;
    public static int attrD2 = 0x0c;
    public static int attrD3 = 0x1b;
    public static int attrE0 = 0x75;
    public static int attrE1 = 0x04;
    public static int attrE2 = 0x0d;
    public static int attrE3 = 0x1c;
    public static int attrF0 = 0x76;
    public static int attrF1 = 0x05;
    public static int attrF2 = 0x0e;
    public static int attrF3 = 0x1d;
    /**
     * The unsuffixed fields attrG through attrN count 0 to 7, after attrA through attrD held 2 to
     * 5, so one value appears under several names, such as 2 for both attrA and attrI.
     */
    public static int attrG = 0;
    public static int attrG0 = 0x77;
    public static int attrG2 = 0x0f;
    public static int attrH = 0x01;
    public static int attrH0 = 0x78;
    public static int attrH1 = 0;
    public static int attrH2 = 0x10;
    public static int attrH3 = 0;
    public static int attrI = 0x02;
    public static int attrI0 = 0x79;
    public static int attrI1 = 0x01;
    public static int attrI3 = 0x04;
    public static int attrJ = 0x03;
    public static int attrJ0 = 0x7a;
    public static int attrJ1 = 0x02;
    /**
     * attrJ2 through attrN2 run 0 to 4; later, attrS2 to attrV2 run 0 to 3 and attrW2 to attrZ2
     * run 0x0a to 0x0d.
     */
    public static int attrJ2 = 0;
    public static int attrK = 0x04;
    public static int attrK0 = 0x7b;
    public static int attrK1 = 0x03;
    public static int attrK2 = 0x01;
    /**
     * attrK3, attrL3 and attrM3 hold 0, 1 and 2, and attrO3, attrP3 and attrQ3 repeat the same
     * three values.
     */
    public static int attrK3 = 0;
    public static int attrL = 0x05;
    public static int attrL0 = 0x7c;
    public static int attrL1 = 0x04;
    public static int attrL2 = 0x02;
    public static int attrL3 = 0x01;
    public static int attrM = 0x06;
    public static int attrM0 = 0x7d;
    public static int attrM1 = 0x05;
    public static int attrM2 = 0x03;
    public static int attrM3 = 0x02;
    public static int attrN = 0x07;
    public static int attrN0 = 0x7e;
    public static int attrN1 = 0x06;
    public static int attrN2 = 0x04;
    public static int attrO1 = 0x07;
    public static int attrO3 = 0;
    public static int attrP0 = 0;
    public static int attrP1 = 0x08;
    public static int attrP3 = 0x01;
    public static int attrQ1 = 0x09;
    public static int attrQ3 = 0x02;
    public static int attrR1 = 0x0a;
    /**
     * For the letters S to Z, the unsuffixed, 0 and 2 series restart at 0 or 1 rather than
     * continuing earlier counts: attrS is 1, attrS0 is 0 and attrS2 is 0.
     */
    public static int attrS = 0x01;
    public static int attrS0 = 0;
    public static int attrS1 = 0x0b;
    public static int attrS2 = 0;
    public static int attrT = 0x02;
    public static int attrT0 = 0x01;
    public static int attrT1 = 0x0c;
    public static int attrT2 = 0x01;
    public static int attrU = 0x03;
    public static int attrU0 = 0x02;
    public static int attrU1 = 0x0d;
    public static int attrU2 = 0x02;
    public static int attrV0 = 0x03;
    public static int attrV1 = 0x0e;
    public static int attrV2 = 0x03;
    public static int attrW = 0;
    public static int attrW1 = 0x0f;
    public static int attrW2 = 0x0a;
    public static int attrX = 0x01;
    public static int attrX0 = 0;
    public static int attrX1 = 0x10;
    public static int attrX2 = 0x0b;
    public static int attrY = 0x02;
    public static int attrY0 = 0x01;
    public static int attrY1 = 0x11;
    public static int attrY2 = 0x0c;
    public static int attrZ = 0x03;
    public static int attrZ0 = 0x02;
    public static int attrZ1 = 0x12;
    public static int attrZ2 = 0x0d;
    /**
     * attrLowa1 starts at 3 and attrLowa2 at 0x13, continuing by one to attrLowe1 at 7 and
     * attrLowd2 at 0x16.
     */
    public static int attrLowa1 = 0x03;
    public static int attrLowa2 = 0x13;
    public static int attrLowa3 = 0x0e;
    public static int attrLowb = 0;
    /**
     * attrLowb0 through attrLowh0 run 0 to 6; attrLowj0 restarts at 1 and climbs to attrLoww0 at
     * 0x0e, then attrLowx0 and attrLowy0 skip to 0x11 and 0x12.
     */
    public static int attrLowb0 = 0;
    public static int attrLowb1 = 0x04;
    public static int attrLowb2 = 0x14;
    public static int attrLowb3 = 0x0f;
    public static int attrLowc = 0x01;
    public static int attrLowc0 = 0x01;
    public static int attrLowc1 = 0x05;
    public static int attrLowc2 = 0x15;
    public static int attrLowd = 0x02;
    public static int attrLowd0 = 0x02;
    public static int attrLowd1 = 0x06;
    public static int attrLowd2 = 0x16;
    /**
     * attrLowd3 is 0 and attrLowe3 is 2, skipping 1; from attrLowf3 on, the 3 series climbs by one
     * to 0x17 at attrLowz3.
     */
    public static int attrLowd3 = 0;
    public static int attrLowe = 0x03;
    public static int attrLowe0 = 0x03;
    public static int attrLowe1 = 0x07;
    public static int attrLowe3 = 0x02;
    /**
     * After attrLowb through attrLowe count 0 to 3, the unsuffixed lowercase series rises with
     * gaps from 7 here to 0x1c at attrLows, then attrLowu, attrLoww and attrLowz drop back to 0.
     */
    public static int attrLowf = 0x07;
    public static int attrLowf0 = 0x04;
    public static int attrLowf2 = 0x01;
    public static int attrLowf3 = 0x03;
    public static int attrLowg = 0x09;
    public static int attrLowg0 = 0x05;
    public static int attrLowg2 = 0x05;
    public static int attrLowg3 = 0x04;
    public static int attrLowh = 0x0a;
    public static int attrLowh0 = 0x06;
    public static int attrLowh2 = 0x07;
    public static int attrLowh3 = 0x05;
    public static int attrLowi = 0x0c;
    public static int attrLowi2 = 0x08;
    public static int attrLowi3 = 0x06;
    public static int attrLowj = 0x0d;
    public static int attrLowj0 = 0x01;
    public static int attrLowj3 = 0x07;
    public static int attrLowk = 0x0e;
    public static int attrLowk0 = 0x02;
    public static int attrLowk2 = 0;
    public static int attrLowk3 = 0x08;
    public static int attrLowl = 0x0f;
    public static int attrLowl0 = 0x03;
    public static int attrLowl2 = 0x02;
    public static int attrLowl3 = 0x09;
    public static int attrLowm = 0x11;
    public static int attrLowm0 = 0x04;
    /**
     * attrLowm1 through attrLowu1 count 0 to 8, and attrLowx1 and attrLowy1 start again at 0 and
     * 1.
     */
    public static int attrLowm1 = 0;
    public static int attrLowm3 = 0x0a;
    public static int attrLown = 0x14;
    public static int attrLown0 = 0x05;
    public static int attrLown1 = 0x01;
    public static int attrLown3 = 0x0b;
    public static int attrLowo = 0x16;
    public static int attrLowo0 = 0x06;
    public static int attrLowo1 = 0x02;
    /**
     * attrLowo2 and attrLowp2 hold 0 and 1, and attrLowr2 through attrLowz2 again count up from 0
     * to 8.
     */
    public static int attrLowo2 = 0;
    public static int attrLowo3 = 0x0c;
    public static int attrLowp = 0x19;
    public static int attrLowp0 = 0x07;
    public static int attrLowp1 = 0x03;
    public static int attrLowp2 = 0x01;
    public static int attrLowp3 = 0x0d;
    public static int attrLowq = 0x1a;
    public static int attrLowq0 = 0x08;
    public static int attrLowq1 = 0x04;
    public static int attrLowq3 = 0x0e;
    public static int attrLowr = 0x1b;
    public static int attrLowr0 = 0x09;
    public static int attrLowr1 = 0x05;
    public static int attrLowr2 = 0;
    public static int attrLowr3 = 0x0f;
    public static int attrLows = 0x1c;
    public static int attrLows0 = 0x0a;
    public static int attrLows1 = 0x06;
    public static int attrLows2 = 0x01;
    public static int attrLows3 = 0x10;
    public static int attrLowt0 = 0x0b;
    public static int attrLowt1 = 0x07;
    public static int attrLowt2 = 0x02;
    public static int attrLowt3 = 0x11;
    public static int attrLowu = 0;
    public static int attrLowu0 = 0x0c;
    public static int attrLowu1 = 0x08;
    public static int attrLowu2 = 0x03;
    public static int attrLowu3 = 0x12;
    public static int attrLowv0 = 0x0d;
    public static int attrLowv2 = 0x04;
    public static int attrLowv3 = 0x13;
    public static int attrLoww = 0;
    public static int attrLoww0 = 0x0e;
    public static int attrLoww2 = 0x05;
    public static int attrLoww3 = 0x14;
    public static int attrLowx0 = 0x11;
    public static int attrLowx1 = 0;
    public static int attrLowx2 = 0x06;
    public static int attrLowx3 = 0x15;
    public static int attrLowy0 = 0x12;
    public static int attrLowy1 = 0x01;
    public static int attrLowy2 = 0x07;
    public static int attrLowy3 = 0x16;
    public static int attrLowz = 0;
    public static int attrLowz2 = 0x08;
    public static int attrLowz3 = 0x17;
    /**
     * 29 values, strictly ascending; five of them reappear in styleableY and several more in
     * styleableC3, but each array is its own object.
     */
    public static int[] styleableLowa = new int[] { 2130903101, 2130903108, 2130903109, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903337, 2130903353, 2130903354, 2130903383, 2130903467, 2130903474, 2130903480, 2130903481, 2130903484, 2130903497, 2130903516, 2130903630, 2130903696, 2130903739, 2130903746, 2130903747, 2130903838, 2130903841, 2130903931, 2130903941 };
    /**
     * This single value also opens styleableLowv1.
     */
    public static int[] styleableT = new int[] { 16842931 };
    public static int[] styleableV = new int[] { 16843071 };
    /**
     * An empty array: its length is 0, so reading any index throws ArrayIndexOutOfBoundsException.
     */
    public static int[] styleableX = new int[] {  };
    /**
     * All but 2130903223 of these six values also appear in styleableLowa.
     */
    public static int[] styleableY = new int[] { 2130903101, 2130903108, 2130903223, 2130903467, 2130903841, 2130903941 };
    public static int[] styleableE = new int[] { 2130903402, 2130903504 };
    public static int[] styleableF = new int[] { 16842994, 2130903155, 2130903156, 2130903618, 2130903619, 2130903692, 2130903789, 2130903791 };
    /**
     * Same six values, in the same order, as styleableO2 further down; they are distinct arrays,
     * so writing an element of one leaves the other unchanged.
     */
    public static int[] styleableO = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * 16843161 here is also the first value of styleableQ and the only value of styleableP2.
     */
    public static int[] styleableP = new int[] { 16842960, 16843161 };
    public static int[] styleableQ = new int[] { 16843161, 16843849, 16843850, 16843851 };
    public static int[] styleableR = new int[] { 16843033, 2130903804, 2130903929, 2130903930 };
    /**
     * Its first value, 16843074, also sits third in styleableQ2.
     */
    public static int[] styleableV2 = new int[] { 16843074, 2130903925, 2130903926, 2130903927 };
    public static int[] styleableLowa0 = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    /**
     * Starts with the same value as styleableLowa0, and its entries 2130903448, 2130903457,
     * 2130903881 and 2130903909 are also the last four of styleableR2.
     */
    public static int[] styleableLowi0 = new int[] { 16842804, 2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 2130903362, 2130903363, 2130903364, 2130903365, 2130903367, 2130903368, 2130903369, 2130903370, 2130903426, 2130903448, 2130903457, 2130903538, 2130903611, 2130903881, 2130903909 };
    /**
     * The longest array here; its values keep the same strict ascending order, so an inserted
     * value must go at its sorted place to preserve that.
     */
    public static int[] styleableLowz0 = new int[] { 16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903076, 2130903077, 2130903078, 2130903079, 2130903080, 2130903094, 2130903131, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903158, 2130903159, 2130903178, 2130903187, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903244, 2130903245, 2130903252, 2130903277, 2130903350, 2130903351, 2130903352, 2130903355, 2130903357, 2130903372, 2130903373, 2130903380, 2130903381, 2130903382, 2130903480, 2130903495, 2130903614, 2130903615, 2130903616, 2130903617, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903717, 2130903718, 2130903719, 2130903738, 2130903740, 2130903750, 2130903752, 2130903753, 2130903754, 2130903771, 2130903772, 2130903773, 2130903774, 2130903801, 2130903802, 2130903848, 2130903892, 2130903894, 2130903895, 2130903896, 2130903898, 2130903899, 2130903900, 2130903901, 2130903904, 2130903905, 2130903943, 2130903944, 2130903945, 2130903946, 2130903983, 2130903992, 2130903993, 2130903994, 2130903995, 2130903996, 2130903997, 2130903998, 2130903999, 2130904000, 2130904001 };
    public static int[] styleableLowO0 = new int[] { 2130903081 };
    /**
     * Its first value is also the first of styleableLowk1.
     */
    public static int[] styleableLowQ0 = new int[] { 16843173, 16843551, 2130903082 };
    public static int[] styleableLowR0 = new int[] { 16843015, 2130903153, 2130903160, 2130903161 };
    public static int[] styleableLowW0 = new int[] { 2130903091, 2130903092, 2130903115, 2130903230, 2130903366, 2130903461, 2130903800, 2130903913 };
    public static int[] styleableLowf1 = new int[] { 2130903449, 2130903450, 2130903451, 2130903452, 2130903453, 2130903454, 2130903455 };
    public static int[] styleableLowg1 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903447, 2130903456, 2130903457, 2130903458, 2130903969 };
    /**
     * styleableLowi1 below holds the same first and last values without the middle one.
     */
    public static int[] styleableLowh1 = new int[] { 16842755, 16842960, 16842961 };
    public static int[] styleableLowi1 = new int[] { 16842755, 16842961 };
    public static int[] styleableLowj1 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static int[] styleableLowk1 = new int[] { 16843173, 16844052 };
    public static int[] styleableLowl1 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130903354, 2130903356, 2130903670, 2130903785 };
    public static int[] styleableLowv1 = new int[] { 16842931, 16842996, 16842997, 16843137 };
    public static int[] styleableLoww1 = new int[] { 16843436, 16843437 };
    /**
     * Five of these six values also appear in styleableG1; 16843232 does not.
     */
    public static int[] styleableLowz1 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public static int[] styleableG1 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903073, 2130903075, 2130903083, 2130903261, 2130903490, 2130903491, 2130903701, 2130903783, 2130903948 };
    public static int[] styleableLowe2 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903744, 2130903836 };
    /**
     * Its first value, 16843126, is also the second entry of styleableI2.
     */
    public static int[] styleableLowj2 = new int[] { 16843126, 16843465, 2130903708 };
    public static int[] styleableLowm2 = new int[] { 2130903825 };
    public static int[] styleableLown2 = new int[] { 2130903710, 2130903716 };
    public static int[] styleableLowq2 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130903216, 2130903253, 2130903345, 2130903463, 2130903492, 2130903543, 2130903748, 2130903749, 2130903769, 2130903770, 2130903837, 2130903845, 2130903985 };
    public static int[] styleableI2 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130903739 };
    public static int[] styleableO2 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * One-element array; its value also occurs in styleableP and styleableQ.
     */
    public static int[] styleableP2 = new int[] { 16843161 };
    public static int[] styleableQ2 = new int[] { 16843044, 16843045, 16843074, 2130903788, 2130903803, 2130903846, 2130903847, 2130903849, 2130903919, 2130903920, 2130903921, 2130903952, 2130903959, 2130903960 };
    public static int[] styleableR2 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903448, 2130903457, 2130903881, 2130903909 };
    /**
     * 30 values; it shares its first value with styleableLowl1 and the run 2130903262 to
     * 2130903267 with styleableLowa.
     */
    public static int[] styleableC3 = new int[] { 16842927, 16843072, 2130903154, 2130903224, 2130903225, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903630, 2130903631, 2130903663, 2130903671, 2130903693, 2130903694, 2130903739, 2130903838, 2130903839, 2130903840, 2130903931, 2130903933, 2130903934, 2130903935, 2130903936, 2130903937, 2130903938, 2130903939, 2130903940 };
    public static int[] styleableG3 = new int[] { 16842752, 16842970, 2130903712, 2130903715, 2130903911 };
    public static int[] styleableJ3 = new int[] { 16842964, 2130903110, 2130903111 };
    /**
     * Shares 16842994 with styleableF, the only value the two have in common.
     */
    public static int[] styleableN3 = new int[] { 16842960, 16842994, 16842995 };
}
