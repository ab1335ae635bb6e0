/*
 * An embedding failure, described by its GptasErrorCode.
 */
package kd.bos.gptas.common.embedding.exception;

import kd.bos.gptas.common.GptasErrorCode;

public class EmbeddingException extends RuntimeException {

    public EmbeddingException(GptasErrorCode errorCode, String detail) {
        super(errorCode + ": " + detail);
    }
}
