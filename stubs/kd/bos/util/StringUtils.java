/* Stand-in of the host platform: string checks. */
package kd.bos.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** An optionally signed whole number, e.g. "42" or "-7". */
    public static boolean isNumericString(String s) {
        return s != null && s.matches("[-+]?\\d+");
    }
}
