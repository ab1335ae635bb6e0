/*
 * Implements VectorService by embedding chunk text and delegating storage, search and deletion to
 * a VectorStoreService created from the same embedding model. Every read and write passes through
 * the registered VectorStorePlugin list: plugins decide whether vectorisation is enabled per
 * entity, may rewrite chunks before they are stored (preStore) and reshape hits after a search
 * (postSearch). When no plugin reports vectors as enabled, a placeholder embedding service returns
 * constant vectors, so no model is called. Bulk saves split chunks into batches that are embedded
 * in parallel on a shared pool. Unauditing copies stored vectors into a database cache before
 * deleting them.
 */
package kd.bos.gptas.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.gptas.api.VectorService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.DynamicEmbeddingModel;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.SimilarityType;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorTask;
import kd.bos.gptas.common.embedding.EmbeddingDBCacheService;
import kd.bos.gptas.common.embedding.EmbeddingFactory;
import kd.bos.gptas.common.embedding.EmbeddingTextData;
import kd.bos.gptas.common.embedding.exception.EmbeddingException;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.gptas.common.embedding.service.EmbeddingService;
import kd.bos.gptas.common.vectordb.VectorStoreFactory;
import kd.bos.gptas.common.vectordb.model.VectorChunk;
import kd.bos.gptas.common.vectordb.model.VectorQuery;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;
import kd.bos.gptas.common.vectortask.VectorTaskManager;
import kd.bos.gptas.utils.GptasSourceCodeUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.Pair;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 向量数据维护接口实现类
 *
 */
public class VectorServiceImpl implements VectorService {
	/**
	 * Static, so all instances share these 20 worker threads for batch embedding.
	 */
	private static final ThreadPool  threadPool=ThreadPools.newFixedThreadPool("kd.bos.gptas.common.VectorServiceImpl" ,20);
	
    private static final Log logger = LogFactory.getLog(VectorServiceImpl.class);
    /**
     * Real model-backed embedding service, chosen only when some plugin reports vectorisation
     * enabled for an entity.
     */
    private final EmbeddingService embeddingServiceCache;
    /**
     * Placeholder service returning constant vectors of the model's dimension, used when no entity
     * has vectorisation enabled.
     */
    private final EmbeddingService noEmbeddingServiceCache;
    protected VectorStoreService vectorStore;
    /**
     * The same list object is handed to the vector store in the constructor and in
     * setVectorStorePlugin, and is iterated by every save and search.
     */
    private List<VectorStorePlugin> vectorStorePluginList = new ArrayList<>(16);
    /**
     * Number of chunks per parallel embedding batch; the constructor replaces the default of 16
     * with the model's batch size.
     */
    private int batchSize = BATCH_SPLIT_SIZE;
    /**
     * Cap on primary keys fetched per entity when QFilters are turned into knowledge IDs.
     */
    public static final int MAX_PKS = 10000;

    /**
     * 构造函数
     * @param embeddingModel  模型配置信息
     */
    @Deprecated
    public VectorServiceImpl(EmbeddingModel embeddingModel) {
        this(DynamicEmbeddingModel.getByEmbeddingModel(embeddingModel));
    }

    /**
     * Builds both embedding services and the store from one model so their vector dimensions
     * agree, then registers KnowledgeVectorStorePlugin as the default plugin.
     */
    public VectorServiceImpl(DynamicEmbeddingModel embeddingModel) {
        noEmbeddingServiceCache=new NoEmbeddingServiceImpl(embeddingModel.getDimension());
        embeddingServiceCache = EmbeddingFactory.create(embeddingModel);
        vectorStore = VectorStoreFactory.create(embeddingModel);
        vectorStorePluginList.add(new KnowledgeVectorStorePlugin());
        vectorStore.setVectorStorePlugin(vectorStorePluginList);
        batchSize = embeddingModel.getBatchSize();
    }

    /**
     * 返回当前已设的插件列表
     * */
    public List<VectorStorePlugin> getVectorStorePluginList() {
        // Returns the live field, not a copy, so adding to it changes which plugins later saves
        // and searches use.
        return vectorStorePluginList;
    }


    /**
     * 设置向量插件
     *
     * @param vectorStorePluginList 插件列表
     */
    public void setVectorStorePlugin(List<VectorStorePlugin> vectorStorePluginList) {
        // A null list is ignored and the current plugins stay in place.
        if (vectorStorePluginList == null) {
            return;
        }
        this.vectorStorePluginList = vectorStorePluginList;
        vectorStore.setVectorStorePlugin(vectorStorePluginList);
    }
    private List<EmbeddingCompleteListener> embeddingCompleteListenerList = new ArrayList<EmbeddingCompleteListener>(16);


    private static final int BATCH_SPLIT_SIZE = 16;

    /**
     * 增加embedding complete 事件监听器
     *
     * @param embeddingCompleteListener 监听器实现类
     */
    public void addEmbeddingCompleteListener(EmbeddingCompleteListener embeddingCompleteListener) {

        // Listeners are called from pool threads in batchEmbed, once per batch, with that batch's
        // vector count.
        embeddingCompleteListenerList.add(embeddingCompleteListener);

    }

    /**
     * 向量搜索，支持根据应用ID或知识ID搜索
     *
     * @param entityIds 应用ID(支持单个应用、知识库、
     * @param content   搜索内容
     * @param topK      返回数量
     * @return 搜索结果列表
     */
    public List<VectorResult> search(List<String> entityIds, String content, int topK) {
        // Delegates with no chunk type, knowledge or chunk filters, so only the entity IDs narrow
        // the query.
        return search(entityIds, null,null, null, content, topK);
    }

    /**
     * 向量搜索，支持根据应用ID或知识ID搜索
     *
     * @param entityIds  应用ID(支持单个应用、知识库、
     * @param qFilters   搜索过滤条件，目前只支持单表查询
     * @param content    搜索内容
     * @param topK       返回数量
     * @return 支持根据应用ID或知识ID搜索列表
     */
    public List<VectorResult> search(List<String> entityIds, List<QFilter> qFilters, String content, int topK) {
        // Collects the IDs of rows matching the filters in each entity, up to MAX_PKS per entity,
        // and uses them as the knowledge filter.
        List<Long> knowledgeIds = new ArrayList<>(16);
        if (qFilters != null && !qFilters.isEmpty()) {
            for (String entityId : entityIds) {
                List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entityId, qFilters.toArray(new QFilter[0]), "id", MAX_PKS);
                if (!pks.isEmpty()) {
                    for (Object pk : pks) {
                        // Assumes each primary key from the "id" column is a Long; another type
                        // would throw ClassCastException.
                        knowledgeIds.add((Long) pk);
                    }
                }
            }
            logger.info(" filter : {}, found pks {}.  ",Arrays.deepToString(qFilters.toArray()), knowledgeIds.size());
            // The full search skips empty lists, so filters that matched nothing find nothing here.
            if (knowledgeIds.isEmpty()) {
                return new ArrayList<>(0);
            }
        }
       return search(entityIds,null, knowledgeIds, null, content, topK);
    }

    /**
     * 按知识ID、分块ID过滤搜索
     * @param entityIds 应用ID(支持单个应用、知识库
     * @param knowledgeIds 知识或知识库ID过滤条件
     * @param chunkIds 分块ID列表
     * @param content 搜索内容
     * @param topK 返回数量
     * @return 搜索结果列表
     */
    public List<VectorResult> search(List<String> entityIds, List<Long> knowledgeIds, List<Long> chunkIds, String content, int topK) {
       // Fills in null chunk types and group IDs; nulls and empty lists leave the matching query
       // filters unset.
       return search(entityIds,null,null,knowledgeIds,chunkIds,content,topK);
    }
    /**
     * 按知识ID、分块ID、分块类型过滤搜索
     * @param entityIds 应用ID(支持单个应用、知识库
     * @param chunkTypes 分块类型
     * @param knowledgeIds 知识或知识库ID过滤条件
     * @param chunkIds 分块ID列表
     * @param content 搜索内容
     * @param topK 返回数量
     * @return 搜索结果列表
     */
    public List<VectorResult> search(List<String> entityIds, List<String> chunkTypes, List<Long> knowledgeIds, List<Long> chunkIds, String content, int topK) {
        return search(entityIds,chunkTypes, null,knowledgeIds,chunkIds,content,topK);
    }

    /**
     * 通过已有的向量搜索
     *
     * @param query 向量查询条件
     * @return 经插件处理并去重后的搜索结果
     */
    public List<VectorResult> searchByVector(VectorQuery query) {
        // With several plugins, each plugin's postSearch output is appended, so the same chunk may
        // appear more than once until distinctResults runs.
        List<VectorResult> results = vectorStore.search(query);
        List<VectorResult> vectorResults = new ArrayList<>(16);
        if (!vectorStorePluginList.isEmpty()) {
            for (VectorStorePlugin vectorStorePlugin : vectorStorePluginList) {
                vectorResults.addAll(vectorStorePlugin.postSearch(results));
            }
        } else {
            // With no plugins the store's own list is sorted and deduplicated in place.
            vectorResults = results;
        }
        distinctResults(vectorResults);
        return vectorResults;
    }

    /**
     * 去除重复结果，保留分数最高的结果
     * 
     * @param results 需要去重的结果列表
     */
    private void distinctResults(List<VectorResult> results) {
        // 根据分值比较结果
        results.sort((a, b) -> compareResults(a, b));
        
        // Holds the text already kept; because results are sorted best first, the first hit for
        // each text is the highest ranked one.
        Set<String> set = new HashSet<>(16);
        List<VectorResult> distinctChunks = new ArrayList<>(16);
        
        for (VectorResult result : results) {
            Chunk chunk = result.getChunk();
            // The dedup key is the extended content when it is not blank, otherwise the plain
            // content, so two chunks with equal extended content count as duplicates even if their
            // content differs.
            String content = StringUtils.isBlank(chunk.getExtendContent()) 
                ? chunk.getContent() : chunk.getExtendContent();
            if (set.add(content)) {
                distinctChunks.add(result);
            }
        }
        
        // Rewrites the caller's list in place instead of returning a new one.
        results.clear();
        results.addAll(distinctChunks);
    }
    
    /**
     * 根据余弦相似度和欧氏距离的不同行为比较两个结果
     * 
     * @param a 用于比较的第一个向量结果
     * @param b 用于比较的第二个向量结果
     * @return 比较结果，负值表示a < b，零表示a == b，正值表示a > b
     */
    private int compareResults(VectorResult a, VectorResult b) {
        // 检查每个结果的相似度类型
        boolean aIsHigherBetter = isHigherBetterScenario(a);
        // Any similarity type other than COSINE is treated as a distance, where lower is better.
        boolean bIsHigherBetter = isHigherBetterScenario(b);
        
        // 如果两个结果都是相同的类型，按照其各自的约定进行简单排序
        if (aIsHigherBetter && bIsHigherBetter) {
            return Double.compare(b.getScore(), a.getScore()); // 更高的分数是更好的
        } 
        if (!aIsHigherBetter && !bIsHigherBetter) {
            return Double.compare(a.getScore(), b.getScore()); // 更低的分数是更好的
        }
        
        // 对于混合使用的情况，采取回退方法
        // 将距离转换为相似度（1 - 距离）以进行各向同性比较
        double normalizedScoreA = aIsHigherBetter ? a.getScore() : (1.0f - a.getScore());
        double normalizedScoreB = bIsHigherBetter ? b.getScore() : (1.0f - b.getScore());
        // Mixed example: a is COSINE 0.8 and b is a distance 0.3, so b normalises to 0.7;
        // compare(0.7, 0.8) is negative and a sorts first.
        return Double.compare(normalizedScoreB, normalizedScoreA);
    }
    
    /**
     * 检查Result是否属于相似度类型更高的情况
     * 
     * @param result 要检查的向量结果
     * @return 如果Result属于相似度类型更高的情况，则为True；如果Result属于相似度类型更低的情况（如L2距离），则为false
     */
    private boolean isHigherBetterScenario(VectorResult result) {
        // Compares against the enum's name, so the result's similarity type must be the exact
        // string "COSINE".
        return SimilarityType.COSINE.name().equals(result.getSimilarityType());
    }

    /**
     * 向量搜索，支持根据应用ID或知识ID搜索
     *
     * @param entityIds    应用ID列表
     * @param chunkTypes   分块类型
     * @param groupIds     分块组ID列表
     * @param knowledgeIds 知识或知识库ID过滤条件
     * @param chunkIds     分块ID列表
     * @param content      搜索内容
     * @param topK         返回数量
     * @return 向量搜索，支持根据应用ID或知识ID搜索列表
     */
    public List<VectorResult> search(List<String> entityIds, List<String> chunkTypes, List<Long> groupIds, List<Long> knowledgeIds,List<Long> chunkIds, String content, int topK) {
        // Only the first knowledge ID is passed, with an empty string, to
        // GptasSourceCodeUtil.addGptasSourceColumn.
        if(CollectionUtils.isNotEmpty(knowledgeIds)) {
        	Long knowledgeId=knowledgeIds.get(0);
        	GptasSourceCodeUtil.addGptasSourceColumn(knowledgeId, "");
        }
        // The query text is embedded with the same service choice as saves, so when no entity has
        // vectorisation enabled the query vector is the constant placeholder.
        EmbeddingService embeddingService = getEmbeddingService(entityIds);
        // 创建query向量
        EmbeddingVector queryVector = embeddingService.embed(content);
        VectorQuery query = new VectorQuery();
        query.setRepositoryIds(entityIds);
        query.setQueryVector(queryVector.getVector());
        if(CollectionUtils.isNotEmpty(chunkTypes)) {
            query.setChunkTypes(chunkTypes);
        }
        if(CollectionUtils.isNotEmpty(groupIds)) {
            query.setGroupIds(groupIds);
        }
        if(CollectionUtils.isNotEmpty(knowledgeIds)) {
            query.setKnowledgeIds(knowledgeIds);
        }
        if(CollectionUtils.isNotEmpty(chunkIds)) {
            query.setChunkIds(chunkIds);
        }
        query.setTopK(topK);
        query.setQueryText(content);

        return searchByVector(query);
    }

    /**
     * Wraps the arguments in a Chunk with group ID 0 and stores it through save(Chunk).
     */
    public void save(String entityId, Long knowledgeId, Long chunkId, String content) {
        Chunk vectorChunk = new Chunk();
        vectorChunk.setEntityId(entityId);
        vectorChunk.setId(chunkId);
        vectorChunk.setKnowledgeId(knowledgeId);
        vectorChunk.setContent(content);
        vectorChunk.setGroupId(0L);
        save(vectorChunk);
    }

    public void save(Chunk chunk) {
        // 创建document向量
        EmbeddingService embeddingService = getEmbeddingService(Collections.singletonList(chunk.getEntityId()));
        EmbeddingVector embed = embeddingService.embed(chunk.getContent());
        VectorChunk vectorChunk = VectorChunk.asVector(chunk, embed.getVector());

        List<VectorChunk> vectorChunkList = new ArrayList<>(16);
        vectorChunkList.add(vectorChunk);
        for (VectorStorePlugin vectorStorePlugin : vectorStorePluginList) {
            // Each plugin receives the previous plugin's output, so plugin order matters and any
            // plugin can drop the chunk.
            vectorChunkList = vectorStorePlugin.preStore(vectorChunkList);
        }
        if (!vectorChunkList.isEmpty()){
            // Only the first element is stored; if the plugins returned an empty list, nothing is
            // written.
            vectorStore.store(vectorChunkList.get(0));
        }
    }



    /**
     * 获取embedding服务类，只要有应用（或下属知识库、分块）开启了向量化，就返回实际的向量实现服务类
     * 如果不支持向量化，就返回空实现，减少计算
     * @param entityIDs 应用ID列表
     * @return embedding服务类
     */
    protected EmbeddingService getEmbeddingService(List<String> entityIDs){
        // Returns the real service as soon as any plugin reports vectorisation enabled for any
        // listed entity; with no plugins or no entity IDs the placeholder is returned.
        for (VectorStorePlugin vectorStorePlugin : vectorStorePluginList) {
            for (String entityID : entityIDs) {
                SplitConfig splitConfig = vectorStorePlugin.getSplitConfig(entityID);
                boolean enabled = splitConfig.isEnableVector();
                if (enabled) {
                    return embeddingServiceCache;
                }
            }
        }
        return noEmbeddingServiceCache;
    }

    public String submitSaveTask(List<Chunk> chunks, Consumer<List<Chunk>> resultCallBack) {
        List<String> entityIDs = chunks.stream().map(Chunk::getEntityId).collect(Collectors.toList());
        // A new manager is built per call with the service chosen from all the chunks' entities;
        // getSaveTask later looks the task up by ID through the static
        // VectorTaskManager.getVectorTask.
        VectorTaskManager vectorTaskManager = new VectorTaskManager(getEmbeddingService(entityIDs), vectorStore, vectorStorePluginList);
        return vectorTaskManager.submit(chunks, resultCallBack);
    }

    public VectorTask getSaveTask(String taskId) {
        return VectorTaskManager.getVectorTask(taskId);
    }

    public void delete(String entityId, List<Long> chunkIds) {
        vectorStore.delete(entityId, chunkIds);
    }

    /**
     * Caches the chunks' vectors, when vectorisation is enabled, and then removes them from the
     * vector store.
     */
    public void unAudit(String entityId,List<Chunk> chunks) {
        if (chunks.isEmpty()) {
            return;
        }
        boolean enableVector = true;
        for (VectorStorePlugin vectorStorePlugin : vectorStorePluginList) {
            // Only the first chunk's entity is checked; with no plugins enableVector stays true
            // and the cache step runs.
            SplitConfig splitConfig = vectorStorePlugin.getSplitConfig(chunks.get(0).getEntityId());
            enableVector = splitConfig.isEnableVector();
            if (enableVector) {
                break;
            }
        }
        if (enableVector) {
            logger.info(" saveVectorToCache :chunks:{}:{} {} {}",chunks.size());
            saveVectorToCache(entityId, chunks);
        }
        // Deletion runs whether or not caching happened.
        delete(entityId, chunks.stream().map(Chunk::getId).collect(Collectors.toList()));
    }

    /**
     * 将向量数据缓存至缓存表
     * @param entityId 应用ID
     * @param chunks 分块列表
     */
    private void saveVectorToCache(String entityId, List<Chunk> chunks) {
        // The cache is keyed by the real model's type, not the placeholder's, so entries match
        // later real embeddings.
        EmbeddingDBCacheService embeddingDBCacheService = new EmbeddingDBCacheService(embeddingServiceCache.getModelType());

        String[] hashValue = new String[chunks.size()];
        //加载已存在的hashValue
        for (int i = 0; i < chunks.size(); i++) {
            // Hashes are kept by index so hashValue[i] always belongs to chunks.get(i) in the
            // filter below.
            hashValue[i] = new EmbeddingTextData(chunks.get(i).getContent()).getHashValue();
        }
        Map<String, List<Float>> existVector = embeddingDBCacheService.loadFromCache(hashValue);

        List<Chunk> notExistsChunks=new ArrayList<>(16);
        //过滤需要保存的chunk
        for (int i = 0; i < hashValue.length; i++) {
            if (!existVector.containsKey(hashValue[i])) {
                notExistsChunks.add(chunks.get(i));
            }

        }

        // If every chunk's text already has a cached vector, the store is not queried at all.
        if (notExistsChunks.isEmpty()){ //如果全部存在就不在继续执行
            return ;
        }
        // Store pages are fetched for the knowledge IDs of uncached chunks only.
        List<Long> knowledgeIds = notExistsChunks.stream().map(Chunk::getKnowledgeId).distinct().collect(Collectors.toList());

        embeddingDBCacheService.beginSave();
        int limit = 500;
        int start = 0;
        // Indexed by chunk ID over all given chunks, so only store rows belonging to these chunks
        // are cached below.
        Map<Long, Chunk> map = new HashMap<>(16);
        for (Chunk chunk : chunks) {
            map.put(chunk.getId(), chunk);
        }
        List<?> vectors;

        do {
            // The result holds parallel lists under "vector", "id" and "knowledgeId"; the same
            // index in each refers to one stored row.
            Map<String, List<?>> query = vectorStore.query(entityId, knowledgeIds, start, limit);
            vectors = query.get("vector");
            if (vectors.isEmpty()) {
                // An empty page ends the copy at once.
                return;
            }
            for (Object vector : vectors) {
                if (embeddingDBCacheService.isZeroVector((List<Float>) vector)) {
                    break;
                }
            }
            List<?> ids = query.get("id");
            List<?> knowledgeId = query.get("knowledgeId");
            List<EmbeddingTextData> embeddingTextDatas = new ArrayList<>(vectors.size());
            for (int i = 0; i < vectors.size(); i++) {
                // Store IDs are cast to Long; rows of other chunks under the same knowledge IDs
                // are skipped.
                Chunk theChunk = map.get((Long) ids.get(i));
                if (theChunk != null) {
                    EmbeddingTextData embeddingTextData = new EmbeddingTextData(theChunk.getContent(), (Long) knowledgeId.get(i));
                    embeddingTextData.setVectors((List<Float>) vectors.get(i));
                    embeddingTextDatas.add(embeddingTextData);
                }

            }
            // Each page is saved as it is read, so earlier pages stay cached if a later page
            // fails.
            embeddingDBCacheService.save(embeddingTextDatas);
            start += limit;

            // 当vectors.size()已达到limit值时，说明可能还有更多数据需要获取，继续循环
        } while (vectors.size() >= limit);
    }

    public void deleteAll(String entityId) {
        vectorStore.deleteAll(entityId);
    }

    /**
     * Embeds all chunks in parallel, passes them through every plugin's preStore in turn, then
     * stores them in one call.
     */
    public boolean batchSave(String entityId, List<Chunk> chunks) {
        List<VectorChunk> vectorChunkList = batchEmbed(chunks);
        for (VectorStorePlugin vectorStorePlugin : vectorStorePluginList) {
            vectorChunkList = vectorStorePlugin.preStore(vectorChunkList);
        }
        Pair<List<VectorChunk>, List<VectorChunk>> result = vectorStore.doBatchStore(vectorChunkList);
        // Returns true only when the second list of the pair from doBatchStore is empty.
        return result.getValue().isEmpty();
    }


    private int getBatchSplitSize() {
        return batchSize;
    }

    /**
     * 将 chunk 集合按 size 拆分成子集合
     *
     * @param chunks 集合元素
     * @return 子集合列表
     */
    private List<List<Chunk>> splitChunks(List<Chunk> chunks, int size) {
        List<List<Chunk>> result = new ArrayList<>(16);
        for (int i = 0; i < chunks.size(); i += size) {
            // The sublists are views over the caller's list, not copies. Example: 40 chunks with
            // size 16 give batches of 16, 16 and 8; size must be positive or i never advances.
            List<Chunk> subList = chunks.subList(i, Math.min(i + size, chunks.size()));
            result.add(subList);
        }
        return result;

    }

    /**
     * 开启多线程进行embedding
     *
     * @param chunks 向量列表
     * @return 向量集合
     */
    private List<VectorChunk> batchEmbed(final List<Chunk> chunks) {
        logger.info("Starting batch embedding for {} chunks", chunks.size());

        List<List<Chunk>> lists = splitChunks(chunks, getBatchSplitSize());
        // Read on the calling thread so each worker can carry the same trace ID in its own
        // context.
        final String traceId = RequestContext.get().getTraceId();
        List<Future<List<VectorChunk>>> resultFutures = new ArrayList<>(16);

        for (final List<Chunk> list : lists) {
            resultFutures.add(threadPool.submit(() -> {
                RequestContext rc = RequestContext.get();
                rc.setTraceId(traceId);
                RequestContextThreadBinder.bind(rc);
                logger.info("Starting batch embedding in thread for {} chunks", list.size());
                // Each batch picks its service from the first chunk's entity only, so a batch
                // mixing entities uses that entity's setting for all.
                EmbeddingService embeddingService = getEmbeddingService(Collections.singletonList(list.get(0).getEntityId()));
                List<VectorChunk> batchVectorChunks = new ArrayList<>(chunks.size());

                List<EmbeddingVector> embeddingVectors = embeddingService.batchEmbed(list.stream().map(Chunk::getContent).collect(Collectors.toList()));
                logger.info("Batch embedding completed, processing {} vectors", embeddingVectors.size());
                if (embeddingCompleteListenerList != null) {
                    for (EmbeddingCompleteListener embeddingCompleteListener : embeddingCompleteListenerList) {
                        embeddingCompleteListener.onEmbeddingComplete(embeddingVectors.size());
                    }
                }

                for (int i = 0; i < embeddingVectors.size(); i++) {
                    // Pairs texts and vectors by index, relying on batchEmbed returning one vector
                    // per text in input order.
                    VectorChunk vectorChunk = VectorChunk.asVector(list.get(i), embeddingVectors.get(i).getVector());
                    batchVectorChunks.add(vectorChunk);
                }
                return batchVectorChunks;
            }));
        }
        List<VectorChunk> vectorChunks = new ArrayList<>(chunks.size());
        try {
            // Futures are read in submission order, so the combined list keeps the order of the
            // input chunks.
            for (Future<List<VectorChunk>> listFuture : resultFutures) {
                vectorChunks.addAll(listFuture.get());
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.error("Error while waiting for batch embedding to complete", e);
            // The first failed batch stops collection; its innermost cause is wrapped and thrown,
            // and batches still running on the pool continue.
            throw new RuntimeException(getCause(e));
        }
        return vectorChunks;
    }

    /**
     * Follows the cause chain to its end, for example an ExecutionException wrapping an
     * EmbeddingException that wraps an IOException yields the IOException.
     */
    private Throwable getCause(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }
    
    static class NoEmbeddingServiceImpl implements EmbeddingService{
        private int dimension;
        
        public NoEmbeddingServiceImpl(int dimension) {
            this.dimension = dimension;
        }

        @Override
        public EmbeddingVector embed(String text) throws EmbeddingException {
            EmbeddingVector embeddingVector=new EmbeddingVector();
            embeddingVector.setDimension(dimension);
            List<Float> list=new ArrayList<>(dimension);
            for (int i = 0; i < dimension; i++) {
                // Every entry is 0.1, so all texts get the same vector.
                list.add(0.1f); //填充0.1
            }
            embeddingVector.setVector(list);
            return embeddingVector;
        }

        @Override
        public List<EmbeddingVector> batchEmbed(List<String> texts) throws EmbeddingException {
            // Builds one vector per text, in input order.
            List<EmbeddingVector> list=new ArrayList<>(texts.size());
            for (String text : texts) {
                EmbeddingVector embeddingVector = this.embed(text);
                list.add(embeddingVector);
            }
            return list;
        }

        @Override
        public String getModelType() {
            return "";
        }

        @Override
        public int dimension() {
            return 0;
        }

        @Override
        public boolean supportBatch() {
            return false;
        }
    }
}
