/*
 * A "gai_sourcecode" record: the business a call came from and the name, scene and assistant jump
 * URL registered for it.
 */
package kd.bos.gptas.common;

/**
 * 来源编码信息
 */
public class GptasSourceCodeInfo {
    private String bizType;
    private String businessId;
    private String name;
    private String scene;
    private String assistantJumpUrl;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getAssistantJumpUrl() {
        return assistantJumpUrl;
    }

    public void setAssistantJumpUrl(String assistantJumpUrl) {
        this.assistantJumpUrl = assistantJumpUrl;
    }
}
