/* Stand-in of the host platform: the config the front end needs to build a form (page id and show type). */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class FormConfigFactory {
    public static Map<String, Object> createConfig(FormShowParameter parameter) {
        Map<String, Object> config = new HashMap<>();
        config.put("pageId", parameter.getPageId());
        config.put("showType", parameter.getOpenStyle().getShowType());
        return config;
    }
}
