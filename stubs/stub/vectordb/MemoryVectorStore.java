/*
 * Replacement of the vector database, which can't be had here: keeps each entity's chunks and
 * vectors in memory, in insertion order, ranks searches by cosine similarity and honours topK and
 * every filter of the query.
 */
package stub.vectordb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.SimilarityType;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.GptasErrorCode;
import kd.bos.gptas.common.vectordb.exception.VectorException;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.model.VectorQuery;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;
import kd.bos.util.Pair;

/**
 * Searches are exact: every chunk of each matching entity is scored by cosine and sorted, where a
 * real vector database would search an index, and nothing outlives the process. A null filter lets
 * every value through.
 */
public class MemoryVectorStore implements VectorStoreService {
    private final int dimension;
    /** entity id -> chunk id -> stored chunk */
    private final Map<String, Map<Long, VectorChunk>> entities = new ConcurrentHashMap<>();

    public MemoryVectorStore(int dimension) {
        this.dimension = dimension;
    }

    @Override
    public boolean supportVector() {
        return true;
    }

    @Override
    public List<VectorResult> doSearch(VectorQuery query) {
        List<VectorChunk> candidates = new ArrayList<>();
        for (Map.Entry<String, Map<Long, VectorChunk>> entity : entities.entrySet()) {
            if (matches(query.getRepositoryIds(), entity.getKey())) {
                synchronized (entity.getValue()) {
                    candidates.addAll(entity.getValue().values());
                }
            }
        }
        return candidates.stream()
                .filter(v -> matches(query.getChunkTypes(), v.getChunk().getChunkType())
                        && matches(query.getGroupIds(), v.getChunk().getGroupId())
                        && matches(query.getKnowledgeIds(), v.getChunk().getKnowledgeId())
                        && matches(query.getChunkIds(), v.getChunk().getId()))
                .map(v -> new VectorResult(v.getChunk(), cosine(query.getQueryVector(), v.getVector()), SimilarityType.COSINE.name()))
                .sorted((a, b) -> Float.compare(b.getScore(), a.getScore()))
                .limit(query.getTopK())
                .collect(Collectors.toList());
    }

    private static boolean matches(Collection<?> filter, Object value) {
        return filter == null || filter.contains(value);
    }

    private static float cosine(List<Float> a, List<Float> b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.size(); i++) {
            dot += a.get(i) * b.get(i);
            na += a.get(i) * a.get(i);
            nb += b.get(i) * b.get(i);
        }
        // A zero vector on either side scores 0 rather than dividing by zero.
        return na == 0 || nb == 0 ? 0f : (float) (dot / Math.sqrt(na * nb));
    }

    @Override
    public boolean doStore(VectorChunk vectorChunk) {
        // A missing or wrong-sized vector throws, and doBatchStore catches that per chunk and
        // lists the chunk as failed.
        if (vectorChunk.getVector() == null || vectorChunk.getVector().size() != dimension) {
            throw new VectorException(GptasErrorCode.VECTOR_DIMENSION_MISMATCH, "chunk " + vectorChunk.getChunk().getId());
        }
        Chunk chunk = vectorChunk.getChunk();
        Map<Long, VectorChunk> chunks = entities.computeIfAbsent(chunk.getEntityId(), k -> new LinkedHashMap<>());
        synchronized (chunks) {
            chunks.put(chunk.getId(), vectorChunk);
        }
        return true;
    }

    @Override
    public Pair<List<VectorChunk>, List<VectorChunk>> doBatchStore(List<VectorChunk> vectorChunks) {
        List<VectorChunk> stored = new ArrayList<>();
        List<VectorChunk> failed = new ArrayList<>();
        for (VectorChunk vectorChunk : vectorChunks) {
            try {
                doStore(vectorChunk);
                stored.add(vectorChunk);
            } catch (VectorException e) {
                failed.add(vectorChunk);
            }
        }
        return new Pair<>(stored, failed);
    }

    @Override
    public void delete(String entityNumber, List<Long> chunkIds) {
        Map<Long, VectorChunk> chunks = entities.get(entityNumber);
        if (chunks != null) {
            synchronized (chunks) {
                chunks.keySet().removeAll(chunkIds);
            }
        }
    }

    @Override
    public void deleteAll(String entityId) {
        entities.remove(entityId);
    }

    /**
     * One page, from offset and at most limit rows, of the entity's chunks whose knowledge id is
     * listed, as the parallel lists "id", "vector" and "knowledgeId".
     */
    @Override
    public Map<String, List<?>> query(String entityNumber, List<Long> knowledgeIds, long offset, long limit) {
        List<VectorChunk> page;
        // An unknown entity gives empty lists under all three keys.
        Map<Long, VectorChunk> chunks = entities.getOrDefault(entityNumber, new LinkedHashMap<>());
        synchronized (chunks) {
            page = chunks.values().stream()
                    .filter(v -> matches(knowledgeIds, v.getChunk().getKnowledgeId()))
                    .skip(offset).limit(limit).collect(Collectors.toList());
        }
        Map<String, List<?>> result = new HashMap<>();
        result.put("id", page.stream().map(v -> v.getChunk().getId()).collect(Collectors.toList()));
        result.put("vector", page.stream().map(VectorChunk::getVector).collect(Collectors.toList()));
        result.put("knowledgeId", page.stream().map(v -> v.getChunk().getKnowledgeId()).collect(Collectors.toList()));
        return result;
    }
}
