/*
 * Saves chunks in the background. submit records a running task and returns its id at once; a
 * pool thread embeds the chunks in the embedding service's batches, passes them through every
 * plugin's preStore in turn, stores them in one batch and hands the stored chunks to the callback.
 * The task then reads DONE, or FAILED with the error of the step that threw.
 */
package kd.bos.gptas.common.vectortask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.VectorTask;
import kd.bos.gptas.common.VectorStorePlugin;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.gptas.common.embedding.service.EmbeddingService;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.Pair;

/**
 * 向量保存任务管理
 */
public class VectorTaskManager {
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("kd.bos.gptas.common.vectortask.VectorTaskManager", 4);
    private static final Log logger = LogFactory.getLog(VectorTaskManager.class);
    /**
     * Tasks of every manager by id, so getVectorTask finds a task whatever manager submitted it.
     */
    private static final Map<String, VectorTask> tasks = new ConcurrentHashMap<>(16);

    private final EmbeddingService embeddingService;
    private final VectorStoreService vectorStore;
    private final List<VectorStorePlugin> vectorStorePluginList;

    public VectorTaskManager(EmbeddingService embeddingService, VectorStoreService vectorStore, List<VectorStorePlugin> vectorStorePluginList) {
        this.embeddingService = embeddingService;
        this.vectorStore = vectorStore;
        this.vectorStorePluginList = vectorStorePluginList;
    }

    public String submit(List<Chunk> chunks, Consumer<List<Chunk>> resultCallBack) {
        VectorTask task = new VectorTask(UUID.randomUUID().toString());
        tasks.put(task.getId(), task);
        threadPool.submit(() -> {
            try {
                List<Chunk> stored = save(chunks);
                resultCallBack.accept(stored);
                task.setStatus(VectorTask.Status.DONE);
            } catch (RuntimeException e) {
                logger.error("vector task " + task.getId() + " failed", e);
                task.setError(e.getMessage());
                task.setStatus(VectorTask.Status.FAILED);
            }
            return null;
        });
        return task.getId();
    }

    private List<Chunk> save(List<Chunk> chunks) {
        List<VectorChunk> vectorChunks = new ArrayList<>(chunks.size());
        int size = embeddingService.batchSize();
        for (int i = 0; i < chunks.size(); i += size) {
            List<Chunk> batch = chunks.subList(i, Math.min(i + size, chunks.size()));
            List<EmbeddingVector> vectors = embeddingService.batchEmbed(batch.stream().map(Chunk::getContent).collect(Collectors.toList()));
            for (int j = 0; j < vectors.size(); j++) {
                vectorChunks.add(VectorChunk.asVector(batch.get(j), vectors.get(j).getVector()));
            }
        }
        for (VectorStorePlugin vectorStorePlugin : vectorStorePluginList) {
            vectorChunks = vectorStorePlugin.preStore(vectorChunks);
        }
        Pair<List<VectorChunk>, List<VectorChunk>> result = vectorStore.batchStore(vectorChunks);
        return result.getKey().stream().map(VectorChunk::getChunk).collect(Collectors.toList());
    }

    public static VectorTask getVectorTask(String taskId) {
        return tasks.get(taskId);
    }
}
