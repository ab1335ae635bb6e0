/*
 * Exports an entity's stored segment vectors into a VectorBuffer protobuf file and imports them
 * back, checked end to end. Records are saved as entity rows with numbered segments, and their
 * vectors are created through VectorServiceImpl. On import, each file field is matched to a row by
 * record number and segment seq, and its vector is stored under that segment's id. The imported
 * records' uploadstatus then reads S. Each test uses its own entity name, so the shared vector
 * store and metadata never mix between tests.
 */
package kd.bos.gptas.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.common.vectordb.VectorStoreFactory;
import kd.bos.gptas.common.vectordb.proto.VectorBuffer;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KMImExportServiceImplTest {
    /**
     * Dimension 16 has to agree with the dimension in the split config property and with the 16
     * floats that field writes into each file vector.
     */
    private static final DynamicEmbeddingModel MODEL = new DynamicEmbeddingModel(16, "km-test");

    @BeforeEach
    void context() {
        RequestContext rc = new RequestContext();
        rc.setTenantId("t-km");
        rc.setTraceId("trace-km");
        RequestContext.set(rc);
        // The JSON mirrors MODEL (service number km-test, dimension 16) and switches vectors on,
        // so saves embed real vectors instead of placeholders.
        System.setProperty("ai.km.splitconfig", "{\"enableVector\":true,\"embeddingModel\":{\"serviceNumber\":\"km-test\",\"dimension\":16}}");
    }

    /** Saves one record's segment as an entity row; seqs and segment ids are given in pairs. */
    private static void record(String entity, long id, String number, String status, long... segments) {
        // Example: record("km_round", 1L, "N1", "S", 1, 101L, 2, 102L) saves two rows for record
        // 1, seq 1 with segment 101 tagged N1-1 and seq 2 with segment 102 tagged N1-2.
        for (int i = 0; i < segments.length; i += 2) {
            DynamicObject row = (DynamicObject) EntityMetadataCache.getDataEntityType(entity).createInstance();
            row.set("id", id);
            row.set("number", number);
            row.set("uploadstatus", status);
            row.set("segmententity.seq", (int) segments[i]);
            row.set("segmententity.id", segments[i + 1]);
            row.set("segmententity.segment_tag", number + "-" + segments[i]);
            SaveServiceHelper.save(new DynamicObject[]{row});
        }
    }

    private static Map<String, List<?>> stored(String entity) {
        // Reads up to 100 rows of the entity with no filter, as a map from column name (id,
        // vector, …) to that column's values in stored order.
        return VectorStoreFactory.create(MODEL).query(entity, null, 0, 100);
    }

    private static List<Object> statuses(String entity, Object... ids) {
        List<Object> statuses = new java.util.ArrayList<>();
        // Returns uploadstatus for each row the reader loads for the given ids, in load order.
        for (Object row : BusinessDataReader.load(ids, EntityMetadataCache.getDataEntityType(entity))) {
            statuses.add(((DynamicObject) row).get("uploadstatus"));
        }
        return statuses;
    }

    @Test
    void exportThenImportRestoresTheVectors() throws IOException {
        // Record 1 has two segments and record 2 has one, so three vectors are expected in both
        // the export and the import.
        record("km_round", 1L, "N1", "S", 1, 101L, 2, 102L);
        record("km_round", 2L, "N2", "S", 1, 103L);
        VectorServiceImpl vectorService = new VectorServiceImpl(MODEL);
        vectorService.save("km_round", 1L, 101L, "first segment");
        vectorService.save("km_round", 1L, 102L, "second segment");
        vectorService.save("km_round", 2L, 103L, "third segment");
        // The vectors are kept before export so that, after deleting and re-importing, the test
        // can require identical vectors.
        List<?> vectors = stored("km_round").get("vector");

        KMImExportServiceImpl service = new KMImExportServiceImpl();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // batchExport returns the number of fields written, one per stored segment vector: 3 here.
        assertEquals(3, service.batchExport(file, "km_round", Arrays.asList(1L, 2L)));
        // With every vector deleted, anything found after the import can only have come from the
        // file.
        vectorService.deleteAll("km_round");
        for (Object row : BusinessDataReader.load(new Object[]{1L, 2L}, EntityMetadataCache.getDataEntityType("km_round"))) {
            ((DynamicObject) row).set("uploadstatus", "I");
        }

        assertEquals(3, service.batchImport(new ByteArrayInputStream(file.toByteArray()), "km_round"));
        // The restored ids are the segment ids 101, 102 and 103, in the order of the file's
        // fields.
        assertEquals(Arrays.asList(101L, 102L, 103L), stored("km_round").get("id"));
        assertEquals(vectors, stored("km_round").get("vector"));
        assertEquals(Arrays.asList("S", "S", "S"), statuses("km_round", 1L, 2L));
    }

    /**
     * All 16 floats equal the seq, so a stored vector shows which field it came from; seq 2 gives
     * sixteen 2.0 values.
     */
    private static VectorBuffer.VectorFields field(String number, int seq) {
        return VectorBuffer.VectorFields.newBuilder().setNumber(number).setSeq(seq)
                .addAllVector(Collections.nCopies(16, (float) seq)).build();
    }

    @Test
    void importGroupsRowsByNumberAndSkipsSeqsWithoutRowsOrPendingRecords() throws IOException {
        record("km_group", 11L, "A", "I", 1, 201L, 2, 202L);
        record("km_group", 12L, "B", "F", 1, 203L);
        record("km_group", 13L, "C", "S", 1, 204L);
        // Fields are interleaved A, B, A to exercise grouping by number. A seq 9 has no segment
        // row, and C's record is not pending.
        VectorBuffer.VectorCollections file = VectorBuffer.VectorCollections.newBuilder().setEntityId("km_group")
                .addFields(field("A", 1)).addFields(field("B", 1)).addFields(field("A", 2))
                .addFields(field("A", 9)).addFields(field("C", 1)).build();

        // Three of the five fields are stored: A1, B1 and A2, while A9 and C1 are skipped.
        assertEquals(3, new KMImExportServiceImpl().batchImport(new ByteArrayInputStream(file.toByteArray()), "km_group"));
        // Stored ids 201, 203, 202 follow the file's field order (A1, B1, A2), not the grouping by
        // record.
        assertEquals(Arrays.asList(201L, 203L, 202L), stored("km_group").get("id"));
        // The third stored vector is sixteen 2.0 values from A seq 2, which shows it went to
        // segment 202.
        assertEquals(Collections.nCopies(16, 2f), stored("km_group").get("vector").get(2));
        // Every loaded row reads S, including C's, which the import left alone.
        assertEquals(Arrays.asList("S", "S", "S", "S"), statuses("km_group", 11L, 12L, 13L));
    }

    @Test
    void aFileOfAnotherEntityIsRefused() {
        // A file whose entity id is km_source must be refused for km_target with a KDBizException
        // that names both entities.
        byte[] file = VectorBuffer.VectorCollections.newBuilder().setEntityId("km_source").build().toByteArray();
        KDBizException e = assertThrows(KDBizException.class,
                () -> new KMImExportServiceImpl().batchImport(new ByteArrayInputStream(file), "km_target"));
        assertTrue(e.getMessage().contains("km_target") && e.getMessage().contains("km_source"), e.getMessage());
    }
}
