/*
 * Resolves an EmbeddingService through the first EmbeddingFactory that ServiceLoaderUtil finds,
 * built either from a dimension and model name or from a DynamicEmbeddingModel.
 */
package kd.bos.gptas.common.embedding;

import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.common.ServiceLoaderUtil;
import kd.bos.gptas.common.embedding.service.EmbeddingService;

public interface EmbeddingFactory {

    /**
     * 构建 EmbeddingService 实例
     */
    @Deprecated
    static EmbeddingService create(EmbeddingModel embeddingModel) {
        EmbeddingFactory embeddingProvider = ServiceLoaderUtil.getFirstService(EmbeddingFactory.class);
        return embeddingProvider.getEmbeddingService(embeddingModel.getDimension(), embeddingModel.getModelName());
    }

    static EmbeddingService create(DynamicEmbeddingModel embeddingModel) {
        EmbeddingFactory embeddingProvider = ServiceLoaderUtil.getFirstService(EmbeddingFactory.class);
        return embeddingProvider.getEmbeddingService(embeddingModel);
    }

    @Deprecated
    EmbeddingService getEmbeddingService(int dimension, String modelName);

    /**
     * Bridges to the two-argument form and passes the model's service number in the modelName
     * slot, so an implementation that provides only that method also serves dynamic models.
     */
    default EmbeddingService getEmbeddingService(DynamicEmbeddingModel dynamicEmbeddingModel) {
        return getEmbeddingService(dynamicEmbeddingModel.getDimension(), dynamicEmbeddingModel.getServiceNumber());
    }
}
