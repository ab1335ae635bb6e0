/*
 * The text of one marker, as far as it has been read, and whether its end has been reached.
 */
package kd.bos.gptas.api.llm;

/**
 * 标记内容
 */
public class MarkerContent {
    private final String content;
    private final boolean end;

    public MarkerContent(String content, boolean end) {
        this.content = content;
        this.end = end;
    }

    /**
     * @return the marked text read so far; the whole text once {@link #isEnd()}
     */
    public String getContent() {
        return content;
    }

    public boolean isEnd() {
        return end;
    }
}
