/*
 * Stores embedding vectors in the "bos_knl_embcache" entity, keyed by text hash and model type,
 * and reads them back as float lists. A caller runs beginSave, then one or more save calls. The
 * shared existHashValue set drops hashes repeated across those calls, and save also calls
 * loadFromCache to skip hashes already stored. Vectors matched by isZeroVector are neither saved
 * nor returned.
 */
package kd.bos.gptas.common.embedding;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class EmbeddingDBCacheService {
    public static final String BOS_KNL_EMBCACHE = "bos_knl_embcache";
    public static final String HASHVALUE = "hashvalue";
    public static final String MODELTYPE = "modeltype";
    public static final String VECTOR_TAG = "vector_tag";
    public static final String CREATEDATE = "createdate";
    public static final String VECTOR = "vector";

    /**
     * Every query and every saved row is scoped to this model type, so instances built with
     * different types never see each other's vectors.
     */
    private final String modelType;

    public EmbeddingDBCacheService(String modelType) {
        this.modelType = modelType;
    }

    public Map<String, List<Float>> loadFromCache(String[] hashValue) {
        Map<Object, DynamicObject> datas = BusinessDataReader.loadFromCache(BOS_KNL_EMBCACHE, new QFilter[]{
                new QFilter(HASHVALUE, "in", hashValue),
                new QFilter(MODELTYPE, "=", modelType)
        });

        // Keys come from the HASHVALUE column, so a hash with no stored row, or whose vector
        // isZeroVector matches, is simply absent from the result.
        Map<String, List<Float>> map = new HashMap<>(hashValue.length);
        TypeReference<List<Float>> typeReference = new TypeReference<List<Float>>() {
        };
        for (DynamicObject value : datas.values()) {
            List<Float> vector = JSON.parseObject(value.getString(VECTOR_TAG), typeReference);
            if (!isZeroVector(vector)) {
                map.put(value.getString(HASHVALUE), vector);
            }
        }
        return map;
    }

    /**
     * Returns true only when every element lies within 0.001 of 0.1f, so [0.1, 0.1005] gives true
     * and [0.1, 0.2] gives false; an empty list also gives true.
     */
    public boolean isZeroVector(List<Float> vectors) {
        float epsilon = 0.001f;
        for (Float v : vectors) {
            if (Math.abs(v - 0.1f) > epsilon) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds the hashes accepted since the last beginSave; save only adds to it and never clears
     * it.
     */
    private Set<String> existHashValue = new HashSet<>(16);

    public void beginSave() {
        existHashValue.clear();
    }

    public void save(List<EmbeddingTextData> textDatas) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(BOS_KNL_EMBCACHE);

        List<DynamicObject> datas = new ArrayList<>(textDatas.size());
        List<String> saveHashValue = new ArrayList<>(textDatas.size());
        for (EmbeddingTextData textData : textDatas) {
            //去重检查
            if (existHashValue.contains(textData.getHashValue())) {
                continue;
            }
            if (isZeroVector(textData.getVectors())) {
                continue;
            }
            existHashValue.add(textData.getHashValue());


            DynamicObject newData = new DynamicObject(dataEntityType);
            newData.set(HASHVALUE, textData.getHashValue());
            // VECTOR holds a short summary, the size followed by the first ten values, so a
            // 1024-element vector gives "1024[v0, ..., v9]"; the full list goes to VECTOR_TAG as
            // JSON.
            newData.set(VECTOR, textData.getVectors().size() + Arrays.deepToString(textData.getVectors().subList(0, 10).toArray()));
            newData.set(VECTOR_TAG, JSON.toJSONString(textData.getVectors()));
            newData.set(MODELTYPE, modelType);
            newData.set(CREATEDATE, System.currentTimeMillis());
            datas.add(newData);
            saveHashValue.add(textData.getHashValue());
        }

        //与已缓存数据去重
        Map<String, List<Float>> map = loadFromCache(saveHashValue.toArray(new String[0]));
        List<DynamicObject> saveList = new ArrayList<>(16);
        for (DynamicObject data : datas) {
            if (!map.containsKey(data.getString(HASHVALUE))) {
                saveList.add(data);
            }
        }

        //持久化
        if (!saveList.isEmpty()) {
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        }
    }

}
