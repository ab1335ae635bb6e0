/* Stand-in of the host platform: runs an entity operation; only "save" exists here. */
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String entityName, DynamicObject[] rows, OperateOption option) {
        if (!"save".equals(operation)) {
            // Only save works here; the platform runs any operation of the entity.
            throw new UnsupportedOperationException("operation " + operation);
        }
        BusinessDataWriter.save(EntityMetadataCache.getDataEntityType(entityName), rows);
        return new OperationResult();
    }
}
