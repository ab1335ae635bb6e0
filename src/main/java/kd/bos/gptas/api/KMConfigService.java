/*
 * Gives a knowledge entity's split config. The implementation is found through
 * java.util.ServiceLoader, so the api does not depend on the module that provides it.
 */
package kd.bos.gptas.api;

import java.util.ServiceLoader;

import kd.bos.gptas.api.km.split.SplitConfig;

/**
 * 知识库配置服务
 */
public interface KMConfigService {

    static KMConfigService create() {
        return ServiceLoader.load(KMConfigService.class).iterator().next();
    }

    SplitConfig getSplitConfig(String entityId);
}
