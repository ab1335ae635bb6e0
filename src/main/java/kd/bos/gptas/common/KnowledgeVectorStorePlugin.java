/*
 * The default plugin, for the knowledge entities: reads each entity's split config through
 * KMConfigService and lets stored chunks and search hits pass unchanged.
 */
package kd.bos.gptas.common;

import java.util.List;

import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.vectordb.model.VectorChunk;

/**
 * 知识库向量存储插件
 */
public class KnowledgeVectorStorePlugin implements VectorStorePlugin {

    @Override
    public List<VectorChunk> preStore(List<VectorChunk> vectorChunks) {
        return vectorChunks;
    }

    @Override
    public List<VectorResult> postSearch(List<VectorResult> results) {
        return results;
    }

    @Override
    public SplitConfig getSplitConfig(String entityId) {
        return KMConfigService.create().getSplitConfig(entityId);
    }
}
