/* Stand-in of the host platform's ai/gai app: the licence service, which always refuses. */
package stub.ai.gai;

public class GaiLicenseService {
    public boolean checkKM() {
        return false;
    }
}
