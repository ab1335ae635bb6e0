/*
 * Capability flags a vector store can override; both vector and full-text support default to
 * false.
 */
package kd.bos.gptas.common.vectordb.service;

/**
 * 向量检索服务，根据不同的检索情况，取决于向量数据库是否支持对应的能力，或者现有代码的限制
 */
public interface VectorStoreFeature {
    /**
     * 该向量数据库是否支持向量存储和检索
     */
    default boolean supportVector() {
        return false;
    }

    /**
     * 该向量数据库是否支持全文存储和检索
     */
    default boolean supportFullText() {
        return false;
    }
}
