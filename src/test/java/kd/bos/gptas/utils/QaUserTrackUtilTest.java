/* Recorded user actions reach bos_qa_userbehavior through the timer's save (slow: up to 40 s). */
package kd.bos.gptas.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class QaUserTrackUtilTest {
    @Test
    void savesRecordedActions() throws InterruptedException {
        // The recorded row is expected to take the account, trace id and user from this context.
        // The trace id is what the query below filters on.
        RequestContext rc = new RequestContext();
        rc.setAccountId("acc14");
        rc.setTraceId("trace14");
        rc.setCurrUserId(1414L);
        RequestContext.set(rc);
        // The saved row appears only later, when a timer saves it, so the test polls for it below
        // instead of querying once.
        QaUserTrackUtil.recordUserAction("api14", 2, " ", "admin");
        QFilter[] byTrace = {new QFilter("traceid", "=", "trace14")};
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // Polls every 500 ms until a row shows up or 40 s pass. If none arrives, the size check
        // fails with 0.
        for (long end = System.currentTimeMillis() + 40000; rows.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            rows = QueryServiceHelper.query("bos_qa_userbehavior", "opname,username", byTrace, null);
        }
        assertEquals(1, rows.size());
        assertEquals("api14", rows.get(0).get("opname"));
        // The user id 1414 is expected to be stored as text in username.
        assertEquals("1414", rows.get(0).get("username"));
    }
}
