/* A trace's source code, scene and scene session id, or agent_platform, and the AICC descriptor. */
package kd.bos.gptas.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class GptasSourceCodeUtilTest {
    private static void trace(String traceId) {
        // Only the trace id is set; the source recorded by addGptasSourceColumn belongs to that
        // trace.
        RequestContext rc = new RequestContext();
        rc.setTraceId(traceId);
        RequestContext.set(rc);
    }

    private static Map<String, String> resolve() {
        Map<String, String> map = new HashMap<>();
        GptasSourceCodeUtil.addGptasSourceCodeToMap(map);
        return map;
    }

    @Test
    void tracesTheSourceOfACall() {
        // A NEWREPO row with business id 9001 gives the resolved sourceCode (its name) and scene.
        DynamicObject row = (DynamicObject) EntityMetadataCache.getDataEntityType("gai_sourcecode").createInstance();
        row.set("biztype", "NEWREPO");
        row.set("businessid", 9001L);
        row.set("name", "repo9001");
        row.set("scene", "qa");
        SaveServiceHelper.save(new DynamicObject[]{row});
        trace("trace9a");
        // Records business id 9001 and biz number BN9a for trace9a; resolve reads them back.
        GptasSourceCodeUtil.addGptasSourceColumn(9001L, "BN9a");
        Map<String, String> map = resolve();
        assertEquals("repo9001", map.get("sourceCode"));
        assertEquals("qa", map.get("scene"));
        assertNotNull(map.get("sceneSessionId"));
        // aiccLogKey is a JSON string carrying the biz number and the trace id.
        Map<?, ?> aicc = JSON.parseObject(map.get("aiccLogKey"));
        assertEquals("BN9a", aicc.get("bizNumber"));
        assertEquals("trace9a", aicc.get("gaiTraceId"));
        // Resolving again gives the same map, sceneSessionId included.
        assertEquals(map, resolve());
    }

    @Test
    void fallsBackToTheAgentPlatform() {
        trace("trace9b");
        // No gai_sourcecode row exists for 9002, so sourceCode falls back to agent_platform while
        // aiccLogKey still carries BN9b.
        GptasSourceCodeUtil.addGptasSourceColumn(9002L, "BN9b");
        Map<String, String> map = resolve();
        assertEquals("agent_platform", map.get("sourceCode"));
        assertEquals("BN9b", JSON.parseObject(map.get("aiccLogKey")).get("bizNumber"));

        // A new trace with nothing recorded still gets agent_platform, but no aiccLogKey.
        trace("trace9c");
        map = resolve();
        assertEquals("agent_platform", map.get("sourceCode"));
        assertFalse(map.containsKey("aiccLogKey"));
    }
}
