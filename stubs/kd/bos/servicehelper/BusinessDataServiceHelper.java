/* Stand-in of the host platform: loads stored rows of the in-memory database. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        // Ignores selectProperties, so whole rows return; the platform loads listed fields.
        return BusinessDataReader.select(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = BusinessDataReader.select(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
