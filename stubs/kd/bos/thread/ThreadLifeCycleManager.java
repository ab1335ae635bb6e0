/* Stand-in of the host platform: wraps work for a java.util.Timer. */
package kd.bos.thread;

import java.util.TimerTask;

public class ThreadLifeCycleManager {
    public static TimerTask wrapTimerTask(Runnable task) {
        return new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
    }
}
