/*
 * Enumerates the preset assistants, each pairing a fixed numeric id with a relative icon path, and
 * offers static lookups by id.
 */
package kd.bos.gptas.utils;

import java.util.Arrays;
import java.util.List;

/**
 * 预置助手枚举类
 */
public enum  AssistantPreset {

    dev_qa(100000L,"/images/pc/other/assistant_dev_qa.png"),
    comment_gen(100001L,"/images/pc/other/assistant_comment_gen.png"),
    code_optimize(100002L,"/images/pc/other/assistant_code_optimize.png"),
    code_completion(100003L,"/images/pc/other/assistant_code_completion.png"),
    code_explain(100004L,"/images/pc/other/assistant_code_explain.png"),
    code_gen(100005L,"/images/pc/other/assistant_code_gen.png");


    private Long id;
    private String iconUrl;

    private AssistantPreset(Long id, String iconUrl) {
        this.id = id;
        this.iconUrl = iconUrl;
    }

    public Long getId() {
        return id;
    }
    /**
     * The setters change the shared enum constant itself, so any change is seen by every caller in
     * the JVM.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 通过助手id获取助手icon
     */
    public static String getIconUrl(Long id){
        for (AssistantPreset assistant : AssistantPreset.values()) {
            if(assistant.getId().equals(id)){
                return assistant.getIconUrl();
            }
        }
        // An id that matches no constant, including null, yields an empty string rather than null.
        return "";
    }

    /**
     *  判断是否是预置助手
     */
    public static Boolean isPresetAssistant(Long id){
        // The ids are repeated here instead of being read from the constants, so a new constant
        // must be added here too. For example, 100003L returns true and 100006L returns false.
        List<Long> presetAssistantIds = Arrays.asList(100000L,100001L,100002L,100003L,100004L,100005L);
        if(presetAssistantIds.contains(id)){
            return true;
        }
        return false;
    }
}
