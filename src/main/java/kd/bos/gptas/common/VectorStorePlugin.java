/*
 * Hooks around vector storage: tells whether an entity's chunks are vectorised, may rewrite or
 * drop chunks before they are stored and reshape hits after a search.
 */
package kd.bos.gptas.common;

import java.util.List;

import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.vectordb.model.VectorChunk;

/**
 * 向量存储插件
 */
public interface VectorStorePlugin {

    /**
     * @return 需要继续存储的向量列表
     */
    List<VectorChunk> preStore(List<VectorChunk> vectorChunks);

    /**
     * @return 处理后的搜索结果
     */
    List<VectorResult> postSearch(List<VectorResult> results);

    SplitConfig getSplitConfig(String entityId);
}
