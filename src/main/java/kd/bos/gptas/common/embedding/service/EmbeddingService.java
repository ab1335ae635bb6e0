/*
 * Contract for turning text into embedding vectors, one at a time or in batches, and for reporting
 * the model type and vector dimension; batchSize defaults to 16 and isApiDimension to false unless
 * overridden.
 */
package kd.bos.gptas.common.embedding.service;

import java.util.List;

import kd.bos.gptas.common.embedding.exception.EmbeddingException;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;

public interface EmbeddingService {
    EmbeddingVector embed(String text) throws EmbeddingException;
    List<EmbeddingVector> batchEmbed(List<String> texts) throws EmbeddingException;
    String getModelType();

    /**
     * 向量维度
     */
    int dimension();

    /**
     * 是否支持批量接口
     */
    boolean supportBatch();

    /**
     * 支持最大批量个数
     */
    default int batchSize() {
        return 16;
    }


    default boolean isApiDimension() {
        return false;
    }

}
