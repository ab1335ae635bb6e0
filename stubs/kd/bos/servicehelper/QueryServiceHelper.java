/* Stand-in of the host platform: queries of the in-memory database, returning copies holding the selected fields. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : BusinessDataReader.select(entityName, filters, orderBy)) {
            DynamicObject copy = new DynamicObject(row.getDataEntityType());
            for (String field : selectFields.split(",")) {
                copy.set(field.trim(), row.get(field.trim()));
            }
            result.add(copy);
        }
        return result;
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int limit) {
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : BusinessDataReader.select(entityName, filters, orderBy)) {
            if (ids.size() >= limit) {
                break;
            }
            ids.add(row.get("id"));
        }
        return new ArrayList<>(ids);
    }
}
