/*
 * Buffers user-behavior records in memory per account and saves them in batches. recordUserAction
 * builds a bos_qa_userbehavior object from the current request context and appends it to that
 * account's list. It also remembers the first context seen for the account. A static timer starts
 * 30 seconds after class load and repeats every 30 seconds. On each run it restores each account's
 * context, saves pending records through the save operation, then removes the saved records.
 */
package kd.bos.gptas.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.thread.ThreadLifeCycleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户行为上报日志工具
 */
public class QaUserTrackUtil {
    private static final Logger log = LoggerFactory.getLogger(QaUserTrackUtil.class);
    private static Map<String, List<DynamicObject>> accountIdDynamics = new ConcurrentHashMap<>();
    /**
     * Keeps the first context recorded per account, because later requests never replace it.
     * Flushes for that account run under this context.
     */
    private static Map<String, RequestContext> accountIdRequestContextMap = new ConcurrentHashMap<>();
    /**
     * java.util.Timer runs every flush on one background thread, one after another.
     */
    private static Timer timer = new Timer();

    public static void recordUserAction(String apiNumber, Integer clientType, String uid, String userType) {
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        if (!accountIdRequestContextMap.containsKey(accountId)) {
            accountIdRequestContextMap.put(accountId, requestContext);
        }

        List<DynamicObject> dynamicObjectList = accountIdDynamics.computeIfAbsent(accountId, (k) -> {
            return Collections.synchronizedList(new ArrayList<>());
        });
        DynamicObject dynamicObject = (DynamicObject)EntityMetadataCache.getDataEntityType("bos_qa_userbehavior").createInstance();
        dynamicObject.set("opname", apiNumber);
        dynamicObject.set("ip", requestContext.getLoginIP());
        // A blank uid falls back to the current user's id as text.
        if (StringUtils.isBlank(uid)) {
            uid = String.valueOf(requestContext.getCurrUserId());
        }

        dynamicObject.set("username", uid);
        dynamicObject.set("traceid", requestContext.getTraceId());
        dynamicObject.set("opdate", System.currentTimeMillis());
        dynamicObject.set("clienttype", clientType);
        dynamicObject.set("usertype", userType);
        log.info(String.format("record user info, ip is %1$s", requestContext.getLoginIP()));
        dynamicObjectList.add(dynamicObject);
    }

    // 定时将各账套缓存的用户行为记录批量保存
    static {
        long period = 30000L;
        timer.schedule(ThreadLifeCycleManager.wrapTimerTask(() -> {
            try {
                for (Map.Entry<String, List<DynamicObject>> entry : accountIdDynamics.entrySet()) {
                    String accountId = entry.getKey();
                    List<DynamicObject> values = entry.getValue();
                    RequestContext requestContext = accountIdRequestContextMap.get(accountId);
                    if (requestContext != null) {
                        // Setting the account's stored context makes the save target that account.
                        // Without a stored context, whatever context the timer thread already
                        // holds is used.
                        RequestContext.set(requestContext);
                    }

                    // Empty lists are skipped. With no context at all, records stay buffered for
                    // the next run.
                    if (!values.isEmpty() && RequestContext.get() != null) {
                        DynamicObject[] dynamicObjArrays = values.toArray(new DynamicObject[0]);
                        OperationResult result = OperationServiceHelper.executeOperate("save", "bos_qa_userbehavior", dynamicObjArrays, OperateOption.create());
                        List<IOperateInfo> validateInfo = result.getAllErrorOrValidateInfo();
                        if (!validateInfo.isEmpty()) {
                            log.warn("bos_qa_userbehavior save error.");
                        }

                        // The saved records are removed whether or not the save reported errors;
                        // failed records are only logged as a warning. Records added meanwhile stay.
                        values.subList(0, dynamicObjArrays.length).clear();
                    }
                }
            } catch (Exception e) {
                // An exception ends the current pass, and records not yet cleared remain for the
                // next run.
                log.error(String.format("error occurs in timer : %s", e.getMessage()));
            }

        }), period, period);
    }
}
