/* Stand-in of the host platform: creates thread pools. */
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name, size);
    }
}
