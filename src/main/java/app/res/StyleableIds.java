/*
 * Holds int arrays of fixed values, each followed by int constants named STYLEABLE_nn_INDEX_k
 * whose value is k, a position in array STYLEABLE_nn. No method is declared. Each INDEX constant
 * is a literal compile-time constant, so code that uses it has the number inlined and must be
 * recompiled if it changes. The arrays are built once, when the class is first initialised. Within
 * every array the values are distinct and in ascending order. The same value can sit at different
 * positions in different arrays, so an index constant only gives the intended value when used with
 * its own array.
 */
package app.res;

public final class StyleableIds {

    /**
     * 29 values, so positions 0 to 28. The constants below name 18 of them, which leaves positions
     * 4, 5, 6, 8, 11, 16, 18, 19, 21, 23 and 24 without a name. Example:
     * STYLEABLE_01[STYLEABLE_01_INDEX_7] is the eighth value, 2130968878.
     */
    public static final int[] STYLEABLE_01 = { 2130968643, 2130968650, 2130968651, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968918, 2130968935, 2130968936, 2130968967, 2130969091, 2130969098, 2130969104, 2130969105, 2130969109, 2130969128, 2130969152, 2130969276, 2130969401, 2130969453, 2130969463, 2130969464, 2130969587, 2130969591, 2130969719, 2130969734 };

    /**
     * The index constants are literals and are not derived from the array. Inserting or removing a
     * value before a position shifts that position's value, while the constant keeps its old
     * number and then reads a different value.
     */
    public static final int STYLEABLE_01_INDEX_0 = 0;
    public static final int STYLEABLE_01_INDEX_1 = 1;
    public static final int STYLEABLE_01_INDEX_2 = 2;
    public static final int STYLEABLE_01_INDEX_3 = 3;
    public static final int STYLEABLE_01_INDEX_7 = 7;
    public static final int STYLEABLE_01_INDEX_9 = 9;
    public static final int STYLEABLE_01_INDEX_10 = 10;
    public static final int STYLEABLE_01_INDEX_12 = 12;
    public static final int STYLEABLE_01_INDEX_13 = 13;
    public static final int STYLEABLE_01_INDEX_14 = 14;
    public static final int STYLEABLE_01_INDEX_15 = 15;
    public static final int STYLEABLE_01_INDEX_17 = 17;
    public static final int STYLEABLE_01_INDEX_20 = 20;
    public static final int STYLEABLE_01_INDEX_22 = 22;
    public static final int STYLEABLE_01_INDEX_25 = 25;
    public static final int STYLEABLE_01_INDEX_26 = 26;
    public static final int STYLEABLE_01_INDEX_27 = 27;
    /**
     * Highest valid position. The array's length is 29, so index 29 or above throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_01_INDEX_28 = 28;

    /**
     * A single value, so 0 is the only valid index. The same value also opens STYLEABLE_19, but
     * the two arrays are separate objects, so writing into one leaves the other unchanged.
     */
    public static final int[] STYLEABLE_02 = { 16842931 };

    public static final int STYLEABLE_02_INDEX_0 = 0;

    /**
     * A single value, read only at position 0.
     */
    public static final int[] STYLEABLE_03 = { 16843071 };

    public static final int STYLEABLE_03_INDEX_0 = 0;

    /**
     * Empty array of length 0. No index is valid, and a loop over it runs zero times.
     */
    public static final int[] STYLEABLE_04 = { };

    /**
     * Six values, five of which also occur in STYLEABLE_01 at other positions. For example,
     * 2130969091 is position 3 here and position 13 there, so STYLEABLE_05_INDEX_3 and
     * STYLEABLE_01_INDEX_13 reach the same value through different arrays. Position 1 has no
     * constant.
     */
    public static final int[] STYLEABLE_05 = { 2130968643, 2130968650, 2130968812, 2130969091, 2130969591, 2130969734 };

    public static final int STYLEABLE_05_INDEX_0 = 0;
    public static final int STYLEABLE_05_INDEX_2 = 2;
    public static final int STYLEABLE_05_INDEX_3 = 3;
    public static final int STYLEABLE_05_INDEX_4 = 4;
    public static final int STYLEABLE_05_INDEX_5 = 5;

    /**
     * Two values, positions 0 and 1, with no index constants.
     */
    public static final int[] STYLEABLE_06 = { 2130968991, 2130969136 };

    /**
     * Eight values, and every position from 0 to 7 has a constant.
     */
    public static final int[] STYLEABLE_07 = { 16842994, 2130968708, 2130968711, 2130969265, 2130969266, 2130969397, 2130969533, 2130969540 };

    public static final int STYLEABLE_07_INDEX_0 = 0;
    public static final int STYLEABLE_07_INDEX_1 = 1;
    public static final int STYLEABLE_07_INDEX_2 = 2;
    public static final int STYLEABLE_07_INDEX_3 = 3;
    public static final int STYLEABLE_07_INDEX_4 = 4;
    public static final int STYLEABLE_07_INDEX_5 = 5;
    public static final int STYLEABLE_07_INDEX_6 = 6;
    public static final int STYLEABLE_07_INDEX_7 = 7;

    /**
     * Also empty, like STYLEABLE_04, but a distinct object: comparing the two with == gives false,
     * while Arrays.equals gives true.
     */
    public static final int[] STYLEABLE_08 = { };

    /**
     * Four values. Positions 1 to 3 are named and position 0 is not.
     */
    public static final int[] STYLEABLE_09 = { 16843033, 2130969559, 2130969717, 2130969718 };

    public static final int STYLEABLE_09_INDEX_1 = 1;
    public static final int STYLEABLE_09_INDEX_2 = 2;
    public static final int STYLEABLE_09_INDEX_3 = 3;

    /**
     * Four values, each of them named.
     */
    public static final int[] STYLEABLE_10 = { 16843074, 2130969713, 2130969714, 2130969715 };

    public static final int STYLEABLE_10_INDEX_0 = 0;
    public static final int STYLEABLE_10_INDEX_1 = 1;
    public static final int STYLEABLE_10_INDEX_2 = 2;
    public static final int STYLEABLE_10_INDEX_3 = 3;

    /**
     * Seven values, all named. Its first value, 16842804, is also the first value of STYLEABLE_12.
     */
    public static final int[] STYLEABLE_11 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_11_INDEX_2 = 2;
    public static final int STYLEABLE_11_INDEX_3 = 3;
    public static final int STYLEABLE_11_INDEX_4 = 4;
    public static final int STYLEABLE_11_INDEX_5 = 5;
    public static final int STYLEABLE_11_INDEX_6 = 6;

    /**
     * 22 values, positions 0 to 21. Only 1 to 15, 18 and 19 are named. Positions 16, 17, 20 and 21
     * hold 2130969063, 2130969072, 2130969632 and 2130969687, the same four values that
     * STYLEABLE_30 names at positions 12 to 15.
     */
    public static final int[] STYLEABLE_12 = { 16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968948, 2130968949, 2130968950, 2130968951, 2130968953, 2130968954, 2130968955, 2130968956, 2130968971, 2130969027, 2130969063, 2130969072, 2130969178, 2130969256, 2130969632, 2130969687 };

    public static final int STYLEABLE_12_INDEX_1 = 1;
    public static final int STYLEABLE_12_INDEX_2 = 2;
    public static final int STYLEABLE_12_INDEX_3 = 3;
    public static final int STYLEABLE_12_INDEX_4 = 4;
    public static final int STYLEABLE_12_INDEX_5 = 5;
    public static final int STYLEABLE_12_INDEX_6 = 6;
    public static final int STYLEABLE_12_INDEX_7 = 7;
    public static final int STYLEABLE_12_INDEX_8 = 8;
    public static final int STYLEABLE_12_INDEX_9 = 9;
    public static final int STYLEABLE_12_INDEX_10 = 10;
    public static final int STYLEABLE_12_INDEX_11 = 11;
    public static final int STYLEABLE_12_INDEX_12 = 12;
    public static final int STYLEABLE_12_INDEX_13 = 13;
    public static final int STYLEABLE_12_INDEX_14 = 14;
    public static final int STYLEABLE_12_INDEX_15 = 15;
    public static final int STYLEABLE_12_INDEX_18 = 18;
    public static final int STYLEABLE_12_INDEX_19 = 19;

    /**
     * 127 values, written in fifteen rows of eight and a last row of seven, so the positions run
     * from 0 to 126. Only 14 of them have constants: 0, 1, 86 and 116 through 126.
     */
    public static final int[] STYLEABLE_13 = { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968633,
            2130968679, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968712, 2130968713,
            2130968750, 2130968761, 2130968825, 2130968826, 2130968827, 2130968829, 2130968830, 2130968831,
            2130968832, 2130968850, 2130968852, 2130968862, 2130968890, 2130968932, 2130968933, 2130968934,
            2130968938, 2130968943, 2130968960, 2130968961, 2130968964, 2130968965, 2130968966, 2130969104,
            2130969120, 2130969261, 2130969262, 2130969263, 2130969264, 2130969267, 2130969268, 2130969269,
            2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969430, 2130969431,
            2130969432, 2130969452, 2130969454, 2130969471, 2130969474, 2130969475, 2130969476, 2130969501,
            2130969502, 2130969503, 2130969504, 2130969551, 2130969552, 2130969598, 2130969655, 2130969657,
            2130969658, 2130969659, 2130969661, 2130969662, 2130969663, 2130969664, 2130969675, 2130969676,
            2130969737, 2130969738, 2130969740, 2130969741, 2130969781, 2130969801, 2130969802, 2130969803,
            2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810 };

    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    /**
     * Row eleven covers positions 80 to 87, and position 86 is its seventh value, 2130969430.
     */
    public static final int STYLEABLE_13_INDEX_86 = 86;
    /**
     * INDEX_116 through INDEX_126 form an unbroken run over the last eleven values: 2130969781,
     * then 2130969801 to 2130969810. Index 126 is the last valid position.
     */
    public static final int STYLEABLE_13_INDEX_116 = 116;
    public static final int STYLEABLE_13_INDEX_117 = 117;
    public static final int STYLEABLE_13_INDEX_118 = 118;
    public static final int STYLEABLE_13_INDEX_119 = 119;
    public static final int STYLEABLE_13_INDEX_120 = 120;
    public static final int STYLEABLE_13_INDEX_121 = 121;
    public static final int STYLEABLE_13_INDEX_122 = 122;
    public static final int STYLEABLE_13_INDEX_123 = 123;
    public static final int STYLEABLE_13_INDEX_124 = 124;
    public static final int STYLEABLE_13_INDEX_125 = 125;
    public static final int STYLEABLE_13_INDEX_126 = 126;

    /**
     * A single value, read at position 0.
     */
    public static final int[] STYLEABLE_14 = { 2130968619 };

    public static final int STYLEABLE_14_INDEX_0 = 0;

    /**
     * Four values, all named. One value below 2130968000 comes first, followed by three higher
     * ones.
     */
    public static final int[] STYLEABLE_15 = { 16843016, 2130968747, 2130968748, 2130968749 };

    public static final int STYLEABLE_15_INDEX_0 = 0;
    public static final int STYLEABLE_15_INDEX_1 = 1;
    public static final int STYLEABLE_15_INDEX_2 = 2;
    public static final int STYLEABLE_15_INDEX_3 = 3;

    /**
     * Four values, all named. The layout is the same as STYLEABLE_15, but the values differ, so
     * the two arrays' constants are not interchangeable.
     */
    public static final int[] STYLEABLE_16 = { 16843015, 2130968705, 2130968714, 2130968715 };

    public static final int STYLEABLE_16_INDEX_0 = 0;
    public static final int STYLEABLE_16_INDEX_1 = 1;
    public static final int STYLEABLE_16_INDEX_2 = 2;
    public static final int STYLEABLE_16_INDEX_3 = 3;

    /**
     * Eight values with no index constants.
     */
    public static final int[] STYLEABLE_17 = { 2130968629, 2130968630, 2130968660, 2130968824, 2130968952, 2130969083, 2130969550, 2130969698 };

    /**
     * Nine values, positions 0 to 8, each named.
     */
    public static final int[] STYLEABLE_18 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968936, 2130968941, 2130969335, 2130969527 };

    public static final int STYLEABLE_18_INDEX_0 = 0;
    public static final int STYLEABLE_18_INDEX_1 = 1;
    public static final int STYLEABLE_18_INDEX_2 = 2;
    public static final int STYLEABLE_18_INDEX_3 = 3;
    public static final int STYLEABLE_18_INDEX_4 = 4;
    public static final int STYLEABLE_18_INDEX_5 = 5;
    public static final int STYLEABLE_18_INDEX_6 = 6;
    public static final int STYLEABLE_18_INDEX_7 = 7;
    public static final int STYLEABLE_18_INDEX_8 = 8;

    /**
     * Four values with no constants. It shares its first value with STYLEABLE_02.
     */
    public static final int[] STYLEABLE_19 = { 16842931, 16842996, 16842997, 16843137 };

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_20 = { 16843436, 16843437 };

    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_1 = 1;

    /**
     * Six values, all named. Five of them reappear in STYLEABLE_22 at later positions: 16842766 is
     * position 0 here and 1 there, and 16843156 is 2 here and 4 there. An index from one of these
     * arrays gives a different value when used on the other.
     */
    public static final int[] STYLEABLE_21 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };

    public static final int STYLEABLE_21_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_1 = 1;
    public static final int STYLEABLE_21_INDEX_2 = 2;
    public static final int STYLEABLE_21_INDEX_3 = 3;
    public static final int STYLEABLE_21_INDEX_4 = 4;
    public static final int STYLEABLE_21_INDEX_5 = 5;

    /**
     * 23 values, written in rows of nine, nine and five. Every position from 0 to 22 is named.
     */
    public static final int[] STYLEABLE_22 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968621, 2130968874,
            2130969115, 2130969116, 2130969411, 2130969523, 2130969743 };

    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_1 = 1;
    public static final int STYLEABLE_22_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_3 = 3;
    public static final int STYLEABLE_22_INDEX_4 = 4;
    public static final int STYLEABLE_22_INDEX_5 = 5;
    public static final int STYLEABLE_22_INDEX_6 = 6;
    public static final int STYLEABLE_22_INDEX_7 = 7;
    public static final int STYLEABLE_22_INDEX_8 = 8;
    public static final int STYLEABLE_22_INDEX_9 = 9;
    public static final int STYLEABLE_22_INDEX_10 = 10;
    public static final int STYLEABLE_22_INDEX_11 = 11;
    public static final int STYLEABLE_22_INDEX_12 = 12;
    public static final int STYLEABLE_22_INDEX_13 = 13;
    public static final int STYLEABLE_22_INDEX_14 = 14;
    public static final int STYLEABLE_22_INDEX_15 = 15;
    public static final int STYLEABLE_22_INDEX_16 = 16;
    public static final int STYLEABLE_22_INDEX_17 = 17;
    public static final int STYLEABLE_22_INDEX_18 = 18;
    public static final int STYLEABLE_22_INDEX_19 = 19;
    public static final int STYLEABLE_22_INDEX_20 = 20;
    public static final int STYLEABLE_22_INDEX_21 = 21;
    public static final int STYLEABLE_22_INDEX_22 = 22;

    /**
     * Nine values. Only positions 1, 5, 7 and 8 are named.
     */
    public static final int[] STYLEABLE_23 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969458, 2130969581 };

    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_23_INDEX_5 = 5;
    public static final int STYLEABLE_23_INDEX_7 = 7;
    public static final int STYLEABLE_23_INDEX_8 = 8;

    /**
     * Three values. Positions 0 and 2 are named, and the middle one is not.
     */
    public static final int[] STYLEABLE_24 = { 16843126, 16843465, 2130969419 };

    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_2 = 2;

    /**
     * A single value with no constant.
     */
    public static final int[] STYLEABLE_25 = { 2130969567 };

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_26 = { 2130969421, 2130969427 };

    public static final int STYLEABLE_26_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_1 = 1;

    /**
     * 17 values, written in rows of eight, eight and one. Every position from 0 to 16 is named.
     */
    public static final int[] STYLEABLE_27 = { 16842970, 16843039, 16843296, 16843364, 2130968805, 2130968865, 2130968927, 2130969086,
            2130969117, 2130969180, 2130969468, 2130969469, 2130969499, 2130969500, 2130969586, 2130969595,
            2130969787 };

    public static final int STYLEABLE_27_INDEX_0 = 0;
    public static final int STYLEABLE_27_INDEX_1 = 1;
    public static final int STYLEABLE_27_INDEX_2 = 2;
    public static final int STYLEABLE_27_INDEX_3 = 3;
    public static final int STYLEABLE_27_INDEX_4 = 4;
    public static final int STYLEABLE_27_INDEX_5 = 5;
    public static final int STYLEABLE_27_INDEX_6 = 6;
    public static final int STYLEABLE_27_INDEX_7 = 7;
    public static final int STYLEABLE_27_INDEX_8 = 8;
    public static final int STYLEABLE_27_INDEX_9 = 9;
    public static final int STYLEABLE_27_INDEX_10 = 10;
    public static final int STYLEABLE_27_INDEX_11 = 11;
    public static final int STYLEABLE_27_INDEX_12 = 12;
    public static final int STYLEABLE_27_INDEX_13 = 13;
    public static final int STYLEABLE_27_INDEX_14 = 14;
    public static final int STYLEABLE_27_INDEX_15 = 15;
    public static final int STYLEABLE_27_INDEX_16 = 16;

    /**
     * Five values, all named. Its last value, 2130969453, also occurs in STYLEABLE_01 at position
     * 22 and in STYLEABLE_31 at position 17.
     */
    public static final int[] STYLEABLE_28 = { 16842930, 16843126, 16843131, 16843362, 2130969453 };

    public static final int STYLEABLE_28_INDEX_0 = 0;
    public static final int STYLEABLE_28_INDEX_1 = 1;
    public static final int STYLEABLE_28_INDEX_2 = 2;
    public static final int STYLEABLE_28_INDEX_3 = 3;
    public static final int STYLEABLE_28_INDEX_4 = 4;

    /**
     * 14 values with no index constants.
     */
    public static final int[] STYLEABLE_29 = { 16843044, 16843045, 16843074, 2130969532, 2130969553, 2130969596, 2130969597, 2130969599,
            2130969707, 2130969708, 2130969709, 2130969752, 2130969762, 2130969763 };

    /**
     * 16 values. Positions 6 to 9 have no constants. Positions 12 to 15 hold the four values that
     * STYLEABLE_12 keeps, unnamed, at 16, 17, 20 and 21.
     */
    public static final int[] STYLEABLE_30 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969063, 2130969072, 2130969632, 2130969687 };

    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_30_INDEX_3 = 3;
    public static final int STYLEABLE_30_INDEX_4 = 4;
    public static final int STYLEABLE_30_INDEX_5 = 5;
    public static final int STYLEABLE_30_INDEX_10 = 10;
    public static final int STYLEABLE_30_INDEX_11 = 11;
    public static final int STYLEABLE_30_INDEX_12 = 12;
    public static final int STYLEABLE_30_INDEX_13 = 13;
    public static final int STYLEABLE_30_INDEX_14 = 14;
    public static final int STYLEABLE_30_INDEX_15 = 15;

    /**
     * 30 values, positions 0 to 29, and every position except 1 is named. The run 2130968875 to
     * 2130968880 sits at positions 5 to 10 here, but at 3 to 8 in STYLEABLE_01.
     */
    public static final int[] STYLEABLE_31 = { 16842927, 16843072, 2130968706, 2130968813, 2130968814, 2130968875, 2130968876, 2130968877,
            2130968878, 2130968879, 2130968880, 2130969276, 2130969278, 2130969328, 2130969336, 2130969398,
            2130969399, 2130969453, 2130969587, 2130969589, 2130969590, 2130969719, 2130969723, 2130969724,
            2130969725, 2130969726, 2130969727, 2130969728, 2130969731, 2130969732 };

    public static final int STYLEABLE_31_INDEX_0 = 0;
    public static final int STYLEABLE_31_INDEX_2 = 2;
    public static final int STYLEABLE_31_INDEX_3 = 3;
    public static final int STYLEABLE_31_INDEX_4 = 4;
    public static final int STYLEABLE_31_INDEX_5 = 5;
    public static final int STYLEABLE_31_INDEX_6 = 6;
    public static final int STYLEABLE_31_INDEX_7 = 7;
    public static final int STYLEABLE_31_INDEX_8 = 8;
    public static final int STYLEABLE_31_INDEX_9 = 9;
    public static final int STYLEABLE_31_INDEX_10 = 10;
    public static final int STYLEABLE_31_INDEX_11 = 11;
    public static final int STYLEABLE_31_INDEX_12 = 12;
    public static final int STYLEABLE_31_INDEX_13 = 13;
    public static final int STYLEABLE_31_INDEX_14 = 14;
    public static final int STYLEABLE_31_INDEX_15 = 15;
    public static final int STYLEABLE_31_INDEX_16 = 16;
    public static final int STYLEABLE_31_INDEX_17 = 17;
    public static final int STYLEABLE_31_INDEX_18 = 18;
    public static final int STYLEABLE_31_INDEX_19 = 19;
    public static final int STYLEABLE_31_INDEX_20 = 20;
    public static final int STYLEABLE_31_INDEX_21 = 21;
    public static final int STYLEABLE_31_INDEX_22 = 22;
    public static final int STYLEABLE_31_INDEX_23 = 23;
    public static final int STYLEABLE_31_INDEX_24 = 24;
    public static final int STYLEABLE_31_INDEX_25 = 25;
    public static final int STYLEABLE_31_INDEX_26 = 26;
    public static final int STYLEABLE_31_INDEX_27 = 27;
    public static final int STYLEABLE_31_INDEX_28 = 28;
    public static final int STYLEABLE_31_INDEX_29 = 29;

    /**
     * Five values. Only the first and last positions, 0 and 4, are named.
     */
    public static final int[] STYLEABLE_32 = { 16842752, 16842970, 2130969423, 2130969426, 2130969697 };

    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_32_INDEX_4 = 4;

    /**
     * Three values, all named.
     */
    public static final int[] STYLEABLE_33 = { 16842964, 2130968652, 2130968653 };

    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_2 = 2;

    /**
     * Three values, all named. Its first value, 16842960, is position 1 in STYLEABLE_21 and
     * position 2 in STYLEABLE_22.
     */
    public static final int[] STYLEABLE_34 = { 16842960, 16842994, 16842995 };

    public static final int STYLEABLE_34_INDEX_0 = 0;
    public static final int STYLEABLE_34_INDEX_1 = 1;
    public static final int STYLEABLE_34_INDEX_2 = 2;
}
