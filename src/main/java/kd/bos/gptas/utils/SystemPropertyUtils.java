/*
 * Reads JVM system properties, preferring a tenant-scoped key "tenantId_key" and falling back to
 * the plain key when that is empty. getInteger builds on the explicit-tenant lookup and parses the
 * result, keeping the default otherwise.
 */
package kd.bos.gptas.utils;

import kd.bos.context.RequestContext;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * system property 读取工具
 */
public class SystemPropertyUtils {

    @SdkInternal
    public static Integer getInteger(String tenantId, String key, Integer defaultValue) {
        Integer returnValue = defaultValue;
        String keyValue = getProptyByTenant(key, tenantId);

        // An empty or non-numeric value leaves defaultValue unchanged.
        if (StringUtils.isNotEmpty(keyValue) && StringUtils.isNumericString(keyValue)) {
            returnValue = Integer.parseInt(keyValue);
        }
        return returnValue;
    }

    @SdkInternal
    public static String getProptyByTenant(String key, String tenantId){
        String pValue;
        if(StringUtils.isNotEmpty(tenantId)){
            // For tenant "t1" and key "k", "t1_k" is tried before "k".
            pValue = System.getProperty(tenantId + "_" + key);
            if(StringUtils.isEmpty(pValue)){
                pValue = System.getProperty(key);
            }
        } else {
            pValue = System.getProperty(key);
        }
        return pValue;
    }


    /**
     * 按租户读取 system 配置参数
     */
    @SdkInternal
    public static String getPropertyByTenant(String key){
        // The tenant comes from the current request context and is not checked for emptiness.
        String tenantId = RequestContext.get().getTenantId();
        String pValue = System.getProperty(tenantId + "_" + key);
        if(StringUtils.isEmpty(pValue)){
            pValue = System.getProperty(key);
        }
        return pValue;
    }
}
