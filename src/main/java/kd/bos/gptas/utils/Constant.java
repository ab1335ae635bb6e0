/*
 * Shared key names for trace-scoped source caching and context maps, plus the app name reported to
 * the gai platform.
 */
package kd.bos.gptas.utils;

public class Constant {

    //session 消息头sourceCode
    public static final String SOURCE_CODE_KEY = "sourceCode";
    // 直接发起 agent-platform 渲染
    public static final String AGENT_SOURCE_CODE = "agent_platform";
    /**
     * Cache key that holds the resolved context map as JSON.
     */
    public static final String MAAS_PARAM_KEY = "maasParam";
    public static final String SCENE_SESSIONID = "sceneSessionId";
    public static final String SCENE_FLAG = "scene";
    public static final String AICC_LOG_KEY = "aiccLogKey";
    // 该服务所属应用在gai平台上注册的名称
    public static final String GAI_APPNAME = "Agent平台";
}
