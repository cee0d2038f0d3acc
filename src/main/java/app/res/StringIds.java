/*
 * Four int constants, each named after the hexadecimal value it holds.
 */
package app.res;

public final class StringIds {

    public static final int ID_7F130004 = 0x7F130004;

    public static final int ID_7F1301F4 = 0x7F1301F4;

    public static final int ID_7F130200 = 0x7F130200;

    public static final int ID_7F130201 = 0x7F130201;
}
