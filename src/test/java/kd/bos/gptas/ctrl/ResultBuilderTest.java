/* The GPT renderer's payloads, one action (type, data) in actionList. */
package kd.bos.gptas.ctrl;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResultBuilderTest {
    private static Map<?, ?> action(Map<String, Object> result) {
        // Fails unless actionList holds exactly one action, then returns it.
        List<?> actions = (List<?>) result.get("actionList");
        assertEquals(1, actions.size());
        return (Map<?, ?>) actions.get(0);
    }

    @Test
    void buildsAResult() {
        Map<String, Object> result = ResultBuilder.buildResult("markdown", "hi");
        assertEquals(JSON.parseObject("{type:'markdown',data:'hi'}"), action(result));
        // time is a string of milliseconds and has to be positive.
        assertTrue(Long.parseLong((String) result.get("time")) > 0);
    }

    @Test
    void buildsErrors() {
        Map<String, Object> result = ResultBuilder.buildErrorData("boom");
        assertEquals(JSON.parseObject("{type:'error',data:'boom'}"), action(result));
        assertNotNull(result.get("time"));

        // Unlike buildErrorData, buildErrMsg puts no top-level time; data carries id, code, desc
        // and its own time.
        result = ResultBuilder.buildErrMsg("500", "bad", "s10");
        assertNull(result.get("time"));
        Map<?, ?> data = (Map<?, ?>) action(result).get("data");
        // Removing the varying time from the data map lets the whole-action comparison below match
        // fixed values.
        assertTrue(Long.parseLong((String) data.remove("time")) > 0);
        assertEquals(JSON.parseObject("{type:'error',data:{id:'s10',code:'500',desc:'bad'}}"), action(result));
    }
}
