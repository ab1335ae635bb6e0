/* Stand-in of the host platform's ai/gai app: an older GaiService with only the three-argument start; records and prints each call. */
package stub.ai.gai;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GaiService {
    /** Each call as {processId, rootPageId, params}. */
    public static final List<Object[]> CALLS = new CopyOnWriteArrayList<>();

    public void startProcessInSideBar(Long processId, String rootPageId, Map<String, String> params) {
        CALLS.add(new Object[]{processId, rootPageId, params});
        System.out.println("GaiService.startProcessInSideBar " + processId + " " + rootPageId + " " + params);
    }
}
