/*
 * One search hit: the chunk, its score and how the score was measured (a SimilarityType name).
 */
package kd.bos.gptas.api.vector;

/**
 * 向量搜索结果
 */
public class VectorResult {
    private final Chunk chunk;
    private final float score;
    private final String similarityType;

    public VectorResult(Chunk chunk, float score, String similarityType) {
        this.chunk = chunk;
        this.score = score;
        this.similarityType = similarityType;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public float getScore() {
        return score;
    }

    public String getSimilarityType() {
        return similarityType;
    }
}
