/* Stand-in of the host platform: system properties by tenant ("<tenantId>_<key>", then "<key>"). */
package kd.bos.session;

public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        String value = System.getProperty(tenantId + "_" + key);
        return value == null || value.isEmpty() ? System.getProperty(key) : value;
    }
}
