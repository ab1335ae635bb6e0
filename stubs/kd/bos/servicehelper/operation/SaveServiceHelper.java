/* Stand-in of the host platform: saves rows into the in-memory database, each into its entity's table. */
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            BusinessDataWriter.save(row.getDataEntityType(), new Object[]{row});
        }
    }
}
