/*
 * Maps an identifier to its application cache region by prefixing "gai-", and builds the
 * trace-scoped key used for source-code data.
 */
package kd.bos.gptas.utils;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;

/**
 * gptas 缓存类
 * 使用当前应用缓存工具类
 */
public class GptasCache {

    /**
     * 根据聊天创建会话Id获取当前session一级缓存空间
     * @param chatSessionId
     * @return
     */
    public static IAppCache getAppCache(String chatSessionId){
        // Only null is rejected here; blank ids are passed through.
        if (Objects.isNull(chatSessionId)){
            throw new KDBizException(ResManager.loadKDString("APP cache 一级缓存key为空", "GptasCache_0", "bos-gptas-common"));
        }
        String cacheKey = "gai-"+chatSessionId;
        return AppCache.get(cacheKey);
    }
    /**
     * Combined with getAppCache, trace id "abc" resolves to the region "gai-sourcecode_abc".
     */
    public static String getSourceCoceKey(String traceId){
        return "sourcecode_"+traceId;
    }

}
