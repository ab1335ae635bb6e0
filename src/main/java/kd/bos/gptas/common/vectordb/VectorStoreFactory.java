/*
 * Chooses a VectorStoreFactory implementation through ServiceLoaderUtil and asks it for a
 * VectorStoreService sized to an embedding model's dimension. By default the first factory found
 * is used. When the tenant property "ai.vdb.enable" equals "true", the factory whose getName
 * returns "vdb" takes precedence, and the first one remains if none matches.
 */
package kd.bos.gptas.common.vectordb;

import java.util.List;

import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.common.ServiceLoaderUtil;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;
import kd.bos.gptas.utils.SystemPropertyUtils;

public interface VectorStoreFactory {

    String VECTORSTORE_FACTORYNAME_VDB = "vdb";
    String VECTORSTORE_FACTORYNAME_MILVUS = "milvus";


    /**
     * 构建 VectorStoreService 实例
     */
    @Deprecated
    static VectorStoreService create(EmbeddingModel embeddingModel) {
        VectorStoreFactory vectorStoreProvider = ServiceLoaderUtil.getFirstService(VectorStoreFactory.class);
        // The comparison is with Boolean.TRUE.toString(), which is exactly "true", so "TRUE", a
        // missing property or any other value keeps the first factory.
        if (Boolean.TRUE.toString().equals(SystemPropertyUtils.getPropertyByTenant("ai.vdb.enable"))) {
            //优先使用 vdb 处理器
            List<VectorStoreFactory> vectorStoreFactories = ServiceLoaderUtil.loadAllServices(VectorStoreFactory.class);
            for (VectorStoreFactory vectorStoreFactory : vectorStoreFactories) {
                if (vectorStoreFactory.getName().equals(VECTORSTORE_FACTORYNAME_VDB)) {
                    vectorStoreProvider = vectorStoreFactory;
                    break;
                }
            }
        }
        return vectorStoreProvider.getVectorStore(embeddingModel.getDimension(), embeddingModel.getModelName());
    }

    static VectorStoreService create(DynamicEmbeddingModel embeddingModel) {
        VectorStoreFactory vectorStoreProvider = ServiceLoaderUtil.getFirstService(VectorStoreFactory.class);
        if (Boolean.TRUE.toString().equals(SystemPropertyUtils.getPropertyByTenant("ai.vdb.enable"))) {
            //优先使用 vdb 处理器
            List<VectorStoreFactory> vectorStoreFactories = ServiceLoaderUtil.loadAllServices(VectorStoreFactory.class);
            for (VectorStoreFactory vectorStoreFactory : vectorStoreFactories) {
                if (vectorStoreFactory.getName().equals(VECTORSTORE_FACTORYNAME_VDB)) {
                    vectorStoreProvider = vectorStoreFactory;
                    break;
                }
            }
        }
        // Unlike the deprecated overload, which passes getModelName, this passes the model's
        // service number as the modelName argument.
        return vectorStoreProvider.getVectorStore(embeddingModel.getDimension(), embeddingModel.getServiceNumber());
    }

    /**
     * Compared with VECTORSTORE_FACTORYNAME_VDB when the tenant switch is on.
     */
    String getName();

    VectorStoreService getVectorStore(int dimension, String modelName);
}
