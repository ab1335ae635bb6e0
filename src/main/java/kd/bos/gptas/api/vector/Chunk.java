/*
 * One chunk of a knowledge record: its text, the entity and record it belongs to, its group and
 * type, and an optional extended text that, when set, identifies the chunk among search results.
 */
package kd.bos.gptas.api.vector;

/**
 * 知识分块
 */
public class Chunk {
    private Long id;
    private String entityId;
    private Long knowledgeId;
    private String content;
    private Long groupId;
    private String chunkType;
    private String extendContent;

    public Chunk() {
    }

    public Chunk(Long id, String entityId, Long knowledgeId, String content) {
        this.id = id;
        this.entityId = entityId;
        this.knowledgeId = knowledgeId;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Long getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(Long knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getChunkType() {
        return chunkType;
    }

    public void setChunkType(String chunkType) {
        this.chunkType = chunkType;
    }

    public String getExtendContent() {
        return extendContent;
    }

    public void setExtendContent(String extendContent) {
        this.extendContent = extendContent;
    }
}
