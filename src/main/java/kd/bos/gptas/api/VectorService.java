/*
 * The module's contract for maintaining and searching knowledge vectors; VectorServiceImpl is its
 * implementation.
 */
package kd.bos.gptas.api;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorTask;
import kd.bos.orm.query.QFilter;

/**
 * 向量数据维护接口
 */
public interface VectorService {

    /**
     * Every overload narrows the search by entity; the longer ones add filters, up to chunk type,
     * group, knowledge record and chunk id.
     */
    List<VectorResult> search(List<String> entityIds, String content, int topK);

    List<VectorResult> search(List<String> entityIds, List<QFilter> qFilters, String content, int topK);

    List<VectorResult> search(List<String> entityIds, List<Long> knowledgeIds, List<Long> chunkIds, String content, int topK);

    List<VectorResult> search(List<String> entityIds, List<String> chunkTypes, List<Long> knowledgeIds, List<Long> chunkIds, String content, int topK);

    List<VectorResult> search(List<String> entityIds, List<String> chunkTypes, List<Long> groupIds, List<Long> knowledgeIds, List<Long> chunkIds, String content, int topK);

    /**
     * Stores one chunk given as its parts: entity, record, chunk id and text.
     */
    void save(String entityId, Long knowledgeId, Long chunkId, String content);

    void save(Chunk chunk);

    boolean batchSave(String entityId, List<Chunk> chunks);

    /**
     * Returns a task id that getSaveTask looks up; the task stays RUNNING until it turns DONE or
     * FAILED.
     */
    String submitSaveTask(List<Chunk> chunks, Consumer<List<Chunk>> resultCallBack);

    VectorTask getSaveTask(String taskId);

    void delete(String entityId, List<Long> chunkIds);

    /**
     * Removes every vector of the entity, whereas delete removes only the listed chunk ids.
     */
    void deleteAll(String entityId);

    void unAudit(String entityId, List<Chunk> chunks);
}
