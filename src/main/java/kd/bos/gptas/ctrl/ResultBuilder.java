/*
 * Builds the map payloads the GPT renderer consumes, each with an actionList holding exactly one
 * action object that has a type and a data field. buildResult and buildErrorData also stamp a
 * top-level time, as epoch milliseconds in string form. buildErrMsg puts no top-level time and
 * instead places the time inside the action's data map, together with the session id, code and
 * description.
 */
package kd.bos.gptas.ctrl;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ResultBuilder {
    public static final String ACTION_LIST = "actionList";

    /**
     * 构建GPT渲染器类型消息结果
     * @param resultActionType
     * @param data
     * @return
     */
    public static Map<String, Object> buildResult(String resultActionType, Object data) {
        JSONObject actionVO = new JSONObject();
        actionVO.put("type", resultActionType);
        actionVO.put("data", data);
        Map<String, Object> map = new HashMap<>();
        // 植入时间戳
        map.put("time", System.currentTimeMillis() + "");
        // singletonList makes actionList an immutable one-element list, so callers cannot append
        // further actions to it.
        map.put(ACTION_LIST, Collections.singletonList(actionVO));
        return map;
    }

    /**
     * 构建gpt渲染器错误消息
     * @param errorMessage
     * @return
     */
    public static Map<String, Object> buildErrorData(String errorMessage) {
        return buildResult("error", errorMessage);
    }

    /**
     * 构建错误消息渲染器要素
     * @param code
     * @param msg
     * @param chatSessionId
     * @return
     */
    public static Map<String, Object> buildErrMsg(String code, String msg, String chatSessionId) {
        JSONObject actionVO = new JSONObject();
        actionVO.put("type", "error");
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("id", chatSessionId);
        dataMap.put("code", code);
        dataMap.put("desc", msg);
        // The time is stored as text, for example "1700000000000", rather than as a number.
        dataMap.put("time", System.currentTimeMillis() + "");
        actionVO.put("data", dataMap);
        Map<String, Object> map = new HashMap<>();
        map.put(ACTION_LIST, Collections.singletonList(actionVO));
        return map;
    }
}
