/* Error codes by number, their text and their ErrorCode. */
package kd.bos.gptas.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.exception.ErrorCode;

class GptasErrorCodeTest {
    @Test
    void describesACode() {
        // fromCode maps the number to its constant; toString puts the number in brackets before
        // the text, and toErrorCode carries the number as a string code.
        GptasErrorCode code = GptasErrorCode.fromCode(11001);
        assertEquals("[11001] 向量存储连接错误", code.toString());
        ErrorCode errorCode = code.toErrorCode();
        assertEquals("11001", errorCode.getCode());
        assertEquals("向量存储连接错误", errorCode.getMessage());
    }

    @Test
    void findsEachCodeAndNoOther() {
        // An unmatched number such as 99999 falls back to UNKNOWN_ERROR rather than null or an
        // exception, and the loop checks that every constant round-trips through its own code.
        assertEquals(GptasErrorCode.UNKNOWN_ERROR, GptasErrorCode.fromCode(99999));
        for (GptasErrorCode code : GptasErrorCode.values()) {
            assertEquals(code, GptasErrorCode.fromCode(code.getCode()));
        }
    }
}
