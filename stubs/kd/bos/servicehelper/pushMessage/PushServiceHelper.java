/* Stand-in of the host platform: pushes a message to the browser; here it prints it. */
package kd.bos.servicehelper.pushMessage;

import kd.bos.dataentity.message.PushMessage;

public class PushServiceHelper {
    public static void push(PushMessage message) {
        System.out.println("push " + message.getRange() + " " + message.getPageId() + ": " + message.getContent());
    }
}
