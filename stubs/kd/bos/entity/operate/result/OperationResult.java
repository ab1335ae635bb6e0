/* Stand-in of the host platform: the result of an operation; the stand-in's operations report no errors. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<IOperateInfo> infos = new ArrayList<>();

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return infos;
    }
}
