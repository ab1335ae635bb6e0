/*
 * A vector search: the query vector and text, how many hits to return, and the filters; a filter
 * left null does not narrow the search.
 */
package kd.bos.gptas.common.vectordb.model;

import java.util.List;

/**
 * A mutable bean filled through its setters. The filter lists correspond to the Chunk fields
 * chunkType, groupId, knowledgeId and id.
 */
public class VectorQuery {
    /**
     * Set from the entity ids a search is made over.
     */
    private List<String> repositoryIds;
    /**
     * The embedding of queryText, compared with the stored chunk vectors.
     */
    private List<Float> queryVector;
    /**
     * These four lists match the filter lists of the widest VectorService.search overload, in the
     * same order.
     */
    private List<String> chunkTypes;
    private List<Long> groupIds;
    private List<Long> knowledgeIds;
    private List<Long> chunkIds;
    /**
     * Left at 0 if setTopK is never called.
     */
    private int topK;
    /**
     * Kept beside its vector, so the search has both the text and its embedding.
     */
    private String queryText;

    public List<String> getRepositoryIds() {
        return repositoryIds;
    }

    public void setRepositoryIds(List<String> repositoryIds) {
        this.repositoryIds = repositoryIds;
    }

    public List<Float> getQueryVector() {
        return queryVector;
    }

    public void setQueryVector(List<Float> queryVector) {
        this.queryVector = queryVector;
    }

    public List<String> getChunkTypes() {
        return chunkTypes;
    }

    public void setChunkTypes(List<String> chunkTypes) {
        this.chunkTypes = chunkTypes;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public List<Long> getKnowledgeIds() {
        return knowledgeIds;
    }

    public void setKnowledgeIds(List<Long> knowledgeIds) {
        this.knowledgeIds = knowledgeIds;
    }

    public List<Long> getChunkIds() {
        return chunkIds;
    }

    public void setChunkIds(List<Long> chunkIds) {
        this.chunkIds = chunkIds;
    }

    public int getTopK() {
        return topK;
    }

    public void setTopK(int topK) {
        this.topK = topK;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }
}
