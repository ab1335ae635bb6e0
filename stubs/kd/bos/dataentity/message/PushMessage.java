/* Stand-in of the host platform: a message pushed over websocket to a page. */
package kd.bos.dataentity.message;

public class PushMessage {
    private final PushMessageRange range;
    private final String pageId;
    private final String content;

    public PushMessage(PushMessageRange range, String pageId, String content) {
        this.range = range;
        this.pageId = pageId;
        this.content = content;
    }

    public PushMessageRange getRange() {
        return range;
    }

    public String getPageId() {
        return pageId;
    }

    public String getContent() {
        return content;
    }
}
