/*
 * A vector store failure, described by its GptasErrorCode.
 */
package kd.bos.gptas.common.vectordb.exception;

import kd.bos.gptas.common.GptasErrorCode;

public class VectorException extends RuntimeException {

    public VectorException(GptasErrorCode errorCode, String detail) {
        super(errorCode + ": " + detail);
    }
}
