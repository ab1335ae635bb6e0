/*
 * Enumerates error codes grouped by numeric range: general errors from 10000, vector store errors
 * from 11000 and embedding errors from 12000. Each constant pairs an int code with a
 * MultiLangEnumBridge. The text is resolved through loadKDString on every call, not stored as a
 * string. getMessage, toString and toErrorCode all build on that lookup, and fromCode maps an int
 * back to its constant.
 */
package kd.bos.gptas.common;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.exception.ErrorCode;

public enum GptasErrorCode {

    // 通用系统错误 (10000-10999)
    UNKNOWN_ERROR(10000, new MultiLangEnumBridge("未知错误", "GptasErrorCode_0", "bos-gptas-common")),
    INVALID_PARAMETER(10001,new MultiLangEnumBridge("参数无效", "GptasErrorCode_1", "bos-gptas-common")),
    SERVICE_NOT_AVAILABLE(10002, new MultiLangEnumBridge("服务不可用", "GptasErrorCode_2", "bos-gptas-common")),
    OPERATION_TIMEOUT(10003, new MultiLangEnumBridge("操作超时", "GptasErrorCode_3", "bos-gptas-common")),

    // 向量存储错误 (11000-11999)
    VECTOR_STORE_ERROR(11000, new MultiLangEnumBridge("向量存储错误", "GptasErrorCode_4", "bos-gptas-common")),
    VECTOR_STORE_CONNECTION_ERROR(11001, new MultiLangEnumBridge("向量存储连接错误", "GptasErrorCode_5", "bos-gptas-common")),
    VECTOR_STORE_WRITE_ERROR(11002, new MultiLangEnumBridge("向量写入错误", "GptasErrorCode_6", "bos-gptas-common")),
    VECTOR_STORE_READ_ERROR(11003, new MultiLangEnumBridge("向量读取错误", "GptasErrorCode_7", "bos-gptas-common")),
    VECTOR_STORE_DELETE_ERROR(11004, new MultiLangEnumBridge("向量删除错误", "GptasErrorCode_8", "bos-gptas-common")),
    VECTOR_DIMENSION_MISMATCH(11005, new MultiLangEnumBridge("向量维度不匹配", "GptasErrorCode_9", "bos-gptas-common")),
    VECTOR_ID_NOT_FOUND(11006, new MultiLangEnumBridge("向量ID不存在", "GptasErrorCode_10", "bos-gptas-common")),
    VECTOR_BATCH_OPERATION_ERROR(11007, new MultiLangEnumBridge("向量批量操作错误", "GptasErrorCode_11", "bos-gptas-common")),
    VECTOR_SEARCH_ERROR(11008, new MultiLangEnumBridge("向量检索错误", "GptasErrorCode_12", "bos-gptas-common")),

    // Embedding错误 (12000-12999)
    EMBEDDING_ERROR(12000, new MultiLangEnumBridge("Embedding错误", "GptasErrorCode_13", "bos-gptas-common")),
    EMBEDDING_SERVICE_ERROR(12001, new MultiLangEnumBridge("Embedding服务错误", "GptasErrorCode_14", "bos-gptas-common" )),
    EMBEDDING_REQUEST_ERROR(12002, new MultiLangEnumBridge("Embedding请求错误", "GptasErrorCode_15", "bos-gptas-common")),
    EMBEDDING_RESPONSE_ERROR(12003, new MultiLangEnumBridge("Embedding响应错误", "GptasErrorCode_16", "bos-gptas-common")),
    EMBEDDING_TIMEOUT_ERROR(12004, new MultiLangEnumBridge("Embedding超时", "GptasErrorCode_17", "bos-gptas-common")),
    EMBEDDING_QUOTA_EXCEEDED(12005, new MultiLangEnumBridge("Embedding配额超限", "GptasErrorCode_18", "bos-gptas-common")),
    EMBEDDING_MODEL_ERROR(12006, new MultiLangEnumBridge("Embedding模型错误", "GptasErrorCode_19", "bos-gptas-common")),
    EMBEDDING_TEXT_TOO_LONG(12007, new MultiLangEnumBridge("文本长度超限", "GptasErrorCode_20", "bos-gptas-common")),
    EMBEDDING_BATCH_ERROR(12008, new MultiLangEnumBridge("批量Embedding错误", "GptasErrorCode_21", "bos-gptas-common")),;

    /**
     * Every constant has a distinct code, which lets fromCode return a single match.
     */
    private final int code;
    private final MultiLangEnumBridge message;

    GptasErrorCode(int code, MultiLangEnumBridge message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 获取错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取错误消息
     */
    public String getMessage() {
        // The message is loaded again on each call, and the enum keeps no resolved text.
        return message.loadKDString();
    }

    /**
     * 根据错误码查找对应的枚举值
     */
    public static GptasErrorCode fromCode(int code) {
        // Scans all 22 constants in declaration order. An unknown code such as 99999 falls through
        // to UNKNOWN_ERROR rather than null, so a caller cannot tell a real 10000 from a code that
        // matched nothing.
        for (GptasErrorCode errorCode : values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }
        return UNKNOWN_ERROR;
    }

    @Override
    public String toString() {
        // For VECTOR_STORE_CONNECTION_ERROR this yields "[11001] " followed by the resolved
        // message text.
        return String.format("[%d] %s", code, getMessage());
    }

    /**
     * 转换为ErrorCode对象
     */
    public ErrorCode toErrorCode() {
        // The int code becomes its decimal string, so 12005 becomes "12005", because ErrorCode is
        // built here from a string code and the resolved message.
        return new ErrorCode(String.valueOf(code), getMessage());
    }



}
