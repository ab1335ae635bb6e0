/*
 * The library's example. It does the host's part on the platform stand-in: a request context, a
 * knowledge entity's split config and records. It then saves and searches the records' chunks with
 * VectorServiceImpl, exports the entity's vectors with KMImExportServiceImpl, deletes them and
 * imports them back, printing what each step returned.
 */
package kd.bos.gptas.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.common.KMImExportServiceImpl;
import kd.bos.gptas.common.VectorServiceImpl;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The example's flow: it saves chunks, searches them, exports the records' vectors, deletes them,
 * imports them back and searches again. The knowledge entity and the tenant and account ids are
 * set up by hand.
 */
public class KnowledgeVectorExample {
    /**
     * The split config property key, the metadata lookups and every vector call are built from
     * this one id, so they all refer to the same entity.
     */
    private static final String ENTITY = "kbs_knowledge";

    public static void main(String[] args) throws IOException {
        RequestContext context = new RequestContext();
        context.setTenantId("demo");
        context.setAccountId("demo-account");
        context.setTraceId("example-trace");
        // The context is installed for the current thread before any config lookup, save or search
        // runs.
        RequestContext.set(context);
        // The key is the entity-specific one that KMConfigServiceImpl tries first. The model name
        // and dimension 64 match the DynamicEmbeddingModel given to VectorServiceImpl below.
        System.setProperty("ai.km.splitconfig." + ENTITY,
                "{\"enableVector\":true,\"embeddingModel\":{\"serviceNumber\":\"demo-model\",\"dimension\":64}}");

        // Each row holds a knowledge record id, its number, a chunk id, the chunk's sequence and
        // its text. Records 1001 and 1002 get two chunks each, four in all.
        String[][] segments = {
                {"1001", "KN-001", "2001", "1", "How to reset a forgotten password"},
                {"1001", "KN-001", "2002", "2", "Password rules: at least eight characters"},
                {"1002", "KN-002", "2003", "1", "Submitting an expense claim for travel"},
                {"1002", "KN-002", "2004", "2", "Approving expense claims as a manager"}};
        VectorServiceImpl vectorService = new VectorServiceImpl(new DynamicEmbeddingModel(64, "demo-model"));
        for (String[] s : segments) {
            DynamicObject row = (DynamicObject) EntityMetadataCache.getDataEntityType(ENTITY).createInstance();
            row.set("id", Long.valueOf(s[0]));
            row.set("number", s[1]);
            // The rows start with upload status "S". Before the import it is set to "I" so the
            // status printed afterwards can be compared.
            row.set("uploadstatus", "S");
            row.set("segmententity.id", Long.valueOf(s[2]));
            row.set("segmententity.seq", Integer.valueOf(s[3]));
            row.set("segmententity.segment_tag", s[4]);
            SaveServiceHelper.save(new DynamicObject[]{row});
            // The record id and the chunk id come from the same row, so each vector is tied to its
            // knowledge record and chunk.
            vectorService.save(ENTITY, Long.valueOf(s[0]), Long.valueOf(s[2]), s[4]);
        }
        System.out.println("saved " + segments.length + " chunks");
        // Asking for 3 hits among the 4 stored chunks shows how the password chunks rank against
        // the expense ones.
        printHits("search 'reset my password'", vectorService.search(Collections.singletonList(ENTITY), "reset my password", 3));

        List<Long> records = Arrays.asList(1001L, 1002L);
        KMImExportServiceImpl imExportService = new KMImExportServiceImpl();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The export goes to an in-memory buffer. Its bytes are the input of the import further
        // down.
        long exported = imExportService.batchExport(file, ENTITY, records);
        System.out.println("exported " + exported + " vectors, " + file.size() + " bytes");

        // The search that follows shows what is left in the store once the whole entity has been
        // deleted.
        vectorService.deleteAll(ENTITY);
        printHits("search after deleteAll", vectorService.search(Collections.singletonList(ENTITY), "reset my password", 3));
        // The records are reloaded and saved with status "I" through BusinessDataWriter before the
        // import reads the buffer back.
        Object[] rows = BusinessDataReader.load(records.toArray(), EntityMetadataCache.getDataEntityType(ENTITY));
        for (Object row : rows) {
            ((DynamicObject) row).set("uploadstatus", "I");
        }
        BusinessDataWriter.save(EntityMetadataCache.getDataEntityType(ENTITY), rows);
        long imported = imExportService.batchImport(new ByteArrayInputStream(file.toByteArray()), ENTITY);
        System.out.println("imported " + imported + " vectors, upload status of KN-001: " + ((DynamicObject) rows[0]).getString("uploadstatus"));
        printHits("search after import", vectorService.search(Collections.singletonList(ENTITY), "expense claim", 2));
    }

    /**
     * A score is printed with three decimals; whether higher or lower is better depends on the
     * hit's similarity type.
     */
    private static void printHits(String title, List<VectorResult> hits) {
        System.out.println(title + ": " + hits.size() + " hits");
        for (VectorResult hit : hits) {
            System.out.printf("  %.3f  chunk %d  %s%n", hit.getScore(), hit.getChunk().getId(), hit.getChunk().getContent());
        }
    }
}
