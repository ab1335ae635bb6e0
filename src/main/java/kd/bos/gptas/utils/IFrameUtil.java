/*
 * Embeds forms as iframes in the GPT renderer and pushes form actions over websocket. buildUrl
 * caches the form's config under its page id and returns a URL that reloads that page by id at a
 * given size. buildImageUrl joins a relative path onto the domain URL, with an optional
 * cache-busting query. The push helpers send serialized actions to a root page. The Base64 pair
 * round-trips objects as URL-safe JSON.
 */
package kd.bos.gptas.utils;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushMessageRange;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;

/**
 * 创建IFrame框架的公共逻辑
 */
public class IFrameUtil {

    /**
     * 构建MFS访问的IFrame链接地址
     * @param height
     * @param formShowParameter
     * @return
     */
    public static String buildUrl(int height, FormShowParameter formShowParameter) {
        // Width is fixed at 350 and padding at 0, so only height varies. For example, height 500
        // gives the size map width 350, height 500, padding 0.
        int width = 350;
        Map<String, Object> mapSize = new HashMap<>();
        mapSize.put("width", width);
        mapSize.put("height", height);
        mapSize.put("padding", 0);
        try {
            String domainContextUrl = UrlService.getDomainContextUrl();
            if (!domainContextUrl.endsWith("/")) {
                domainContextUrl = domainContextUrl + "/";
            }

            // Changes the caller's parameter to iframe mode before its config is captured, so the
            // stored config reflects iframe display.
            formShowParameter.getOpenStyle().setShowType(ShowType.IFrame);
            PageCache pageCache = new PageCache(formShowParameter.getPageId());

            // 将formshowparam转换为可接收的格式
            Map<String, Object> formConfig = FormConfigFactory.createConfig(formShowParameter);
            // 存入缓存，前端可以通过formconfig参获取表单配置信息，然后初始化插件
            pageCache.put("formconfig", SerializationUtils.toJsonString(formConfig));

            // The cached config and the URL share the same page id, which is how the loaded page
            // finds its form configuration.
            String url = "byPageId=" + formShowParameter.getPageId();
            boolean svcLoginAccountSession = Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant("svc_login_account_session", RequestContext.get().getTenantId()));
            // The property is read per tenant; a missing value or any value other than "true"
            // parses as false and leaves kdcdc off.
            if (svcLoginAccountSession) {
                // 子cloud访问主cloud
                url = url + "&kdcdc=" + RequestContext.get().getAccountId();
            }
            url = url + "&isCosmicUI=true&gaiIframeSize=" + SerializationUtils.toJsonString(mapSize);

            // The whole query string is encoded as one value, so '&' and '=' after the '?' become
            // %26 and %3D.
            return domainContextUrl  + "?" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * 构建一张图片的Iframe
     */
    public static String buildImageUrl(String relativeUrl, boolean isLoadCache){
        String domainContextUrl = UrlService.getDomainContextUrl();
        // The trailing slash is trimmed here and a leading slash is added below, so exactly one
        // slash joins the parts. For example, ".../ctx/" and "img/a.png" give ".../ctx/img/a.png".
        if(domainContextUrl.endsWith("/")){
            domainContextUrl = domainContextUrl.substring(0,domainContextUrl.length()-1);
        }
        if(!relativeUrl.startsWith("/")){
            relativeUrl = "/" + relativeUrl;
        }
        if(isLoadCache){
            return domainContextUrl + relativeUrl;
        }else{
            // Appends the current epoch milliseconds, so each call yields a distinct URL.
            long timestamp = new Date().getTime();
            return domainContextUrl + relativeUrl + "?" + timestamp;
        }
    }


    /**
     * 发送ws消息来更新前端代码
     *
     * @param pageId
     * @param acts
     */
    public static void sendFormActionByWS(String pageId, List<Object> acts) {
        PushMessage message = new PushMessage(PushMessageRange.RootPage, pageId, JSON.toJSONString(acts));
        PushServiceHelper.push(message);
    }

    /**
     * formshow
     * 主要应用于GPT 渲染器 使用iframe 嵌入的场景，用于将 fromshowParameter的信息发送至前端
     *
     * @param rootView
     * @param formView
     */
    public static void sendFormActionByWS(IFormView rootView, IFormView formView) {
        // 将信息回传至前端
        rootView.sendFormAction(formView);
        // 这里改造为使用websocket 发送，指定的是根pageId
        PushMessage message = new PushMessage(PushMessageRange.RootPage, rootView.getPageId(), JSON.toJSONString(rootView.getActionResult()));
        PushServiceHelper.push(message);
    }

    public static String toBase64(Object o) {
        // Uses the URL-safe alphabet; fromBase64 reverses only the encoding and returns the JSON
        // text, not an object.
        return Base64.getUrlEncoder().encodeToString(SerializationUtils.toJsonString(o).getBytes(StandardCharsets.UTF_8));
    }

    public static String fromBase64(String o) {
        return new String(Base64.getUrlDecoder().decode(o.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

}
