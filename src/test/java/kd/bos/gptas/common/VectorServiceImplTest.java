/*
 * Drives VectorServiceImpl end to end against the in-memory vector store. The tests cover save and
 * search, each search filter, duplicate removal, plugin hooks, ranking across similarity types,
 * batch and background saves, and deletion with the embedding cache. They also cover placeholder
 * vectors and choosing the store per tenant. Each test builds its service for its own entity name,
 * which first writes that entity's split-config property, so one test's settings and stored rows
 * don't reach another. The request context fixes tenant t-vec, which the vdb test's property name
 * is built from.
 */
package kd.bos.gptas.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorTask;
import kd.bos.gptas.common.embedding.EmbeddingDBCacheService;
import kd.bos.gptas.common.embedding.EmbeddingFactory;
import kd.bos.gptas.common.embedding.EmbeddingTextData;
import kd.bos.gptas.common.vectordb.VectorStoreFactory;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.model.VectorQuery;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.vectordb.MemoryVectorStoreFactory;

class VectorServiceImplTest {
    /**
     * 32 dimensions, matching the split config JSON, the all-ones query vector and the 32
     * placeholder values checked later.
     */
    private static final DynamicEmbeddingModel MODEL = new DynamicEmbeddingModel(32, "vec-test");

    @BeforeEach
    void context() {
        RequestContext rc = new RequestContext();
        rc.setTenantId("t-vec");
        rc.setTraceId("trace-vec");
        RequestContext.set(rc);
    }

    private static VectorServiceImpl service(String entity, boolean enableVector) {
        // The per-entity property decides whether that entity's saves are embedded; with
        // enableVector false, the stored vector is a placeholder.
        System.setProperty("ai.km.splitconfig." + entity,
                "{\"enableVector\":" + enableVector + ",\"embeddingModel\":{\"serviceNumber\":\"vec-test\",\"dimension\":32}}");
        return new VectorServiceImpl(MODEL);
    }

    private static Chunk chunk(String entity, long id, long knowledgeId, String content) {
        // Constructor order is chunk id, entity, knowledge id, content. Group 0 means that only
        // the chunk set to group 7 matches the group filter.
        Chunk chunk = new Chunk(id, entity, knowledgeId, content);
        chunk.setGroupId(0L);
        return chunk;
    }

    private static List<Long> ids(List<VectorResult> results) {
        return results.stream().map(r -> r.getChunk().getId()).collect(Collectors.toList());
    }

    private static List<?> stored(String entity, String column) {
        // Reads up to 1000 unfiltered rows and returns a single column such as id or vector.
        return VectorStoreFactory.create(MODEL).query(entity, null, 0, 1000).get(column);
    }

    @Test
    void searchRanksTheNearestChunkFirst() {
        VectorServiceImpl service = service("vt_rank", true);
        // Arguments are entity, knowledge id, chunk id and content; ids reads back the chunk id,
        // here 11.
        service.save("vt_rank", 1L, 11L, "How to reset a forgotten password");
        service.save("vt_rank", 2L, 12L, "Submitting an expense claim for travel");
        service.save("vt_rank", 3L, 13L, "Approving expense claims as a manager");
        // topK 2 caps the hits at two. Only the first hit is checked, since the order of the rest
        // depends on the embeddings.
        List<VectorResult> hits = service.search(Collections.singletonList("vt_rank"), "reset my password", 2);
        assertEquals(Arrays.asList(11L), ids(hits).subList(0, 1));
        assertEquals(2, hits.size());
    }

    @Test
    void eachFilterNarrowsTheHits() {
        VectorServiceImpl service = service("vt_filter", true);
        List<String> entity = Collections.singletonList("vt_filter");
        service.save("vt_filter", 1L, 21L, "expense claim one");
        service.save("vt_filter", 2L, 22L, "expense claim two");
        // Chunk 23 is the only one in knowledge 3 with type faq and group 7; the others have no
        // type and group 0.
        Chunk typed = chunk("vt_filter", 23L, 3L, "expense claim three");
        typed.setChunkType("faq");
        typed.setGroupId(7L);
        service.save(typed);
        // Entity rows 1–3, numbered N1–N3, back the knowledge ids, so a QFilter on number can
        // select chunks through their knowledge record.
        for (long id = 1; id <= 3; id++) {
            DynamicObject row = (DynamicObject) EntityMetadataCache.getDataEntityType("vt_filter").createInstance();
            row.set("id", id);
            row.set("number", "N" + id);
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
        // Unfiltered, all three chunks match, and an entity with nothing stored matches none.
        assertEquals(3, service.search(entity, "expense", 5).size());
        assertEquals(0, service("vt_other", true).search(Collections.singletonList("vt_other"), "expense", 5).size());
        // Filters in turn: knowledge id 2 gives chunk 22, chunk id 21 gives 21, type faq gives 23
        // and group 7 gives 23.
        assertEquals(Arrays.asList(22L), ids(service.search(entity, Arrays.asList(2L), null, "expense", 5)));
        assertEquals(Arrays.asList(21L), ids(service.search(entity, null, Arrays.asList(21L), "expense", 5)));
        assertEquals(Arrays.asList(23L), ids(service.search(entity, Arrays.asList("faq"), null, null, "expense", 5)));
        assertEquals(Arrays.asList(23L), ids(service.search(entity, null, Arrays.asList(7L), null, null, "expense", 5)));
        // number = N2 resolves to knowledge 2 and so to chunk 22; N9 matches no row, which leaves
        // no hits at all.
        assertEquals(Arrays.asList(22L), ids(service.search(entity, Arrays.asList(new QFilter("number", "=", "N2")), "expense", 5)));
        assertEquals(0, service.search(entity, Arrays.asList(new QFilter("number", "=", "N9")), "expense", 5).size());
    }

    @Test
    void duplicatesByContentOrExtendedContentGo() {
        VectorServiceImpl service = service("vt_dup", true);
        // Chunks 31 and 32 share content, and 33 and 34 share extended content; search keeps one
        // of each pair, so 2 of the 4 come back.
        service.save("vt_dup", 1L, 31L, "same text");
        service.save("vt_dup", 1L, 32L, "same text");
        Chunk a = chunk("vt_dup", 33L, 1L, "first wording");
        Chunk b = chunk("vt_dup", 34L, 1L, "second wording");
        a.setExtendContent("one answer");
        b.setExtendContent("one answer");
        service.save(a);
        service.save(b);
        assertEquals(2, service.search(Collections.singletonList("vt_dup"), "same text", 10).size());
    }

    /** A plugin that records what it was handed and answers searches with the given hits. */
    private static class RecordingPlugin implements VectorStorePlugin {
        /**
         * Holds each content as handed to preStore, before this plugin appends its "+".
         */
        final List<String> stored = new ArrayList<>();
        final List<VectorResult> hits;
        final boolean drop;

        RecordingPlugin(boolean drop, VectorResult... hits) {
            this.drop = drop;
            this.hits = Arrays.asList(hits);
        }

        @Override
        public List<VectorChunk> preStore(List<VectorChunk> chunks) {
            chunks.forEach(c -> stored.add(c.getChunk().getContent()));
            chunks.forEach(c -> c.getChunk().setContent(c.getChunk().getContent() + "+"));
            // preStore appends "+" to each content in place. A second plugin therefore sees
            // "text+", the store keeps "text++", and drop makes nothing reach the store.
            return drop ? Collections.emptyList() : chunks;
        }

        @Override
        public List<VectorResult> postSearch(List<VectorResult> results) {
            // With no fixed hits given, the results pass through unchanged; otherwise the fixed
            // hits replace them. Either way a new list is returned.
            return new ArrayList<>(hits.isEmpty() ? results : hits);
        }

        @Override
        public SplitConfig getSplitConfig(String entityId) {
            SplitConfig config = new SplitConfig();
            config.setEnableVector(true);
            return config;
        }
    }

    @Test
    void pluginsRunInOrderAndMayDropChunks() {
        VectorServiceImpl service = service("vt_plugin", true);
        RecordingPlugin first = new RecordingPlugin(false);
        RecordingPlugin second = new RecordingPlugin(false);
        // Plugins run in list order, each receiving the list the previous one returned.
        service.setVectorStorePlugin(Arrays.asList(first, second));
        service.save("vt_plugin", 1L, 41L, "text");
        assertEquals(Arrays.asList("text"), first.stored);
        assertEquals(Arrays.asList("text+"), second.stored);
        List<VectorResult> hits = service.search(Collections.singletonList("vt_plugin"), "text", 5);
        // Neither plugin has fixed hits, so search returns the stored content, which both preStore
        // calls changed to "text++".
        assertEquals(Arrays.asList("text++"), hits.stream().map(r -> r.getChunk().getContent()).collect(Collectors.toList()));

        // The dropping plugin returns an empty list, so chunk 42 never reaches the store and only
        // 41 remains.
        service.setVectorStorePlugin(Collections.singletonList(new RecordingPlugin(true)));
        service.save("vt_plugin", 1L, 42L, "dropped");
        assertEquals(Arrays.asList(41L), stored("vt_plugin", "id"));
    }

    @Test
    void mixedSimilarityTypesRankByNormalisedScore() {
        VectorServiceImpl service = service("vt_mixed", true);
        // Cosine 0.8 is a similarity, where higher is nearer, while Euclidean 0.1 and 0.3 are
        // distances, where lower is nearer.
        VectorResult cosine = new VectorResult(chunk("vt_mixed", 51L, 1L, "a"), 0.8f, "COSINE");
        VectorResult farDistance = new VectorResult(chunk("vt_mixed", 52L, 1L, "b"), 0.3f, "EUCLIDEAN");
        VectorResult nearDistance = new VectorResult(chunk("vt_mixed", 53L, 1L, "c"), 0.1f, "EUCLIDEAN");
        // The plugin replaces the store's hits with these three in shuffled order. The expected
        // 53, 51, 52 shows the ranking happens after postSearch, with distance 0.1 above cosine
        // 0.8 above distance 0.3.
        service.setVectorStorePlugin(Collections.singletonList(new RecordingPlugin(false, farDistance, cosine, nearDistance)));
        VectorQuery query = new VectorQuery();
        query.setQueryVector(Collections.nCopies(32, 1f));
        query.setTopK(3);
        assertEquals(Arrays.asList(53L, 51L, 52L), ids(service.searchByVector(query)));
    }

    @Test
    void batchSaveStoresAllChunksInOrderAndTellsEachBatch() {
        VectorServiceImpl service = service("vt_batch", true);
        List<Integer> counts = Collections.synchronizedList(new ArrayList<>());
        // The listener receives the size of each embedded batch.
        service.addEmbeddingCompleteListener(counts::add);
        List<Chunk> chunks = new ArrayList<>();
        for (long i = 0; i < 40; i++) {
            chunks.add(chunk("vt_batch", 600 + i, 1L, "chunk number " + i));
        }
        assertTrue(service.batchSave("vt_batch", chunks));
        // Counts are sorted before comparing because the order in which batches complete is not
        // fixed.
        Collections.sort(counts);
        // 40 chunks in batches of 16 give two batches of 16 and one of 8.
        assertEquals(Arrays.asList(8, 16, 16), counts);
        // The stored ids keep the input order, 600 to 639, even though batches complete in any
        // order.
        assertEquals(chunks.stream().map(Chunk::getId).collect(Collectors.toList()), stored("vt_batch", "id"));
    }

    private static VectorTask await(VectorServiceImpl service, String taskId) throws InterruptedException {
        // Polls every 50 ms, at most 200 times (about 10 s), while the task is RUNNING, then
        // returns it whatever its status.
        for (int i = 0; i < 200 && service.getSaveTask(taskId).getStatus() == VectorTask.Status.RUNNING; i++) {
            Thread.sleep(50);
        }
        return service.getSaveTask(taskId);
    }

    @Test
    void saveTaskHandsOnTheStoredChunksOrRecordsTheError() throws InterruptedException {
        VectorServiceImpl service = service("vt_task", true);
        List<Chunk> received = new ArrayList<>();
        // The callback receives the chunks the store accepted; received is read only after await
        // sees the task finish.
        String taskId = service.submitSaveTask(Arrays.asList(chunk("vt_task", 71L, 1L, "one"), chunk("vt_task", 72L, 1L, "two")), received::addAll);
        assertEquals(VectorTask.Status.DONE, await(service, taskId).getStatus());
        assertEquals(Arrays.asList(71L, 72L), received.stream().map(Chunk::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(71L, 72L), stored("vt_task", "id"));

        // A chunk with empty content makes the task fail, and the task then holds FAILED with an
        // error containing code 12002.
        VectorTask failed = await(service, service.submitSaveTask(Collections.singletonList(chunk("vt_task", 73L, 1L, "")), received::addAll));
        assertEquals(VectorTask.Status.FAILED, failed.getStatus());
        assertTrue(failed.getError().contains("12002"), failed.getError());
    }

    @Test
    void deleteDeleteAllAndUnAuditWhichCachesTheVectorsFirst() {
        VectorServiceImpl service = service("vt_delete", true);
        List<Chunk> chunks = Arrays.asList(chunk("vt_delete", 81L, 1L, "kept in cache one"), chunk("vt_delete", 82L, 2L, "kept in cache two"));
        chunks.forEach(service::save);
        service.save("vt_delete", 3L, 83L, "another");
        service.save("vt_delete", 3L, 84L, "and another");
        List<?> vectors = stored("vt_delete", "vector");

        // unAudit removes chunks 81 and 82, but first writes their vectors to the embedding cache
        // of model vec-test, keyed by the content hash.
        service.unAudit("vt_delete", chunks);
        assertEquals(Arrays.asList(83L, 84L), stored("vt_delete", "id"));
        Map<String, List<Float>> cached = new EmbeddingDBCacheService("vec-test").loadFromCache(new String[]{
                new EmbeddingTextData("kept in cache one").getHashValue(), new EmbeddingTextData("kept in cache two").getHashValue()});
        // vectors.get(0) and get(1) belong to 81 and 82 because the store keeps save order.
        assertEquals(vectors.get(0), cached.get(new EmbeddingTextData("kept in cache one").getHashValue()));
        assertEquals(vectors.get(1), cached.get(new EmbeddingTextData("kept in cache two").getHashValue()));

        // delete takes chunk ids, and deleteAll then empties the entity.
        service.delete("vt_delete", Collections.singletonList(83L));
        assertEquals(Arrays.asList(84L), stored("vt_delete", "id"));
        service.deleteAll("vt_delete");
        assertEquals(0, stored("vt_delete", "id").size());
    }

    @Test
    void disabledVectorsArePlaceholders() {
        VectorServiceImpl service = service("vt_off", false);
        service.save("vt_off", 1L, 91L, "not vectorised");
        // With vectors disabled, the stored vector is 32 copies of 0.1.
        assertEquals(Collections.nCopies(32, 0.1f), stored("vt_off", "vector").get(0));
    }

    @Test
    void embeddingCacheSavesOncePerHashAndModelAndSkipsPlaceholders() {
        // The cache is kept per model name, as the check with cache-model-b shows.
        EmbeddingDBCacheService cache = new EmbeddingDBCacheService("cache-model-a");
        EmbeddingTextData text = new EmbeddingTextData("cached text", 1L);
        text.setVectors(Arrays.asList(0.5f, 0.1f, 0.2f, 0.3f, 0.4f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 0f));
        EmbeddingTextData placeholder = new EmbeddingTextData("placeholder text", 1L);
        // All-0.1 vectors are placeholders, which the cache does not save.
        placeholder.setVectors(Collections.nCopies(11, 0.1f));
        // beginSave precedes each save. text appears twice in one batch and again in a second
        // save, yet only one cached row exists for its hash.
        cache.beginSave();
        cache.save(Arrays.asList(text, text, placeholder));
        cache.beginSave();
        cache.save(Collections.singletonList(text));
        String[] hashes = {text.getHashValue(), placeholder.getHashValue()};
        // Reads the cache entity directly by hash: one row, because the placeholder was skipped
        // and text was not duplicated.
        assertEquals(1, kd.bos.data.BusinessDataReader.loadFromCache(EmbeddingDBCacheService.BOS_KNL_EMBCACHE,
                new QFilter[]{new QFilter(EmbeddingDBCacheService.HASHVALUE, "in", hashes)}).size());
        assertEquals(Collections.singletonMap(text.getHashValue(), text.getVectors()), cache.loadFromCache(hashes));
        // The same hashes under another model name find nothing.
        assertTrue(new EmbeddingDBCacheService("cache-model-b").loadFromCache(hashes).isEmpty());
    }

    @Test
    @SuppressWarnings("deprecation")
    void vdbStoreIsChosenWhenTheTenantEnablesIt() {
        // Without the tenant property, the factory returns the same store instance the Milvus stub
        // hands out for 32 and vec-test.
        assertSame(new MemoryVectorStoreFactory.Milvus().getVectorStore(32, "vec-test"), VectorStoreFactory.create(MODEL));
        assertEquals("vec-test", EmbeddingFactory.create(new EmbeddingModel(32, "vec-test")).getModelType());
        // The property name starts with the tenant id, t-vec from the request context.
        System.setProperty("t-vec_ai.vdb.enable", "true");
        try {
            // Once enabled, an EmbeddingModel gets the Vdb store, and MODEL no longer gets the
            // Milvus store either.
            assertSame(new MemoryVectorStoreFactory.Vdb().getVectorStore(32, "vec-test"), VectorStoreFactory.create(new EmbeddingModel(32, "vec-test")));
            assertNotSame(VectorStoreFactory.create(MODEL), new MemoryVectorStoreFactory.Milvus().getVectorStore(32, "vec-test"));
        } finally {
            // Cleared in finally so later tests in the same JVM go back to the Milvus store.
            System.clearProperty("t-vec_ai.vdb.enable");
        }
    }
}
