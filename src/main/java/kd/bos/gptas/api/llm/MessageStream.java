/*
 * A stream of the text pieces of a model's answer, read one piece at a time as they arrive.
 */
package kd.bos.gptas.api.llm;

/**
 * 消息流
 */
public interface MessageStream {

    /**
     * @return the next piece, or null at the end of the stream
     */
    String next();
}
