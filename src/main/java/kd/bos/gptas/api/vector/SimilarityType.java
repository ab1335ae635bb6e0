/*
 * How a search score is measured: cosine similarity, where higher is better, or Euclidean (L2)
 * distance, where lower is better.
 */
package kd.bos.gptas.api.vector;

/**
 * 相似度类型
 */
public enum SimilarityType {
    COSINE,
    EUCLIDEAN
}
