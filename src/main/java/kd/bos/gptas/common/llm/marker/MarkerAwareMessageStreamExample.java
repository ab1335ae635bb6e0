/*
 * Runnable demo of MarkerAwareMessageStream, which wraps a MessageStream of text chunks and yields
 * MarkerPair items flagged as inside or outside the "<kn>" and "</kn>" markers. main prints the
 * same chunks three ways: unmarked text only, marked text only, and every pair with its marked and
 * end flags.
 */
package kd.bos.gptas.common.llm.marker;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.gptas.api.llm.MarkedMessageStream;
import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.llm.MarkerContent;
import kd.bos.gptas.api.llm.MarkerPair;
import kd.bos.gptas.api.llm.MessageStream;

public class MarkerAwareMessageStreamExample {

    public static void main(String[] args) {
        // The chunks split markers and marked text across boundaries, such as "<k" followed by
        // "n>Knowledge2</k", so the demo feeds in markers that span several messages.
        Queue<String> messages = new LinkedList<>(Arrays.asList(
                "Hello", "<kn>Knowl", "edge1", "-aaabbb", "cccddd", "eeefff</kn>", "World","<k", "n>Knowledge2</k", "n>CCC","AAAA", "BBBB"
        ));

        System.out.println("=== 示例: 标记内容参与流处理 ===");
        System.out.println("原始消息: " + String.join(" ", messages));

        // 1. 内容模式：分离普通文本和标记内容
        demonstrateContentMode(messages);

        // 2. 标记模式：只处理标记内容
        demonstrateMarkerMode(messages);

        // 3. 组合使用
        demonstrateCombinedMode(messages);
    }

    private static void demonstrateContentMode(Queue<String> messages) {
        // Each demo builds its own MarkerAwareMessageStream over a new copy of the queue, so no
        // demo shares a stream with another.
        MarkedMessageStream stream = new MarkerAwareMessageStream(
                createMessageStream(messages),
                Collections.singletonList(new Marker("<kn>", "</kn>", true))
        );

        System.out.println("\n1. 内容模式输出:");
        stream.stream()
                .filter(markerPair -> !markerPair.isMarked())
                .forEach(markerPair -> System.out.println(ResManager.loadKDString("文本: ", "MarkerAwareMessageStreamExample_0", "bos-gptas-common") + markerPair.getContent()));

        // getAllMarkerContents is read only after forEach has traversed stream(), and the
        // collected contents are joined with ", " into one line.
        System.out.println("收集到的标记: " + stream.getAllMarkerContents().stream()
                .map(MarkerContent::getContent)
                .collect(Collectors.joining(", ")));
    }

    private static void demonstrateMarkerMode(Queue<String> messages) {
        MarkerAwareMessageStream stream = new MarkerAwareMessageStream(
                createMessageStream(messages),
                Collections.singletonList(new Marker("<kn>", "</kn>", true))
        );

        System.out.println("\n2. 标记模式输出:");
        // Keeps only pairs whose isMarked is true, the opposite of the filter in content mode.
        stream.stream()
                .filter(MarkerPair::isMarked)
                .forEach(markerPair -> System.out.println(ResManager.loadKDString("文本: ", "MarkerAwareMessageStreamExample_0", "bos-gptas-common") + markerPair.getContent()));
    }

    private static void demonstrateCombinedMode(Queue<String> messages) {
        MarkerAwareMessageStream stream = new MarkerAwareMessageStream(
                createMessageStream(messages),
                Collections.singletonList(new Marker("<kn>", "</kn>", true))
        );

        System.out.println("\n3. 组合模式输出:");
        stream.stream()
                .forEach(markerPair ->
                        System.out.printf(ResManager.loadKDString("文本[%s] 标记[%s] 标记结束[%s]%n", "MarkerAwareMessageStreamExample_1", "bos-gptas-common"),
                                markerPair.getContent(),
                                markerPair.isMarked(),
                                markerPair.getMarkerContent().isEnd())
                );
    }


    private static MessageStream createMessageStream(Queue<String> messages) {
        // Copying into a new LinkedList leaves the queue built in main untouched, so all three
        // demos start from the same twelve chunks.
        return new SimpleMessageStream(new LinkedList<>(messages));
    }
}
