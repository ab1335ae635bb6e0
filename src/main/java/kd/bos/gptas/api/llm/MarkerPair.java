/*
 * One piece of a marked stream: its text, whether it lies inside a marker, and that marker's content.
 */
package kd.bos.gptas.api.llm;

/**
 * 流片段
 */
public class MarkerPair {
    private final String content;
    private final boolean marked;
    private final MarkerContent markerContent;

    public MarkerPair(String content, boolean marked, MarkerContent markerContent) {
        this.content = content;
        this.marked = marked;
        this.markerContent = markerContent;
    }

    public String getContent() {
        return content;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * @return never null; on plain text an empty content that is not ended
     */
    public MarkerContent getMarkerContent() {
        return markerContent;
    }
}
