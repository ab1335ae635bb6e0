/*
 * Reads a knowledge entity's split config as JSON from the tenant property
 * "ai.km.splitconfig.<entityId>", falling back to "ai.km.splitconfig"; registered for
 * KMConfigService under META-INF/services.
 */
package kd.bos.gptas.common;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.utils.SystemPropertyUtils;
import kd.bos.util.StringUtils;

/**
 * 知识库配置服务实现
 */
public class KMConfigServiceImpl implements KMConfigService {
    public static final String SPLIT_CONFIG_KEY = "ai.km.splitconfig";

    @Override
    public SplitConfig getSplitConfig(String entityId) {
        String json = SystemPropertyUtils.getPropertyByTenant(SPLIT_CONFIG_KEY + "." + entityId);
        if (StringUtils.isEmpty(json)) {
            json = SystemPropertyUtils.getPropertyByTenant(SPLIT_CONFIG_KEY);
        }
        if (StringUtils.isEmpty(json)) {
            throw new KDBizException(ResManager.loadKDString("未配置知识库的分段配置：", "KMConfigServiceImpl_0", "bos-gptas-common") + entityId);
        }
        return JSON.parseObject(json, SplitConfig.class);
    }
}
