/* Stand-in of the host platform: to which pages a pushed message goes. */
package kd.bos.dataentity.message;

public enum PushMessageRange {
    RootPage
}
