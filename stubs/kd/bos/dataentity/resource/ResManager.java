/* Stand-in of the host platform: multilingual texts; here every text is its default (Chinese) text. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
