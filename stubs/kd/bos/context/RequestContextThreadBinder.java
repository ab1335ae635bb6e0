/* Stand-in of the host platform: binds a request context to the current thread. */
package kd.bos.context;

public class RequestContextThreadBinder {
    public static void bind(RequestContext context) {
        RequestContext.set(context);
    }
}
