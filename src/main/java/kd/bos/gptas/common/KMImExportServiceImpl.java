package kd.bos.gptas.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.KMImExportService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.common.vectordb.VectorStoreFactory;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.proto.VectorBuffer;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.Pair;

/**
 * 知识库导入导出服务
 *
 */

public class KMImExportServiceImpl implements KMImExportService {


    /**
     * Built on first use from the split config of the first entityId seen, then reused for every
     * later call whatever entityId is passed.
     */
    private VectorStoreService vectorStoreService;

    private VectorStoreService getVectorStoreService(String entityId) {
        if (vectorStoreService != null) {
            return vectorStoreService;
        }
        SplitConfig splitConfig = KMConfigService.create().getSplitConfig(entityId);
        vectorStoreService = VectorStoreFactory.create(splitConfig.getEmbeddingModel());
        return vectorStoreService;
    }


    @Override
    public long batchExport(OutputStream outputStream, String entityId, List<Long> idCollection) throws IOException {

        // Delegates to the protobuf export and returns the number of vectors read from the store.
        return exportByProto(outputStream, entityId, idCollection);
    }

    private long exportByString(OutputStream outputStream, String entityId, List<Long> idCollection) throws IOException {
        long startOffset = 0;
        long limit = 100;
        long rowCount = limit;
        List<String> strList = new ArrayList<>(16);
        long totalRow = 0;
        while (rowCount == limit) {
            Map<String, List<?>> map = getVectorStoreService(entityId).query(entityId, idCollection, startOffset, limit);
            QFilter[] qFilters = new QFilter[]{new QFilter("segmententity.id", "in", map.get("id"))};
            DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(entityId,
                    "number,segmententity.id,segmententity.seq",
                    qFilters,
                    "number,segmententity.seq");

            Map<Long, List<Float>> mapVector = new HashMap<>(16);

            List<?> id = map.get("id");
            List<?> vector = map.get("vector");
            for (int i = 0; i < id.size(); i++) {
                // 确保列表和原生类型的正确强制转换
                mapVector.put((Long) id.get(i), (List<Float>) vector.get(i));
            }
            StringBuilder s = new StringBuilder(16);
            for (DynamicObject row : dynamicObjectCollection) {

                s.append(row.getString("number"));
                s.append(row.getInt("segmententity.seq"));
                List<Float> floats = mapVector.get(row.getLong("segmententity.id"));
                for (Float aFloat : floats) {
                    s.append(aFloat);
                }

                strList.add(s.toString());
            }
            rowCount = map.get("id").size();
            startOffset = startOffset + rowCount;
            totalRow = totalRow + rowCount;
        }

        for (String s : strList) {
            outputStream.write(s.getBytes(StandardCharsets.UTF_8));
        }
        return totalRow;
    }

    private long exportByProto(OutputStream outputStream, String entityId, List<Long> idCollection) throws IOException {
        long startOffset = 0;
        // Pages hold 2000 rows, and the loop runs while a page comes back full. So 4500 vectors
        // take three queries (2000, 2000, 500), and exactly 4000 take a third query that returns 0
        // rows.
        long limit = 2000;
        long rowCount = limit;
        VectorBuffer.VectorCollections.Builder vectorBuilder = VectorBuffer.VectorCollections.newBuilder();
        long totalRow = 0;
        while (rowCount == limit) {
            // Each page starts at startOffset, so pages stay disjoint only if the store returns
            // rows in the same order on every call.
            Map<String, List<?>> map = getVectorStoreService(entityId).query(entityId, idCollection, startOffset, limit);
            // Fetches number and seq for this page's segment ids, ordered by number then seq.
            // Import depends on that order to group consecutive rows by number.
            QFilter[] qFilters = new QFilter[]{new QFilter("segmententity.id", "in", map.get("id"))};
            DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(entityId,
                    "number,segmententity.id,segmententity.seq",
                    qFilters,
                    "number,segmententity.seq");

            // Indexes the page's vectors by segment id so each entity row can find its vector.
            Map<Long, List<Float>> mapVector = new HashMap<>(16);

            List<?> id = map.get("id");
            List<?> vector = map.get("vector");
            for (int i = 0; i < id.size(); i++) {
                // 确保列表和原生类型的正确强制转换
                mapVector.put((Long) id.get(i), (List<Float>) vector.get(i));
            }

            // Rows come only from segment ids on this page, so each row looks up a vector that the
            // same page supplied.
            for (DynamicObject row : dynamicObjectCollection) {

                VectorBuffer.VectorFields.Builder fieldsBuilder = VectorBuffer.VectorFields.newBuilder();
                fieldsBuilder.setNumber(row.getString("number"));
                fieldsBuilder.setSeq(row.getInt("segmententity.seq"));
                fieldsBuilder.addAllVector(mapVector.get(row.getLong("segmententity.id")));
                VectorBuffer.VectorFields vectorFields = fieldsBuilder.build();
                vectorBuilder.addFields(vectorFields);
            }
            // totalRow counts rows returned by the store, not fields written; the two differ if a
            // stored id has no entity row.
            rowCount = map.get("id").size();
            startOffset = startOffset + rowCount;
            totalRow = totalRow + rowCount;
        }
        vectorBuilder.setEntityId(entityId);

        // The whole export is held in the builder and written once after the last page, so memory
        // grows with the total vector count.
        VectorBuffer.VectorCollections data = vectorBuilder.build();
        data.writeTo(outputStream);
        return totalRow;
    }

    @Override
    public long batchImport(InputStream inputStream, String entityId) throws IOException {

        // Reads the stream as one complete VectorCollections message.
        VectorBuffer.VectorCollections data = VectorBuffer.VectorCollections.parseFrom(inputStream);
        // Rejects a file exported for another entity, naming both entity ids in the message.
        if (!entityId.equals(data.getEntityId())) {
            throw new KDBizException(ResManager.loadKDString("待导入的文件的实体与所选实体不一致。所选实体:", "KMImExportServiceImpl_0", "bos-gptas-common") + entityId +
                    ResManager.loadKDString(",文件的实体：", "KMImExportServiceImpl_1", "bos-gptas-common") + data.getEntityId());
        }
        int vectorCount = data.getFieldsCount();
        // An empty lastNumber means no group has started yet. Groups are formed only from
        // consecutive rows, so a number appearing in two separate runs is converted as two groups.
        String lastNumber = "";
        List<Integer> seqList = new ArrayList<>(16);
        Map<Integer, List<Float>> mapVector = new HashMap<>(16);
        List<VectorChunk> vectorChunkList = new ArrayList<>(16);

        for (int i = 0; i < vectorCount; i++) {
            VectorBuffer.VectorFields vector = data.getFields(i);
            String number = vector.getNumber();
            int seq = vector.getSeq();

            // When the number changes, the previous group is flushed before the new one starts.
            // For rows (A,1), (A,2), (B,1), group A flushes with seqs [1,2] when B arrives.
            if (!lastNumber.isEmpty() && !lastNumber.equals(number)) {

                vectorChunkList.addAll(convertToVectorChunkList(entityId, lastNumber, seqList, mapVector));

                mapVector.clear();
                seqList.clear();


            }
            // A repeated seq within one number overwrites the earlier vector in the map, while
            // seqList keeps both entries.
            mapVector.put(seq, vector.getVectorList());
            seqList.add(seq);
            lastNumber = number;
        }
        // Flushes the final group; with zero rows, seqList is empty and nothing is added.
        vectorChunkList.addAll(convertToVectorChunkList(entityId, lastNumber, seqList, mapVector));
        if (!vectorChunkList.isEmpty()) {
            // Stores all chunks in one call. Only the pair's key list is used afterwards: its
            // records are marked S and its size is returned.
            Pair<List<VectorChunk>, List<VectorChunk>> result = getVectorStoreService(entityId).batchStore(vectorChunkList);
            updateFinishedStatus(entityId, result.getKey());
            return result.getKey().size();
        }
        return 0;
    }

    /**
     * 新增段落后，更新单据的上传状态为已完成
     */
    private void updateFinishedStatus(String entityId, List<VectorChunk> vectorChunkList) {
        // A set collapses duplicate knowledge ids, because one record can own many segments.
        Set<Long> set = new HashSet<Long>(16);
        for (VectorChunk vectorChunk : vectorChunkList) {
            Long knowledgeId = vectorChunk.getChunk().getKnowledgeId();
            set.add(knowledgeId);
        }
        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
        // Loads the full records so the status change is saved through BusinessDataWriter in one
        // call.
        Object[] datas = BusinessDataReader.load(set.toArray(), dataEntityType);
        for (Object o : datas) {
            DynamicObject bill = (DynamicObject) o;
            bill.set("uploadstatus", "S");

        }
        BusinessDataWriter.save(dataEntityType, datas);


    }

    private List<VectorChunk> convertToVectorChunkList(String entityId, String lastNumber, List<Integer> seqList, Map<Integer, List<Float>> mapVector) {
        // An empty group skips the query, for example the final flush when the file had no rows.
        if(seqList.isEmpty()){
            return Collections.emptyList();
        }
        QFilter[] qFilters = new QFilter[]{new QFilter("number", "=", lastNumber).and("segmententity.seq", "in", seqList),
                new QFilter("uploadstatus", "=", "I").or("uploadstatus", "=", "F")};
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(entityId,
                "id,number,segmententity.id,segmententity.seq,segmententity.segment_tag",
                qFilters,
                "number,segmententity.seq");
        List<VectorChunk> vectorChunkList = new ArrayList<>(16);
        for (DynamicObject row : dynamicObjectCollection) {
            Integer key = row.getInt("segmententity.seq");
            // Seqs in the file with no matching entity row produce no chunk, and entity seqs
            // absent from the file are skipped.
            if (mapVector.containsKey(key)) {
                // The chunk takes the segment id, entity id, record id and segment tag from the
                // queried row, in that order.
                Chunk chunk = new Chunk(row.getLong("segmententity.id"), entityId, row.getLong("id"), row.getString("segmententity.segment_tag"));
                VectorChunk vectorChunk = VectorChunk.asVector(chunk, mapVector.get(key));
                vectorChunkList.add(vectorChunk);
            }
        }
        return vectorChunkList;
    }


}
