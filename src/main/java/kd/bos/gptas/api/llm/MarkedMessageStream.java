/*
 * A message stream whose pieces are told apart as plain text or text between a marker's tags.
 */
package kd.bos.gptas.api.llm;

import java.util.List;
import java.util.stream.Stream;

/**
 * 带标记的消息流
 */
public interface MarkedMessageStream {

    /**
     * @return the pieces in order, lazily read from the underlying stream
     */
    Stream<MarkerPair> stream();

    /**
     * @return the whole text of each marker met so far, in order
     */
    List<MarkerContent> getAllMarkerContents();
}
