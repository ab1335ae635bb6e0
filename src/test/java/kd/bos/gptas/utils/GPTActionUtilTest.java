/* A model's loose JSON; starting a gai_process through the gai service. */
package kd.bos.gptas.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import stub.ai.gai.GaiService;

class GPTActionUtilTest {
    @Test
    void parsesTheJsonInsideText() {
        // The JSON object is found inside the surrounding text, and the number comes back as
        // integer 1.
        assertEquals(1, GPTActionUtil.parseObject("Result: {\"a\":1} done").get("a"));
    }

    @Test
    void parsesOddSpacesAndCurlyQuotes() {
        // No-break and ideographic spaces count as whitespace, and curly quotes count as straight
        // quotes.
        assertEquals(2, GPTActionUtil.parseObject("{\u00A0\"a\":\u3000\u30002}").get("a"));
        assertEquals("x", GPTActionUtil.parseObject("ok {“a”: “x”}").get("a"));
    }

    @Test
    void startsAProcess() {
        DynamicObject row = (DynamicObject) EntityMetadataCache.getDataEntityType("gai_process").createInstance();
        row.set("number", "proc12");
        SaveServiceHelper.save(new DynamicObject[]{row});
        // The process is looked up by number. The GaiService stub then records the row's id, the
        // root id and an input map holding the text.
        GPTActionUtil.startProcess("proc12", "root12", "hello");
        assertTrue(GaiService.CALLS.stream().anyMatch(c -> c[0].equals(row.getLong("id")) && c[1].equals("root12")
                && c[2].equals(Collections.singletonMap("input", "hello"))));
    }

    @Test
    void refusesAnUnknownProcess() {
        // No gai_process row is numbered nope12, so starting it throws KDBizException.
        assertThrows(KDBizException.class, () -> GPTActionUtil.startProcess("nope12", "root12b", "x"));
    }
}
