/*
 * Resolves, per request trace, where an AI call came from. addGptasSourceColumn seeds the trace's
 * cache region with a default source code and an AICC log descriptor when they are absent.
 * addGptasSourceCodeToMap reads that region to fill the caller's context map with source code,
 * scene session id and scene flag. It caches a resolved result so later calls in the same trace
 * reuse it. The two methods share state only through the region keyed by the current trace id, so
 * the seeding call must run earlier in the same trace.
 */
package kd.bos.gptas.utils;

import static kd.bos.gptas.utils.Constant.AGENT_SOURCE_CODE;
import static kd.bos.gptas.utils.Constant.AICC_LOG_KEY;
import static kd.bos.gptas.utils.Constant.GAI_APPNAME;
import static kd.bos.gptas.utils.Constant.MAAS_PARAM_KEY;
import static kd.bos.gptas.utils.Constant.SCENE_FLAG;
import static kd.bos.gptas.utils.Constant.SCENE_SESSIONID;
import static kd.bos.gptas.utils.Constant.SOURCE_CODE_KEY;

import com.alibaba.fastjson.JSON;
import com.kingdee.seed.service.SeedService;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.IAppCache;
import kd.bos.gptas.common.GaiSourceReq;
import kd.bos.gptas.common.GptasSourceCodeInfo;
import kd.bos.gptas.common.dao.GptasSourceCodeDao;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GptasSourceCodeUtil {
    private static final Log logger = LogFactory.getLog(GptasSourceCodeUtil.class);
    /**
     * 封装来源编码 sourceCode 、 场景会话id
     * @param contextMap
     */
    public static void addGptasSourceCodeToMap(Map<String, String> contextMap) {
        RequestContext requestContext = RequestContext.get();
        logger.debug("debugx contextMap:{},traceId:{}", JSON.toJSONString(contextMap),requestContext.getTraceId());
        // The region comes from the current trace id, so all calls within one trace share the same
        // cached entries.
        IAppCache sourceCache = GptasCache.getAppCache(GptasCache.getSourceCoceKey(requestContext.getTraceId()));
        String traceCacheStr = sourceCache.get(MAAS_PARAM_KEY,String.class);
        logger.debug("[debugx] traceCacheStr = "+traceCacheStr);
        // A result cached earlier in the trace skips the lookup: sourceCode, sceneSessionId and
        // scene are copied as they are, even if some are null.
        if (StringUtils.isNotEmpty(traceCacheStr)){
            //来源编码+sessionId已获取
            Map<String,String> newMap = JSON.parseObject(traceCacheStr,Map.class);
            contextMap.put(SOURCE_CODE_KEY,newMap.get("sourceCode"));
            contextMap.put(SCENE_SESSIONID,newMap.get("sceneSessionId"));
            contextMap.put(SCENE_FLAG,newMap.get("scene"));
        }else{
            //没有获取，正常获取
            String sourceCodeStr = sourceCache.get(SOURCE_CODE_KEY,String.class);
            logger.info("[debugx] sourceCodeStr = "+sourceCodeStr);
            if(StringUtils.isNotEmpty(sourceCodeStr)) {
                //来源编码
                String bizType = sourceCodeStr.split("_")[0];
                String bizId = sourceCodeStr.split("_")[1];
                GptasSourceCodeInfo sourceCodeInfo = GptasSourceCodeDao.getSourceCodeInfo(bizType, bizId);
                String sourceCode = "";
                String sceneFlag = "";
                if (sourceCodeInfo != null) {
                    sourceCode = sourceCodeInfo.getName();
                    sceneFlag = sourceCodeInfo.getScene();
                    logger.info("gptas sourcecode:{},scene:{},bizId:{}",sourceCodeInfo.getName(),sourceCodeInfo.getScene(),bizId);
                } else {
                    logger.info("gptas sourceCodeInfo is null,bizId:{}",bizId);
                }
                SeedService service=new SeedService();
                String sceneSessionId = null;
                // A failure here is only logged, so sceneSessionId stays null in the map.
                try {
                    sceneSessionId = service.getSessionId();
                }catch (Exception e){
                    logger.error("gptas CBB getSessionId error",e);
                }
                logger.info("GptasSourceCodeUtil来源编码3->{}",sceneSessionId);
                // Only a record with a non-empty name is cached. The whole context map is
                // serialized, including the caller's own entries, and later calls take the fast
                // path. Otherwise nothing is cached and the lookup repeats on the next call.
                if (StringUtils.isNotEmpty(sourceCode)){
                    contextMap.put(SOURCE_CODE_KEY,sourceCode);
                    contextMap.put(SCENE_SESSIONID,sceneSessionId);
                    contextMap.put(SCENE_FLAG,sceneFlag);
                    //放入当前trace链路缓存
                    sourceCache.put(MAAS_PARAM_KEY, JSON.toJSONString(contextMap));
                }else{
                    logger.debug("该次任务没有预置来源标识，souceCodeStr:{},记录表记录",sourceCodeStr);
                    //agent平台发起
                    sourceCode = AGENT_SOURCE_CODE;
                    contextMap.put(SOURCE_CODE_KEY,sourceCode);
                }
            }else{
                logger.debug("该次任务没有预置来源标识，souceCodeStr:{},记录表记录",sourceCodeStr);
                //agent平台发起
                contextMap.put(SOURCE_CODE_KEY,AGENT_SOURCE_CODE);
            }
        }
        //aicc日志预处理

        String aiccLogColumnStr = sourceCache.get(AICC_LOG_KEY,String.class);
        // Runs on every path, so a descriptor cached by addGptasSourceColumn is copied whenever
        // one is present.
        if (StringUtils.isNotEmpty(aiccLogColumnStr)){
            contextMap.put(AICC_LOG_KEY,aiccLogColumnStr);
        }
    }

    /**
     * 缓存来源编码和aicc日志的来源信息
     * @param bizId 业务id
     * @param bizNumber 业务编码
     */
    public static void addGptasSourceColumn(long bizId,String bizNumber) {
        RequestContext requestContext = RequestContext.get();
        IAppCache sourceCache = GptasCache.getAppCache(GptasCache.getSourceCoceKey(requestContext.getTraceId()));

        String sourceCodeStr = sourceCache.get(SOURCE_CODE_KEY,String.class);
        // Only the first call in a trace sets the source code; for example, bizId 42 stores
        // "NEWREPO_42". Later calls keep the existing value.
        if (StringUtils.isEmpty(sourceCodeStr)){
            //放入当前trace链路缓存
            sourceCache.put(SOURCE_CODE_KEY,"NEWREPO_"+bizId);
            logger.debug("来源编码->新知识库:{}","NEWREPO_"+bizId);
        }

        String aiccLogColumnStr = sourceCache.get(AICC_LOG_KEY,String.class);
        // The AICC descriptor is also written once per trace, as JSON naming the gai app, the
        // business number, the trace id and a fixed source type.
        if (StringUtils.isEmpty(aiccLogColumnStr)){
            GaiSourceReq gaiSourceReq = new GaiSourceReq();
            gaiSourceReq.setSourceApp(GAI_APPNAME);
            gaiSourceReq.setBizNumber(bizNumber);
            gaiSourceReq.setGaiTraceId(RequestContext.get().getTraceId());
            gaiSourceReq.setSourceType("新知识库");
            String reqSource = JSON.toJSONString(gaiSourceReq);
            sourceCache.put(AICC_LOG_KEY,reqSource);
        }
    }


    /**
     * Must produce the same key as GptasCache.getSourceCoceKey, or lookups for one trace would
     * land in different regions.
     */
    public static String getSourceCoceKey(String traceId){
        return "sourcecode_"+traceId;
    }

}
