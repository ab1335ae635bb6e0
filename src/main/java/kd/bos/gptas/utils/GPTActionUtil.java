/*
 * Provides lenient JSON parsing for model output and starts a gai process in the sidebar.
 * parseJson trims the text to its outermost braces and strips non-breaking and ideographic spaces.
 * If parsing fails, it retries once after turning curly quotes into straight ones. startProcess
 * resolves a process number to its id from cache, then calls the remote start service. When the
 * remote side lacks the four-argument signature, it falls back to the three-argument one without
 * input.
 */
package kd.bos.gptas.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * GPT动作工具
 */
public class GPTActionUtil {

    private static final Log logger = LogFactory.getLog(GPTActionUtil.class);


    public static JSONObject parseObject(String json) {
        return parseJson(json, JSON::parseObject);
    }

    /**
     * 内置解析json解析器
     */
    public static <T> T parseJson(String json, Function<String, T> parseFunc) {

        // Keeps only the span from the first '{' to the last '}'. For example, 'Result: {"a":1}
        // done' becomes '{"a":1}'. Text with no '{' makes substring throw before any parsing.
        int start = json.indexOf("{");
        int end = json.lastIndexOf("}");
        json = json.substring(start, end + 1);
        // 不间断空格 160
        // 全角空格  12288
        json = json.replaceAll("\\u00A0+", "").replaceAll("\\u3000+", "");
        try {
            return parseFunc.apply(json);
        } catch (Exception ex) {
            logger.error("GPTMockUtil.parseObject", ex);
            logger.error("GPTMockUtil.parseObject :DEFAULT_PARSER_FEATURE 989 {}", JSON.DEFAULT_PARSER_FEATURE);
            //如果是JSON格式不对  GPT可能会把双引号换成中文的双引号   需要转换成英文双引号
            if (json.contains("“")) {
                json = json.replaceAll("“", "\"");
            }
            if (json.contains("”")) {
                json = json.replaceAll("”", "\"");
            }
            // The second attempt is unguarded, so if the string is still invalid, the parser's
            // exception reaches the caller.
            return parseFunc.apply(json);
        }

    }

    /**
     * 启动流程
     *
     * @param processNumber 流程编码
     * @param rootPageId    最初对话来源的pageId
     * @param input         输入的文本
     */
    public static void startProcess(String processNumber, String rootPageId, String input) {
        QFilter[] filters = {new QFilter("number", "=", processNumber)};
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("gai_process", filters);
        if (obj == null) {
            String msg = String.format("GaiService.startProcessInSideBar error, %s process not exists.", processNumber);
            logger.error(msg);
            throw new KDBizException(msg);
        }
        long processId = obj.getLong("id");
        Map<String, String> startParams = new HashMap<>();
        startParams.put("input", input);
        try {
            DispatchServiceHelper.invokeBizService(
                    "ai", "gai", "GaiService",
                    "startProcessInSideBar", new Object[]{processId, rootPageId, startParams, input});
        } catch (RuntimeException ex) {
            // 服务端不存在带input参数的方法时，改用不带input的方法启动
            Throwable cause = ex.getCause();
            // Walks the cause chain looking for NoSuchMethodException. On a match it retries
            // without input and breaks, which leaves cause non-null.
            while (cause != null) {
                if (cause instanceof NoSuchMethodException) {
                    DispatchServiceHelper.invokeBizService(
                            "ai", "gai", "GaiService",
                            "startProcessInSideBar", new Object[]{processId, rootPageId, startParams});
                    break;
                }
                cause = cause.getCause();
            }
            // A null cause means nothing in the chain matched, so the original failure is
            // rethrown.
            if (cause == null) {
                throw ex;
            }
        }
    }

}
