/*
 * Defines the contract a vector database backend implements: search, single and batch store,
 * deletion by entity and version, and paged query. The public entry points search, store and
 * batchStore are default methods that forward straight to the abstract doSearch, doStore and
 * doBatchStore. An implementation therefore supplies the do-methods, and callers use the entry
 * points. The deprecated postSearch, preStore and preBatchStore hooks are not called by these
 * defaults and only pass their input through.
 */
package kd.bos.gptas.common.vectordb.service;

import java.util.List;
import java.util.Map;

import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.VectorStorePlugin;
import kd.bos.gptas.common.vectordb.exception.VectorException;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.model.VectorQuery;
import kd.bos.util.Pair;

/**
 * 最顶层的向量检索服务
 */
public interface VectorStoreService extends VectorStoreFeature {

    /** 执行检索操作 **/
    default List<VectorResult> search(VectorQuery vectorQuery) throws VectorException {
        // Forwards unchanged, with no step before or after, so any VectorException from doSearch
        // reaches the caller as is.
        return doSearch(vectorQuery);
    }

    /**
     * 实际执行检索逻辑
     * @param vectorQuery
     * @return
     * @throws VectorException
     */
    List<VectorResult> doSearch(VectorQuery vectorQuery) throws VectorException;

    /**
     * 返回结果的后续处理，不应该在这里执行耗时操作
     * @param query
     * @param results
     * @return
     */
    @Deprecated
    default List<VectorResult> postSearch(VectorQuery query, List<VectorResult> results) {
        // Identity default that returns the same list instance, so results pass through untouched
        // unless overridden.
        return results;
    }

    /** 向量存储服务 **/
    default boolean store(VectorChunk vectorChunk) throws VectorException {
        // Returns whatever doStore reports; nothing filters the chunk before it is stored.
        return doStore(vectorChunk);
    }

    /**
     * 实际执行存储逻辑
     * @param vectorChunk
     * @return
     */
    boolean doStore(VectorChunk vectorChunk) throws VectorException;

    /**
     * 存储前的预处理
     * @param vectorChunk
     * @return 为true时才会继续向量数据库的存储
     */
    @Deprecated
    default boolean preStore(VectorChunk vectorChunk) {
        // The default accepts every chunk.
        return true;
    }

    /**
     * 批量向量存储服务
     * @param vectorChunks
     * @return 前者代表存储成功的向量列表，后者代表存储失败的向量列表
     */
    default Pair<List<VectorChunk>, List<VectorChunk>> batchStore(List<VectorChunk> vectorChunks) throws VectorException {
        // Passes the whole list to doBatchStore with no filtering step; the success/failure split
        // comes entirely from the implementation.
        return doBatchStore(vectorChunks);
    }

    /**
     * 实际执行批量存储逻辑
     * @param vectorChunks
     * @return 前者代表存储成功的向量列表，后者代表存储失败的向量列表
     */
    Pair<List<VectorChunk>, List<VectorChunk>> doBatchStore(List<VectorChunk> vectorChunks) throws VectorException;

    /**
     * 批量数据存储前的预处理
     * @param vectorChunks
     * @return 需要继续存储到向量数据库的向量列表
     */
    @Deprecated
    default List<VectorChunk> preBatchStore(List<VectorChunk> vectorChunks) {
        // The default keeps every chunk and returns the same list.
        return vectorChunks;
    }

    /**
     * 删除不同版本下的向量信息
     * @param entityNumber
     * @param versionId
     * @throws VectorException
     */
    void delete(String entityNumber, List<Long> versionId) throws VectorException;

    /**
     * 根据当前查询条件为返回值添加索引信息
     * @param entityNumber
     * @param fieldNames
     * @param pageSize
     * @return
     */
    Map<String, List<?>> query(String entityNumber, List<Long> fieldNames, long pageSize, long number);

    /**
     * 删除所有
     * 有风险，做了保留，不建议使用
     */
    default void deleteAll(String entityId) {
    }

    /**
     * 设置向量数据库插件
     */
    default void setVectorStorePlugin(List<VectorStorePlugin> vectorStorePluginList) {
    }
}
