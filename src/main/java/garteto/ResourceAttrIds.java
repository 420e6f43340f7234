/*
 * Holds int arrays of attribute ids and int positions into them, all as public static fields with
 * no methods. An Index field is read as an offset into the array that shares its name stem, so
 * attrsAndroid0034Of42[attrsAndroid0034Of42Index24] yields 2130903207. Nothing in the class checks
 * that pairing; the name is the only link. No field is final, so a write from anywhere changes
 * what every later reader of that field sees. Arrays with equal contents are still distinct
 * objects, so changing an element in one leaves the other unchanged.
 */
package garteto;

/**
 * Sets of styled attribute ids and positions of single attributes within those sets.
 * A set is named after its first id (app or android range), with its length and a further id
 * where needed to tell sets apart; each Index field is a position within the set of the same name.
 */
public final class ResourceAttrIds {
    /**
     * Position 24 of the 42-entry attrsAndroid0034Of42. Counting from 0, entries 0 to 6 are the
     * seven values near 16.8 million and entry 7 is 2130903181, so entry 24 is 2130903207. Any
     * value of 42 or more would throw ArrayIndexOutOfBoundsException when used on that array.
     */
    public static int attrsAndroid0034Of42Index24 = 24;
    /**
     * Offset into attrsAndroid020D, which has 10 entries, so valid positions run 0 to 9. Position
     * 1 picks 2130903340, the first entry after the single small value 16843277 at position 0.
     */
    public static int attrsAndroid020DIndex1 = 1;
    public static int attrsAndroid00D4Of23Index2 = 2;
    public static int attrsAndroid011FIndex3 = 3;
    public static int attrsAndroid0095Index12 = 12;
    public static int attrsAndroid000EOf63Index47 = 47;
    public static int attrsAndroid0034Of42Index25 = 25;
    /**
     * Offset into the two-entry attrsApp01E5. Position 0 picks 2130903525, and the sibling Index1
     * picks 2130903612; no other position is in range.
     */
    public static int attrsApp01E5Index0 = 0;
    public static int attrsAndroid020DIndex2 = 2;
    public static int attrsAndroid00D4Of23Index3 = 3;
    public static int attrsAndroid011FIndex4 = 4;
    public static int attrsAndroid0095Index14 = 14;
    public static int attrsAndroid000EOf63Index48 = 48;
    public static int attrsAndroid0034Of42Index26 = 26;
    public static int attrsApp01E5Index1 = 1;
    public static int attrsAndroid020DIndex3 = 3;
    public static int attrsAndroid00D4Of23Index4 = 4;
    public static int attrsAndroid011FIndex5 = 5;
    public static int attrsAndroid000EOf63Index49 = 49;
    /**
     * Offset into the seven-entry attrsApp003E. Position 0 is 2130903102, and the Index fields for
     * this set run 0 through 6, ending at 2130903982.
     */
    public static int attrsApp003EIndex0 = 0;
    public static int attrsAndroid0034Of42Index27 = 27;
    public static int attrsAndroid020DIndex4 = 4;
    public static int attrsAndroid00D4Of23Index5 = 5;
    public static int attrsAndroid011FIndex6 = 6;
    public static int attrsApp0363Index0 = 0;
    public static int attrsAndroid000EOf63Index50 = 50;
    public static int attrsApp003EIndex1 = 1;
    public static int attrsAndroid0034Of42Index28 = 28;
    public static int attrsAndroid020DIndex6 = 6;
    public static int attrsAndroid00D4Of23Index6 = 6;
    public static int attrsAndroid011FIndex7 = 7;
    public static int attrsAndroid000EOf63Index51 = 51;
    public static int attrsApp003EIndex2 = 2;
    public static int attrsAndroid0034Of42Index29 = 29;
    public static int attrsAndroid020DIndex7 = 7;
    public static int attrsAndroid00D4Of23Index7 = 7;
    /**
     * Offset 0 into the 63-entry attrsAndroid000EOf63, whose first entry is 16842766. The same
     * value also opens attrsAndroid000EOf17, attrsAndroid000EOf22 and attrsAndroid000EOf6, so
     * these arrays agree at position 0 but not beyond it.
     */
    public static int attrsAndroid000EOf63Index0 = 0;
    public static int attrsAndroid000EOf63Index52 = 52;
    public static int attrsApp003EIndex3 = 3;
    public static int attrsAndroid0034Of42Index30 = 30;
    public static int attrsAndroid0109Index0 = 0;
    public static int attrsAndroid020DIndex8 = 8;
    public static int attrsAndroid00D4Of23Index8 = 8;
    public static int attrsAndroid000EOf63Index1 = 1;
    /**
     * Position 55 in attrsAndroid000EOf63. Entries 53 and 54 are 2130903777 and 2130903780, so
     * this position lands on 2130903820. The next Index field for this set is 56, which picks
     * 2130903821.
     */
    public static int attrsAndroid000EOf63Index55 = 55;
    public static int attrsApp003EIndex4 = 4;
    public static int attrsAndroid0034Of42Index31 = 31;
    public static int attrsAndroid0109Index1 = 1;
    public static int attrsAndroid020DIndex9 = 9;
    public static int attrsAndroid00D4Of23Index9 = 9;
    public static int attrsAndroid000EOf63Index2 = 2;
    public static int attrsAndroid000EOf63Index56 = 56;
    public static int attrsApp003EIndex5 = 5;
    public static int attrsAndroid0034Of42Index32 = 32;
    public static int attrsAndroid0109Index2 = 2;
    public static int attrsAndroid00D4Of23Index10 = 10;
    public static int attrsAndroid000EOf63Index3 = 3;
    public static int attrsAndroid000EOf63Index57 = 57;
    public static int attrsApp003EIndex6 = 6;
    public static int attrsAndroid0034Of42Index33 = 33;
    public static int attrsAndroid01B7Index0 = 0;
    public static int attrsAndroid00D4Of23Index11 = 11;
    public static int attrsAndroid000EOf63Index4 = 4;
    public static int attrsAndroid000EOf63Index58 = 58;
    public static int attrsAndroid0034Of42Index34 = 34;
    public static int attrsAndroid01B7Index1 = 1;
    public static int attrsAndroid00D4Of23Index12 = 12;
    public static int attrsAndroid000EOf63Index5 = 5;
    public static int attrsAndroid000EOf63Index59 = 59;
    public static int attrsAndroid0034Of42Index35 = 35;
    public static int attrsAndroid01B7Index2 = 2;
    public static int attrsAndroid00D4Of23Index13 = 13;
    public static int attrsAndroid000EOf63Index6 = 6;
    public static int attrsAndroid000EOf63Index60 = 60;
    public static int attrsAndroid0034Of42Index36 = 36;
    public static int attrsAndroid01B7Index3 = 3;
    public static int attrsAndroid00D4Of23Index14 = 14;
    public static int attrsAndroid000EOf63Index7 = 7;
    public static int attrsAndroid000EOf63Index61 = 61;
    public static int attrsAndroid0034Of42Index37 = 37;
    public static int attrsAndroid01B7Index4 = 4;
    public static int attrsAndroid00D4Of23Index15 = 15;
    public static int attrsAndroid000EOf63Index8 = 8;
    public static int attrsAndroid000EOf63Index62 = 62;
    /**
     * Offset into the 13-entry attrsAndroid0440. Position 0 is the only small value, 16843840, and
     * the app-range part starts at position 1 with 2130903110. Index11 selects 2130903777.
     */
    public static int attrsAndroid0440Index0 = 0;
    public static int attrsAndroid0034Of42Index39 = 39;
    public static int attrsAndroid01B7Index5 = 5;
    public static int attrsAndroid00D4Of23Index16 = 16;
    public static int attrsApp032AIndex0 = 0;
    public static int attrsAndroid000EOf63Index9 = 9;
    public static int attrsAndroid0440Index1 = 1;
    public static int attrsAndroid0034Of42Index40 = 40;
    public static int attrsAndroid01B7Index6 = 6;
    public static int attrsAndroid00D4Of23Index17 = 17;
    public static int attrsApp032AIndex1 = 1;
    public static int attrsAndroid000EOf63Index10 = 10;
    /**
     * Offset into the three-entry attrsAndroid0034Of3ThenApp0160. Position 0 holds 16842804, which
     * is also entry 0 of attrsAndroid0034Of42 and attrsAndroid0034Of3ThenAndroid057F. Because of
     * this, position 0 gives the same id in all three arrays, but positions 1 and 2 differ between
     * them.
     */
    public static int attrsAndroid0034Of3ThenApp0160Index0 = 0;
    public static int attrsAndroid0440Index2 = 2;
    public static int attrsAndroid0034Of42Index41 = 41;
    public static int attrsAndroid01B7Index7 = 7;
    public static int attrsAndroid00D4Of23Index18 = 18;
    public static int attrsApp032AIndex2 = 2;
    public static int attrsAndroid000EOf63Index11 = 11;
    public static int attrsAndroid0034Of3ThenApp0160Index1 = 1;
    public static int attrsAndroid0440Index3 = 3;
    public static int attrsAndroid01B7Index8 = 8;
    public static int attrsAndroid00D4Of23Index19 = 19;
    public static int attrsApp032AIndex3 = 3;
    public static int attrsAndroid000EOf63Index12 = 12;
    public static int attrsAndroid0034Of3ThenApp0160Index2 = 2;
    public static int attrsAndroid0440Index4 = 4;
    /**
     * Offset into the seven-entry attrsApp008C. Position 0 is 2130903180, and the set's Index
     * fields run to 6, which picks 2130903793.
     */
    public static int attrsApp008CIndex0 = 0;
    public static int attrsAndroid01B7Index9 = 9;
    public static int attrsAndroid00D4Of23Index20 = 20;
    public static int attrsApp032AIndex4 = 4;
    public static int attrsAndroid000EOf63Index13 = 13;
    public static int attrsAndroid0440Index5 = 5;
    public static int attrsApp008CIndex1 = 1;
    public static int attrsApp032AIndex5 = 5;
    public static int attrsAndroid000EOf63Index14 = 14;
    public static int attrsAndroid0440Index6 = 6;
    public static int attrsApp008CIndex2 = 2;
    public static int attrsApp032AIndex6 = 6;
    public static int attrsAndroid000EOf63Index15 = 15;
    public static int attrsAndroid0440Index7 = 7;
    public static int attrsApp008CIndex3 = 3;
    public static int attrsApp0078Index0 = 0;
    public static int attrsApp032AIndex7 = 7;
    public static int attrsAndroid000EOf63Index16 = 16;
    public static int attrsAndroid0440Index8 = 8;
    public static int attrsApp008CIndex4 = 4;
    public static int attrsApp0078Index1 = 1;
    public static int attrsApp032AIndex8 = 8;
    public static int attrsAndroid000EOf63Index17 = 17;
    public static int attrsAndroid0440Index9 = 9;
    public static int attrsApp008CIndex5 = 5;
    public static int attrsApp032AIndex9 = 9;
    public static int attrsAndroid000EOf63Index18 = 18;
    public static int attrsAndroid0440Index10 = 10;
    public static int attrsApp008CIndex6 = 6;
    /**
     * Offset into attrsApp0078Other, not attrsApp0078. The two arrays hold the same two values, so
     * position 0 yields 2130903160 from either while they stay unmodified. They are separate
     * arrays, though, so a change to an element of one does not show up in the other.
     */
    public static int attrsApp0078OtherIndex0 = 0;
    public static int attrsApp032AIndex10 = 10;
    public static int attrsAndroid000EOf63Index19 = 19;
    public static int attrsAndroid0440Index11 = 11;
    public static int attrsApp0078OtherIndex1 = 1;
    public static int attrsApp0268Index0 = 0;
    public static int attrsApp032AIndex11 = 11;
    public static int attrsAndroid000EOf63Index20 = 20;
    public static int attrsAndroid0220Index0 = 0;
    public static int attrsApp032AIndex12 = 12;
    public static int attrsAndroid000EOf63Index21 = 21;
    /**
     * Offset into the two-entry attrsApp00AC. Position 0 is 2130903212 and position 1 is
     * 2130903215.
     */
    public static int attrsApp00ACIndex0 = 0;
    public static int attrsApp02E1Index0 = 0;
    public static int attrsApp032AIndex13 = 13;
    public static int attrsAndroid000EOf63Index22 = 22;
    public static int attrsApp00ACIndex1 = 1;
    /**
     * Offset into the 21-entry attrsAndroid00D4Of21. Entry 0 there is 16842964, as in
     * attrsAndroid00D4Of23 and attrsAndroid00D4Of8, so all three agree only at this position. From
     * position 1 onward the arrays diverge, which is why each has its own Index fields.
     */
    public static int attrsAndroid00D4Of21Index0 = 0;
    public static int attrsApp02E1Index1 = 1;
    public static int attrsApp032AIndex14 = 14;
    public static int attrsAndroid000EOf63Index23 = 23;
    /**
     * First position of attrsAndroid0034Of42, holding 16842804. The small-value part of that array
     * covers positions 0 to 6, and position 7 starts the run of larger ids.
     */
    public static int attrsAndroid0034Of42Index0 = 0;
    public static int attrsAndroid00D4Of21Index1 = 1;
    public static int attrsApp032AIndex15 = 15;
    public static int attrsAndroid000EOf63Index24 = 24;
    public static int attrsAndroid0034Of42Index1 = 1;
    /**
     * Offset into the three-entry attrsApp00AD. Positions 0, 1 and 2 pick 2130903213, 2130903656
     * and 2130903776.
     */
    public static int attrsApp00ADIndex0 = 0;
    public static int attrsAndroid00D4Of21Index2 = 2;
    public static int attrsAndroid04B6Index0 = 0;
    public static int attrsApp01D1Index0 = 0;
    public static int attrsApp032AIndex16 = 16;
    public static int attrsAndroid000EOf63Index25 = 25;
    public static int attrsAndroid0034Of42Index3 = 3;
    public static int attrsApp00ADIndex1 = 1;
    public static int attrsAndroid00D4Of21Index3 = 3;
    public static int attrsAndroid04B6Index1 = 1;
    public static int attrsApp032AIndex17 = 17;
    public static int attrsAndroid000EOf63Index26 = 26;
    public static int attrsAndroid0034Of42Index4 = 4;
    public static int attrsApp00ADIndex2 = 2;
    public static int attrsAndroid00D4Of21Index4 = 4;
    public static int attrsAndroid04B6Index2 = 2;
    public static int attrsApp0056Index0 = 0;
    public static int attrsApp032AIndex18 = 18;
    public static int attrsAndroid000EOf63Index27 = 27;
    public static int attrsAndroid0034Of42Index5 = 5;
    public static int attrsAndroid00D4Of21Index5 = 5;
    public static int attrsApp032AIndex19 = 19;
    public static int attrsAndroid000EOf63Index28 = 28;
    public static int attrsAndroid0034Of42Index6 = 6;
    public static int attrsAndroid00D4Of21Index6 = 6;
    /**
     * Offset into attrsAndroid0034Of3ThenAndroid057F. Its entries 1 and 2, 16844159 and
     * 2130903611, equal entries 1 and 2 of attrsAndroid04B6, while entry 0 differs (16842804 here,
     * 16843958 there). Because of this, Index1 and Index2 of the two sets yield the same ids.
     */
    public static int attrsAndroid0034Of3ThenAndroid057FIndex0 = 0;
    public static int attrsApp032AIndex20 = 20;
    public static int attrsAndroid000EOf63Index29 = 29;
    public static int attrsAndroid0034Of42Index7 = 7;
    public static int attrsAndroid00D4Of21Index7 = 7;
    public static int attrsAndroid0034Of3ThenAndroid057FIndex1 = 1;
    public static int attrsApp00EFIndex0 = 0;
    public static int attrsApp032AIndex21 = 21;
    public static int attrsAndroid000EOf63Index30 = 30;
    public static int attrsAndroid0034Of42Index8 = 8;
    public static int attrsAndroid00D4Of21Index8 = 8;
    public static int attrsAndroid0034Of3ThenAndroid057FIndex2 = 2;
    public static int attrsApp00EFIndex1 = 1;
    public static int attrsApp032AIndex22 = 22;
    public static int attrsAndroid000EOf63Index31 = 31;
    /**
     * Offset into the eight-entry attrsAndroid00D4Of8. Positions 0 to 2 are small values and
     * positions 3 to 7 are large, so Index7 picks 2130903832, the last entry.
     */
    public static int attrsAndroid00D4Of8Index0 = 0;
    public static int attrsAndroid0034Of42Index9 = 9;
    public static int attrsAndroid00D4Of21Index9 = 9;
    public static int attrsApp00EFIndex2 = 2;
    /**
     * Position 23 in the 26-entry attrsApp032A. That array counts up by one from 2130903850 to
     * 2130903872 at position 22, then skips a value, so position 23 is 2130903874 rather than
     * 2130903873.
     */
    public static int attrsApp032AIndex23 = 23;
    public static int attrsAndroid000EOf63Index32 = 32;
    public static int attrsAndroid00D4Of8Index1 = 1;
    public static int attrsAndroid0034Of42Index10 = 10;
    public static int attrsAndroid00D4Of21Index10 = 10;
    public static int attrsApp00EFIndex3 = 3;
    public static int attrsApp032AIndex24 = 24;
    public static int attrsAndroid000EOf63Index33 = 33;
    public static int attrsAndroid00D4Of8Index2 = 2;
    public static int attrsAndroid0034Of42Index11 = 11;
    public static int attrsAndroid00D4Of21Index11 = 11;
    /**
     * Offset into attrsApp028F, which has one entry, so 0 is the only usable position; it picks
     * 2130903695.
     */
    public static int attrsApp028FIndex0 = 0;
    public static int attrsApp00EFIndex4 = 4;
    public static int attrsApp032AIndex25 = 25;
    public static int attrsAndroid000EOf63Index34 = 34;
    public static int attrsAndroid00D4Of8Index3 = 3;
    public static int attrsAndroid0034Of42Index12 = 12;
    public static int attrsAndroid00D4Of21Index12 = 12;
    public static int attrsApp00EFIndex5 = 5;
    public static int attrsAndroid000EOf63Index35 = 35;
    public static int attrsAndroid00D4Of8Index4 = 4;
    public static int attrsAndroid0034Of42Index13 = 13;
    public static int attrsAndroid00D4Of21Index13 = 13;
    public static int attrsApp00EFIndex6 = 6;
    /**
     * First position in the 16-entry attrsAndroid0095, holding 16842901. The first 12 entries are
     * small values, so positions 12 to 15 reach the large ids 2130903448, 2130903457, 2130903881
     * and 2130903909.
     */
    public static int attrsAndroid0095Index0 = 0;
    public static int attrsAndroid000EOf63Index36 = 36;
    public static int attrsAndroid00D4Of8Index5 = 5;
    public static int attrsAndroid0034Of42Index14 = 14;
    public static int attrsAndroid00D4Of21Index14 = 14;
    public static int attrsApp00EFIndex7 = 7;
    public static int attrsAndroid0095Index1 = 1;
    public static int attrsAndroid000EOf63Index37 = 37;
    public static int attrsAndroid00D4Of8Index6 = 6;
    public static int attrsAndroid0034Of42Index15 = 15;
    public static int attrsAndroid00D4Of21Index15 = 15;
    public static int attrsApp00EFIndex8 = 8;
    public static int attrsAndroid0095Index2 = 2;
    public static int attrsAndroid000EOf63Index38 = 38;
    public static int attrsAndroid00D4Of8Index7 = 7;
    public static int attrsAndroid0034Of42Index16 = 16;
    public static int attrsAndroid00D4Of21Index16 = 16;
    public static int attrsApp00EFIndex9 = 9;
    public static int attrsAndroid0095Index3 = 3;
    public static int attrsAndroid000EOf63Index39 = 39;
    public static int attrsAndroid0034Of42Index17 = 17;
    /**
     * Position 19 in attrsAndroid00D4Of21. After the six small values at 0 to 5, entries 6 to 18
     * run from 2130903110 to 2130903780, so position 19 is 2130903834 and position 20, the last,
     * is 2130903835.
     */
    public static int attrsAndroid00D4Of21Index19 = 19;
    public static int attrsAndroid0095Index4 = 4;
    public static int attrsAndroid000EOf63Index40 = 40;
    public static int attrsAndroid0034Of42Index18 = 18;
    public static int attrsAndroid00D4Of21Index20 = 20;
    public static int attrsAndroid0095Index5 = 5;
    public static int attrsAndroid000EOf63Index41 = 41;
    /**
     * Offset into the two-entry attrsApp0236. Position 0 is 2130903606 and position 1 is
     * 2130903607.
     */
    public static int attrsApp0236Index0 = 0;
    public static int attrsAndroid0034Of42Index19 = 19;
    /**
     * Offset into attrsApp004FOf2, whose entries are 2130903119 and 2130903120. Its position 0
     * matches entry 0 of attrsApp004FOf1, so the two sets' Index0 fields yield the same id. Only
     * this two-entry set accepts position 1.
     */
    public static int attrsApp004FOf2Index0 = 0;
    public static int attrsAndroid0095Index6 = 6;
    public static int attrsAndroid000EOf63Index42 = 42;
    public static int attrsApp0236Index1 = 1;
    public static int attrsAndroid0034Of42Index20 = 20;
    public static int attrsApp004FOf2Index1 = 1;
    /**
     * Offset into the three-entry attrsApp008B. Entries 1 and 2, 2130903775 and 2130903793, also
     * appear in attrsApp008C but at positions 4 and 6 there. An index from one set therefore does
     * not carry over to the other.
     */
    public static int attrsApp008BIndex0 = 0;
    public static int attrsAndroid0095Index7 = 7;
    public static int attrsAndroid000EOf63Index43 = 43;
    public static int attrsAndroid0034Of42Index21 = 21;
    public static int attrsApp008BIndex1 = 1;
    public static int attrsAndroid011FIndex0 = 0;
    public static int attrsAndroid0095Index8 = 8;
    public static int attrsAndroid000EOf63Index44 = 44;
    public static int attrsAndroid0034Of42Index22 = 22;
    public static int attrsApp008BIndex2 = 2;
    /**
     * First position of the 23-entry attrsAndroid00D4Of23, value 16842964. Positions 0 to 2 hold
     * small values, and the last valid position, 22, holds 2130903780.
     */
    public static int attrsAndroid00D4Of23Index0 = 0;
    public static int attrsAndroid011FIndex1 = 1;
    public static int attrsAndroid0095Index9 = 9;
    public static int attrsAndroid000EOf63Index45 = 45;
    public static int attrsAndroid0034Of42Index23 = 23;
    /**
     * Offset into attrsApp004FOf1, which has a single entry. Only position 0 is valid, and it
     * gives 2130903119.
     */
    public static int attrsApp004FOf1Index0 = 0;
    public static int attrsAndroid00D4Of23Index1 = 1;
    public static int attrsAndroid011FIndex2 = 2;
    public static int attrsAndroid0095Index10 = 10;
    /**
     * Position 46 in attrsAndroid000EOf63, value 2130903724. It is the last position field before
     * the arrays begin, and like all the others its value equals the number in its own name.
     */
    public static int attrsAndroid000EOf63Index46 = 46;
    /**
     * Has 29 entries, all near 2.13 billion and in ascending order. Three of them, 2130903101,
     * 2130903108 and 2130903467, also sit in attrsApp003DOf6, at positions 0, 1 and 3 there, so
     * matching ids do not share positions across the two arrays.
     */
    public static int[] attrsApp003DOf29 = new int[]{2130903101, 2130903108, 2130903109, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903337, 2130903353, 2130903354, 2130903383, 2130903467, 2130903474, 2130903480, 2130903481, 2130903484, 2130903497, 2130903516, 2130903630, 2130903696, 2130903739, 2130903746, 2130903747, 2130903838, 2130903841, 2130903931, 2130903941};
    /**
     * Holds only 16842931. That value is also entry 0 of attrsAndroid00B3Of7 and
     * attrsAndroid00B3Of4, so position 0 reads the same id from all three.
     */
    public static int[] attrsAndroid00B3Of1 = new int[]{16842931};
    public static int[] attrsAndroid013FOf1 = new int[]{16843071};
    /**
     * Has length 0, so any index into it throws ArrayIndexOutOfBoundsException. Its length, not
     * its contents, is what a reader gets from it.
     */
    public static int[] emptyAttrs = new int[0];
    /**
     * Has six entries. It starts with the same two values as attrsApp003DOf29, but its position 2
     * is 2130903223, which does not appear in the longer array.
     */
    public static int[] attrsApp003DOf6 = new int[]{2130903101, 2130903108, 2130903223, 2130903467, 2130903841, 2130903941};
    public static int[] attrsApp016A = new int[]{2130903402, 2130903504};
    public static int[] attrsAndroid00F2 = new int[]{16842994, 2130903155, 2130903156, 2130903618, 2130903619, 2130903692, 2130903789, 2130903791};
    public static int[] attrsAndroid011C = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Two entries, 16842960 then 16843161. The second value is entry 0 of attrsAndroid0199Of4 and
     * the only entry of attrsAndroid0199Of1.
     */
    public static int[] attrsAndroid00D0Of2ThenAndroid0199 = new int[]{16842960, 16843161};
    public static int[] attrsAndroid0199Of4 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Ascending, with three small values followed by five large ones. The attrsAndroid00D4Of8
     * Index fields cover all eight positions, 0 through 7.
     */
    public static int[] attrsAndroid00D4Of8 = new int[]{16842964, 16843919, 16844096, 2130903383, 2130903403, 2130903608, 2130903609, 2130903832};
    public static int[] attrsApp0312 = new int[]{2130903826, 2130903827, 2130903829, 2130903830};
    public static int[] attrsApp0236 = new int[]{2130903606, 2130903607};
    public static int[] attrsAndroid0119 = new int[]{16843033, 2130903804, 2130903929, 2130903930};
    public static int[] attrsAndroid0142 = new int[]{16843074, 2130903925, 2130903926, 2130903927};
    public static int[] attrsAndroid0034Of7ThenAndroid016D = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] attrsAndroid0034Of21 = new int[]{16842804, 2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 2130903362, 2130903363, 2130903364, 2130903365, 2130903367, 2130903368, 2130903369, 2130903370, 2130903426, 2130903448, 2130903457, 2130903538, 2130903611, 2130903881, 2130903909};
    /**
     * Opens with two small values, 16842839 and 16842926, followed by large ids in ascending
     * order. Positions 2 to 13 count up by one from 2130903040 to 2130903051, then 2130903053
     * follows, so counting ids is not a safe way to find a position.
     */
    public static int[] attrsAndroid0057 = new int[]{16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903076, 2130903077, 2130903078, 2130903079, 2130903080, 2130903094, 2130903131, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903158, 2130903159, 2130903178, 2130903187, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903244, 2130903245, 2130903252, 2130903277, 2130903350, 2130903351, 2130903352, 2130903355, 2130903357, 2130903372, 2130903373, 2130903380, 2130903381, 2130903382, 2130903480, 2130903495, 2130903614, 2130903615, 2130903616, 2130903617, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903717, 2130903718, 2130903719, 2130903738, 2130903740, 2130903750, 2130903752, 2130903753, 2130903754, 2130903771, 2130903772, 2130903773, 2130903774, 2130903801, 2130903802, 2130903848, 2130903892, 2130903894, 2130903895, 2130903896, 2130903898, 2130903899, 2130903900, 2130903901, 2130903904, 2130903905, 2130903943, 2130903944, 2130903945, 2130903946, 2130903983, 2130903992, 2130903993, 2130903994, 2130903995, 2130903996, 2130903997, 2130903998, 2130903999, 2130904000, 2130904001};
    public static int[] attrsApp003E = new int[]{2130903102, 2130903112, 2130903114, 2130903482, 2130903664, 2130903700, 2130903982};
    public static int[] attrsAndroid0139 = new int[]{16843065, 2130903472, 2130903498, 2130903673, 2130903782, 2130903784, 2130903953, 2130903956, 2130903958};
    public static int[] attrsApp0046Of11 = new int[]{2130903110, 2130903383, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903475, 2130903711, 2130903713, 2130903714};
    public static int[] attrsApp0046Of12 = new int[]{2130903110, 2130903383, 2130903508, 2130903511, 2130903513, 2130903514, 2130903517, 2130903529, 2130903530, 2130903531, 2130903537, 2130903671};
    /**
     * Thirteen entries: 16843840 at position 0, then twelve large ids. Positions 2 to 9 are not a
     * single unbroken run, because 2130903126 is skipped between positions 6 and 7.
     */
    public static int[] attrsAndroid0440 = new int[]{16843840, 2130903110, 2130903121, 2130903122, 2130903123, 2130903124, 2130903125, 2130903127, 2130903128, 2130903129, 2130903462, 2130903777, 2130903780};
    public static int[] attrsApp0029 = new int[]{2130903081};
    public static int[] attrsAndroid013FOf13 = new int[]{16843071, 16843072, 2130903169, 2130903170, 2130903171, 2130903173, 2130903174, 2130903175, 2130903268, 2130903269, 2130903271, 2130903272, 2130903274};
    /**
     * Forty-two entries in ascending order, matched by the attrsAndroid0034Of42 Index fields.
     * Inserting or removing an entry here would shift every later position and make those fields
     * point at different ids.
     */
    public static int[] attrsAndroid0034Of42 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903181, 2130903182, 2130903185, 2130903186, 2130903188, 2130903189, 2130903190, 2130903192, 2130903193, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903203, 2130903204, 2130903205, 2130903207, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903394, 2130903473, 2130903485, 2130903489, 2130903761, 2130903777, 2130903780, 2130903786, 2130903906, 2130903910};
    /**
     * Seven entries. Position 0 is 2130903180, positions 1 to 3 run from 2130903199 to 2130903201,
     * and positions 4 to 6 are 2130903775, 2130903792 and 2130903793.
     */
    public static int[] attrsApp008C = new int[]{2130903180, 2130903199, 2130903200, 2130903201, 2130903775, 2130903792, 2130903793};
    public static int[] attrsApp01CB = new int[]{2130903499, 2130903501, 2130903503};
    public static int[] attrsApp00AC = new int[]{2130903212, 2130903215};
    public static int[] attrsApp00AD = new int[]{2130903213, 2130903656, 2130903776};
    public static int[] attrsApp00BB = new int[]{2130903227, 2130903228, 2130903275, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409, 2130903410, 2130903411, 2130903667, 2130903766, 2130903768, 2130903833, 2130903931, 2130903932, 2130903942};
    public static int[] attrsApp01FE = new int[]{2130903550, 2130903551};
    public static int[] attrsAndroid01A5Of3 = new int[]{16843173, 16843551, 2130903082};
    public static int[] attrsAndroid0107 = new int[]{16843015, 2130903153, 2130903160, 2130903161};
    /**
     * Close to attrsAndroid00C4Of112 but not equal. It lacks 16843189, 16843190 and 2130903349,
     * which the other array has, and it ends with 2130903984, which the other does not. Because of
     * this, the same id can sit at different positions in the two arrays.
     */
    public static int[] attrsAndroid00C4Of110 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903086, 2130903116, 2130903117, 2130903118, 2130903177, 2130903257, 2130903258, 2130903361, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903442, 2130903443, 2130903444, 2130903445, 2130903446, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903595, 2130903596, 2130903597, 2130903598, 2130903599, 2130903600, 2130903601, 2130903602, 2130903686, 2130903687, 2130903725, 2130903732, 2130903962, 2130903964, 2130903984};
    public static int[] attrsAndroid00C4Of91 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130903116, 2130903117, 2130903118, 2130903177, 2130903254, 2130903257, 2130903258, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903442, 2130903443, 2130903444, 2130903445, 2130903446, 2130903544, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903595, 2130903596, 2130903597, 2130903598, 2130903599, 2130903600, 2130903601, 2130903602, 2130903605};
    public static int[] attrsApp00DC = new int[]{2130903260, 2130903736};
    /**
     * Holds everything in attrsAndroid00C4Of110 except its final 2130903984, plus 16843189 and
     * 16843190 after 16843072 and 2130903349 before 2130903361. Positions after each of those
     * insertions are shifted against the shorter array.
     */
    public static int[] attrsAndroid00C4Of112 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903086, 2130903116, 2130903117, 2130903118, 2130903177, 2130903257, 2130903258, 2130903349, 2130903361, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903442, 2130903443, 2130903444, 2130903445, 2130903446, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903595, 2130903596, 2130903597, 2130903598, 2130903599, 2130903600, 2130903601, 2130903602, 2130903686, 2130903687, 2130903725, 2130903732, 2130903962, 2130903964};
    public static int[] attrsApp01EE = new int[]{2130903534, 2130903831};
    public static int[] attrsAndroid00B3Of7 = new int[]{16842931, 2130903547, 2130903548, 2130903549, 2130903594, 2130903603, 2130903604};
    public static int[] attrsApp0035 = new int[]{2130903093, 2130903331, 2130903332, 2130903333, 2130903334, 2130903335, 2130903336, 2130903338, 2130903339};
    public static int[] attrsApp0033 = new int[]{2130903091, 2130903092, 2130903115, 2130903230, 2130903366, 2130903461, 2130903800, 2130903913};
    public static int[] attrsApp00BA = new int[]{2130903226, 2130903383, 2130903412, 2130903473, 2130903786, 2130903790};
    public static int[] attrsApp004FOf2 = new int[]{2130903119, 2130903120};
    public static int[] attrsAndroid000EOf17 = new int[]{16842766, 2130903110, 2130903111, 2130903130, 2130903383, 2130903394, 2130903419, 2130903420, 2130903473, 2130903483, 2130903666, 2130903745, 2130903761, 2130903777, 2130903780, 2130903786, 2130903978};
    public static int[] attrsApp004FOf1 = new int[]{2130903119};
    /**
     * Two entries, 2130903525 and 2130903612, addressed by attrsApp01E5Index0 and Index1.
     */
    public static int[] attrsApp01E5 = new int[]{2130903525, 2130903612};
    public static int[] attrsApp0199 = new int[]{2130903449, 2130903450, 2130903451, 2130903452, 2130903453, 2130903454, 2130903455};
    public static int[] attrsAndroid0532 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903447, 2130903456, 2130903457, 2130903458, 2130903969};
    /**
     * Three entries: two small values, then 2130903459. The attrsAndroid0109 Index fields cover
     * positions 0 to 2.
     */
    public static int[] attrsAndroid0109 = new int[]{16843017, 16843264, 2130903459};
    public static int[] attrsAndroid019D = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] attrsAndroid01A5Of2 = new int[]{16843173, 16844052};
    public static int[] attrsApp002C = new int[]{2130903084, 2130903147, 2130903276, 2130903328, 2130903709, 2130903762, 2130903763, 2130903764, 2130903986};
    public static int[] attrsApp029F = new int[]{2130903711, 2130903713, 2130903714};
    public static int[] attrsAndroid031FOf18 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903330, 2130903460, 2130903686, 2130903688, 2130903962, 2130903964};
    /**
     * Twenty entries and nearly the same as attrsAndroid031FOf20ThroughApp03B6. Both share their
     * first 17 entries, but here the tail is 2130903988 to 2130903991, while the other array
     * starts its tail one lower, at 2130903987.
     */
    public static int[] attrsAndroid031FOf20ThroughApp03B7 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903330, 2130903460, 2130903686, 2130903688, 2130903962, 2130903964, 2130903988, 2130903989, 2130903990, 2130903991};
    public static int[] attrsApp0122 = new int[]{2130903330, 2130903361, 2130903460, 2130903532, 2130903688, 2130903725, 2130903727, 2130903728, 2130903729, 2130903730, 2130903794, 2130903962};
    /**
     * Shares its first 16 entries with the array above. From position 16 it holds 2130903987 to
     * 2130903990, so the value at each of positions 16 to 19 is one less than in
     * attrsAndroid031FOf20ThroughApp03B7.
     */
    public static int[] attrsAndroid031FOf20ThroughApp03B6 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903330, 2130903460, 2130903686, 2130903688, 2130903962, 2130903964, 2130903987, 2130903988, 2130903989, 2130903990};
    public static int[] attrsApp01A4 = new int[]{2130903460, 2130903688, 2130903689, 2130903690, 2130903702, 2130903704, 2130903705, 2130903966, 2130903967, 2130903968};
    public static int[] attrsAndroid00C4Of68 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903116, 2130903117, 2130903118, 2130903177, 2130903257, 2130903258, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903582, 2130903584, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903595, 2130903596, 2130903597, 2130903598, 2130903599, 2130903600, 2130903601, 2130903602, 2130903665, 2130903669, 2130903672, 2130903676};
    public static int[] attrsAndroid00AFOf9 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903354, 2130903356, 2130903670, 2130903785};
    public static int[] attrsAndroid00B3Of4 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static int[] attrsApp01C8 = new int[]{2130903496, 2130903500};
    public static int[] attrsAndroid02AC = new int[]{16843436, 16843437};
    public static int[] attrsApp003F = new int[]{2130903103, 2130903104, 2130903105, 2130903106};
    public static int[] attrsApp0251 = new int[]{2130903633, 2130903634, 2130903635, 2130903636, 2130903637};
    public static int[] attrsAndroid0220 = new int[]{16843296};
    /**
     * Twenty-one entries: six small values, then fifteen large ones. The attrsAndroid00D4Of21
     * Index fields reach position 20, which holds 2130903835.
     */
    public static int[] attrsAndroid00D4Of21 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903110, 2130903111, 2130903284, 2130903383, 2130903484, 2130903486, 2130903487, 2130903488, 2130903490, 2130903491, 2130903761, 2130903777, 2130903780, 2130903834, 2130903835};
    public static int[] attrsApp008B = new int[]{2130903179, 2130903775, 2130903793};
    /**
     * Ten entries: one small value followed by nine large ones. The last three, 2130904002 to
     * 2130904004, sit at positions 7 to 9.
     */
    public static int[] attrsAndroid020D = new int[]{16843277, 2130903340, 2130903341, 2130903342, 2130903343, 2130903699, 2130903751, 2130904002, 2130904003, 2130904004};
    /**
     * Ten entries. The four small values at positions 0 to 3 are also entries 1 to 4 of
     * attrsAndroid00D4Of21, so the same id is one position lower here.
     */
    public static int[] attrsAndroid01B7 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903509, 2130903518, 2130903519, 2130903526, 2130903527, 2130903531};
    public static int[] attrsAndroid01E5 = new int[]{16843237, 2130903172, 2130903181, 2130903183, 2130903184, 2130903185, 2130903761, 2130903777, 2130903780, 2130903828, 2130903834, 2130903835};
    /**
     * Same two values as attrsApp0078Other. It is indexed by attrsApp0078Index0 and Index1.
     */
    public static int[] attrsApp0078 = new int[]{2130903160, 2130903979};
    /**
     * A separate array from attrsApp0078 even though the contents match. It is paired with the
     * attrsApp0078Other Index fields.
     */
    public static int[] attrsApp0078Other = new int[]{2130903160, 2130903979};
    public static int[] attrsApp02E1 = new int[]{2130903777, 2130903780};
    /**
     * Three entries. Positions 1 and 2 match attrsAndroid0034Of3ThenAndroid057F, and position 0
     * differs.
     */
    public static int[] attrsAndroid04B6 = new int[]{16843958, 16844159, 2130903611};
    public static int[] attrsAndroid0034Of3ThenAndroid057F = new int[]{16842804, 16844159, 2130903611};
    public static int[] attrsApp00AE = new int[]{2130903214, 2130903533};
    public static int[] attrsApp028F = new int[]{2130903695};
    public static int[] attrsAndroid000EOf6 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] attrsAndroid0002Of23 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903073, 2130903075, 2130903083, 2130903261, 2130903490, 2130903491, 2130903701, 2130903783, 2130903948};
    public static int[] attrsAndroid00AE = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903744, 2130903836};
    public static int[] attrsApp027D = new int[]{2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682};
    public static int[] attrsApp002E = new int[]{2130903086, 2130903361, 2130903685, 2130903687, 2130903725, 2130903962};
    public static int[] attrsApp0297 = new int[]{2130903703, 2130903706};
    public static int[] attrsApp0031 = new int[]{2130903089, 2130903329, 2130903544, 2130903683, 2130903686, 2130903787};
    public static int[] attrsApp0130 = new int[]{2130903344, 2130903545};
    public static int[] attrsApp0346 = new int[]{2130903878, 2130903879, 2130903880};
    /**
     * Twenty-three entries in ascending order. The final two, 2130903777 and 2130903780, also end
     * attrsApp02E1, where they sit at positions 0 and 1.
     */
    public static int[] attrsAndroid00D4Of23 = new int[]{16842964, 16842973, 16843039, 2130903383, 2130903466, 2130903508, 2130903510, 2130903512, 2130903513, 2130903514, 2130903515, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903528, 2130903531, 2130903671, 2130903777, 2130903780};
    public static int[] attrsApp00AB = new int[]{2130903211, 2130903877};
    public static int[] attrsApp013E = new int[]{2130903358, 2130903359, 2130903360, 2130903610, 2130903661, 2130903668, 2130903691, 2130903698, 2130903707, 2130903949, 2130903950, 2130903951};
    public static int[] attrsAndroid0176 = new int[]{16843126, 16843465, 2130903708};
    public static int[] attrsApp0311 = new int[]{2130903825};
    public static int[] attrsAndroid00DC = new int[]{16842972, 16843551, 2130903583, 2130903686, 2130903984};
    public static int[] attrsApp0268 = new int[]{2130903656};
    public static int[] attrsApp027A = new int[]{2130903674, 2130903981};
    public static int[] attrsApp029E = new int[]{2130903710, 2130903716};
    public static int[] attrsAndroid00C4Of12 = new int[]{16842948, 16842987, 16842993, 2130903421, 2130903422, 2130903423, 2130903424, 2130903425, 2130903546, 2130903760, 2130903799, 2130903818};
    public static int[] attrsApp01D1 = new int[]{2130903505};
    public static int[] attrsApp0056 = new int[]{2130903126};
    public static int[] attrsAndroid00DA = new int[]{16842970, 16843039, 16843296, 16843364, 2130903216, 2130903253, 2130903345, 2130903463, 2130903492, 2130903543, 2130903748, 2130903749, 2130903769, 2130903770, 2130903837, 2130903845, 2130903985};
    /**
     * Ten entries from 2130903279 to 2130903289, with 2130903284 not included. That gap makes
     * Index5 pick 2130903285.
     */
    public static int[] attrsApp00EF = new int[]{2130903279, 2130903280, 2130903281, 2130903282, 2130903283, 2130903285, 2130903286, 2130903287, 2130903288, 2130903289};
    public static int[] attrsApp00E4 = new int[]{2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903777, 2130903780, 2130903834, 2130903835};
    public static int[] attrsAndroid000EOf22 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903464, 2130903465, 2130903535, 2130903536, 2130903914, 2130903915, 2130903916, 2130903917, 2130903918, 2130903922, 2130903923, 2130903924, 2130903928, 2130903953, 2130903954, 2130903955, 2130903957};
    public static int[] attrsApp02F4 = new int[]{2130903796, 2130903797, 2130903798};
    /**
     * Eight entries: 16843039 at position 0, then seven large ids, ending with 2130903662 at
     * position 7.
     */
    public static int[] attrsAndroid011F = new int[]{16843039, 2130903074, 2130903087, 2130903107, 2130903110, 2130903111, 2130903383, 2130903662};
    public static int[] attrsAndroid00B2 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903739};
    public static int[] attrsAndroid00D0Of2ThenApp00DB = new int[]{16842960, 2130903259};
    /**
     * Same contents as attrsAndroid011C but a distinct array object. Each can change without
     * affecting the other.
     */
    public static int[] attrsAndroid011COther = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] attrsAndroid0199Of1 = new int[]{16843161};
    public static int[] attrsApp0132 = new int[]{2130903346};
    public static int[] attrsAndroid0124 = new int[]{16843044, 16843045, 16843074, 2130903788, 2130903803, 2130903846, 2130903847, 2130903849, 2130903919, 2130903920, 2130903921, 2130903952, 2130903959, 2130903960};
    public static int[] attrsApp03AB = new int[]{2130903979};
    public static int[] attrsAndroid0002Of3 = new int[]{16842754, 16842994, 16843087};
    /**
     * Twenty-six ascending large ids, indexed by the attrsApp032A fields from 0 to 25. Position 25
     * holds 2130903876.
     */
    public static int[] attrsApp032A = new int[]{2130903850, 2130903851, 2130903852, 2130903853, 2130903854, 2130903855, 2130903856, 2130903857, 2130903858, 2130903859, 2130903860, 2130903861, 2130903862, 2130903863, 2130903864, 2130903865, 2130903866, 2130903867, 2130903868, 2130903869, 2130903870, 2130903871, 2130903872, 2130903874, 2130903875, 2130903876};
    /**
     * Sixteen entries, with twelve small values before four large ones. The attrsAndroid0095 Index
     * fields cover positions 0 to 14.
     */
    public static int[] attrsAndroid0095 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903448, 2130903457, 2130903881, 2130903909};
    public static int[] attrsApp0363 = new int[]{2130903907};
    /**
     * Sixty-three entries in ascending order, indexed by the attrsAndroid000EOf63 fields up to 62.
     * Position 62 holds 2130903844.
     */
    public static int[] attrsAndroid000EOf63 = new int[]{16842766, 16842906, 16843088, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903290, 2130903291, 2130903292, 2130903293, 2130903294, 2130903295, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390, 2130903391, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401, 2130903404, 2130903468, 2130903469, 2130903470, 2130903471, 2130903476, 2130903477, 2130903478, 2130903479, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903733, 2130903734, 2130903735, 2130903741, 2130903742, 2130903743, 2130903777, 2130903780, 2130903820, 2130903821, 2130903822, 2130903823, 2130903824, 2130903842, 2130903843, 2130903844};
    /**
     * Three entries: 16842804, then 2130903392 and 2130903393. The attrsAndroid0034Of3ThenApp0160
     * Index fields cover all three.
     */
    public static int[] attrsAndroid0034Of3ThenApp0160 = new int[]{16842804, 2130903392, 2130903393};
    public static int[] attrsAndroid00AFOf30 = new int[]{16842927, 16843072, 2130903154, 2130903224, 2130903225, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903630, 2130903631, 2130903663, 2130903671, 2130903693, 2130903694, 2130903739, 2130903838, 2130903839, 2130903840, 2130903931, 2130903933, 2130903934, 2130903935, 2130903936, 2130903937, 2130903938, 2130903939, 2130903940};
    public static int[] attrsAndroid0034Of7ThenAndroid00D5 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903110};
    public static int[] attrsAndroid0320 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    public static int[] attrsAndroid00D0Of11 = new int[]{16842960, 2130903100, 2130903255, 2130903256, 2130903374, 2130903545, 2130903684, 2130903725, 2130903819, 2130903961, 2130903963};
    public static int[] attrsApp00DB = new int[]{2130903259, 2130903756, 2130903757, 2130903758, 2130903759};
    public static int[] attrsAndroid0000 = new int[]{16842752, 16842970, 2130903712, 2130903715, 2130903911};
    public static int[] attrsAndroid00D4Of3 = new int[]{16842964, 2130903110, 2130903111};
    public static int[] attrsAndroid00C4Of1 = new int[]{16842948};
    /**
     * Three small values, with 16842960 at position 0. That is the same first entry as
     * attrsAndroid00D0Of11 and attrsAndroid00D0Of2ThenAndroid0199.
     */
    public static int[] attrsAndroid00D0Of3 = new int[]{16842960, 16842994, 16842995};
}
