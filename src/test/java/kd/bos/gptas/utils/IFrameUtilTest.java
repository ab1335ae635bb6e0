/* Form URLs and their cached config, image URLs, pushes to the root page, Base64. */
package kd.bos.gptas.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.cache.PageCache;

class IFrameUtilTest {
    /**
     * Every built URL is expected to start with this base, and the tests cut the query out by its
     * length.
     */
    private static final String BASE = "http://localhost:8080/ierp/";

    /**
     * Binds a RequestContext with the given tenant and account to the current thread before
     * building, since the expected URL depends on both. Returns the query after the base and "?",
     * URL-decoded once.
     */
    private static String url(String tenant) throws Exception {
        RequestContext rc = new RequestContext();
        rc.setTenantId(tenant);
        rc.setAccountId("acc13");
        RequestContext.set(rc);
        FormShowParameter p = new FormShowParameter();
        String url = IFrameUtil.buildUrl(500, p);
        // The query begins with "byPageId=<pageId>&" with = and & percent-encoded, so the whole
        // query is encoded once more and must be decoded before it is read.
        assertTrue(url.startsWith(BASE + "?byPageId%3D" + p.getPageId() + "%26"));
        // buildUrl is expected to cache the form config under the page id as well. The stub's
        // FormShowParameter defaults to Modal, so the IFrame show type here has to come from
        // buildUrl.
        assertEquals("IFrame", JSON.parseObject(new PageCache(p.getPageId()).get("formconfig")).get("showType"));
        // BASE.length() + 1 skips the base and the "?" that follows it.
        return URLDecoder.decode(url.substring(BASE.length() + 1), "UTF-8");
    }

    @Test
    void buildsAFormUrl() throws Exception {
        String query = url("t13a");
        // Without the login-account-session property, no kdcdc account parameter may appear.
        assertFalse(query.contains("kdcdc"));
        // The text after the gaiIframeSize key is JSON: the 500 passed to buildUrl must come back
        // as the height, next to width 350 and padding 0. Comparing parsed objects ignores key
        // order.
        assertEquals(JSON.parseObject("{width:350,height:500,padding:0}"),
                JSON.parseObject(query.split("&isCosmicUI=true&gaiIframeSize=")[1]));
    }

    @Test
    void addsTheAccountForALoginAccountSession() throws Exception {
        // The key is the tenant id followed by "_svc_login_account_session". With it set to true,
        // the account id acc13 must appear as kdcdc. It is cleared in finally so it cannot leak
        // into other tests.
        System.setProperty("t13b_svc_login_account_session", "true");
        try {
            assertTrue(url("t13b").contains("&kdcdc=acc13&"));
        } finally {
            System.clearProperty("t13b_svc_login_account_session");
        }
    }

    @Test
    void buildsImageUrls() {
        // With true, the path is appended to the base as it is. With false, the leading slash is
        // dropped and a "?<digits>" suffix is added.
        assertEquals(BASE + "img/a.png", IFrameUtil.buildImageUrl("img/a.png", true));
        assertTrue(IFrameUtil.buildImageUrl("/img/a.png", false).matches(BASE + "img/a\\.png\\?\\d+"));
    }

    @Test
    void pushesFormActionsToTheRootPage() {
        IFormView[] sent = new IFormView[1];
        // This fake root view records the view it is sent and reports page id root13b and action
        // result 2.
        IFormView root = new IFormView() {
            public void sendFormAction(IFormView view) { sent[0] = view; }
            public String getPageId() { return "root13b"; }
            public Object getActionResult() { return 2; }
        };
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured because each push is expected to print "push RootPage <pageId>:
        // <content>". System.out is restored in finally, even if a push throws.
        System.setOut(new PrintStream(buf, true));
        try {
            // A push by page id prints the list as [1]. A push to a view prints its action result
            // 2 and hands the view to its sendFormAction.
            IFrameUtil.sendFormActionByWS("root13a", Collections.singletonList(1));
            IFrameUtil.sendFormActionByWS(root, root);
        } finally {
            System.setOut(out);
        }
        assertEquals(String.format("push RootPage root13a: [1]%npush RootPage root13b: 2%n"), buf.toString());
        assertSame(root, sent[0]);
    }

    @Test
    void roundTripsBase64() {
        String encoded = IFrameUtil.toBase64("??>>");
        // The encoding must be URL-safe, with no + or / in it.
        assertFalse(encoded.matches(".*[+/].*"));
        // Decoding gives the input back wrapped in double quotes, as a JSON string literal.
        assertEquals("\"??>>\"", IFrameUtil.fromBase64(encoded));
    }
}
