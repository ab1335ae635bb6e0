/* Stand-in of the host platform: options of an operation (none are used here). */
package kd.bos.dataentity;

public class OperateOption {
    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }
}
