/* Stand-in of the host platform: the site's URL, the system property domain.contexturl. */
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contexturl", "http://localhost:8080/ierp/");
    }
}
