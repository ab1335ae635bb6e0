/*
 * A MessageStream over a queue of pieces, taken from its head one by one.
 */
package kd.bos.gptas.common.llm.marker;

import java.util.Queue;

import kd.bos.gptas.api.llm.MessageStream;

public class SimpleMessageStream implements MessageStream {
    private final Queue<String> queue;

    public SimpleMessageStream(Queue<String> queue) {
        this.queue = queue;
    }

    @Override
    public String next() {
        return queue.poll();
    }
}
