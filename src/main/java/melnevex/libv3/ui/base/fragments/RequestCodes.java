/*
 * Gathers int constants for use as request codes, each named after its own value. There are two
 * groups: values around 99000, listed out of numeric order, and 901 through 919 in sequence.
 */
package melnevex.libv3.ui.base.fragments;

/**
 * Holds only static constants. Being compile-time constants, they are copied into calling classes
 * at compile time, so changing a value means recompiling every class that uses it.
 */
public class RequestCodes {
    /**
     * This group is not in numeric order and has gaps, such as 99004 and 99041, so code must not
     * rely on declaration order or on contiguous values.
     */
    public static final int CODE_99042 = 99042;
    public static final int CODE_99043 = 99043;
    public static final int CODE_99044 = 99044;
    public static final int CODE_99045 = 99045;
    public static final int CODE_99046 = 99046;
    public static final int CODE_99047 = 99047;
    public static final int CODE_99048 = 99048;
    public static final int CODE_99049 = 99049;
    public static final int CODE_99040 = 99040;
    public static final int CODE_99034 = 99034;
    public static final int CODE_99019 = 99019;
    public static final int CODE_99003 = 99003;
    public static final int CODE_99006 = 99006;
    public static final int CODE_99020 = 99020;
    public static final int CODE_99021 = 99021;
    public static final int CODE_99022 = 99022;
    public static final int CODE_99023 = 99023;
    public static final int CODE_99024 = 99024;
    public static final int CODE_99025 = 99025;
    public static final int CODE_99026 = 99026;
    public static final int CODE_99027 = 99027;
    public static final int CODE_99028 = 99028;
    public static final int CODE_99029 = 99029;
    public static final int CODE_99030 = 99030;
    public static final int CODE_99031 = 99031;
    public static final int CODE_99032 = 99032;
    public static final int CODE_99033 = 99033;
    public static final int CODE_99035 = 99035;
    public static final int CODE_99036 = 99036;
    public static final int CODE_99037 = 99037;
    public static final int CODE_99038 = 99038;
    public static final int CODE_99039 = 99039;
    public static final int CODE_99013 = 99013;
    /**
     * Its value, 990041, has six digits, so it lies outside the 99003 to 99049 span covered by the
     * rest of this group.
     */
    public static final int CODE_990041 = 990041;

    /**
     * The second group runs from 901 through 919 with no gaps.
     */
    public static final int CODE_901 = 901;
    public static final int CODE_902 = 902;
    public static final int CODE_903 = 903;
    public static final int CODE_904 = 904;
    public static final int CODE_905 = 905;
    public static final int CODE_906 = 906;
    public static final int CODE_907 = 907;
    public static final int CODE_908 = 908;
    public static final int CODE_909 = 909;
    public static final int CODE_910 = 910;
    public static final int CODE_911 = 911;
    public static final int CODE_912 = 912;
    public static final int CODE_913 = 913;
    public static final int CODE_914 = 914;
    public static final int CODE_915 = 915;
    public static final int CODE_916 = 916;
    public static final int CODE_917 = 917;
    public static final int CODE_918 = 918;
    public static final int CODE_919 = 919;

}
