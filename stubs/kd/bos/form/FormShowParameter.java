/* Stand-in of the host platform: the parameters to show a form, with a page id of its own. */
package kd.bos.form;

import java.util.UUID;

public class FormShowParameter {
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final OpenStyle openStyle = new OpenStyle();

    public String getPageId() {
        return pageId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
