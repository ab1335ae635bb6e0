/*
 * A marker: the start and end tags around marked text, and whether that text flows through the stream.
 */
package kd.bos.gptas.api.llm;

/**
 * 标记
 */
public class Marker {
    private final String start;
    private final String end;
    private final boolean streamed;

    /**
     * @param streamed whether marked text also flows through the stream (标记内容参与流处理);
     *                 if false it is only collected
     */
    public Marker(String start, String end, boolean streamed) {
        this.start = start;
        this.end = end;
        this.streamed = streamed;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public boolean isStreamed() {
        return streamed;
    }
}
