/* Stand-in of the host platform: reads of the in-memory database (filtered by QFilters, sorted by orderBy). */
package kd.bos.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {

    /** The stored rows of the entity matching all filters (null: all rows), sorted by e.g. "number,seq desc". */
    public static List<DynamicObject> select(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        synchronized (BusinessDataWriter.TABLES) {
            for (DynamicObject row : BusinessDataWriter.TABLES.getOrDefault(entityName, Collections.emptyList())) {
                boolean match = true;
                for (int i = 0; filters != null && match && i < filters.length; i++) {
                    match = filters[i].matches(row);
                }
                if (match) {
                    rows.add(row);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> field = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? field.reversed() : field);
            }
            rows.sort(order);
        }
        return rows;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : select(entityName, filters, null)) {
            map.putIfAbsent(row.get("id"), row);
        }
        return map;
    }

    public static Object[] load(Object[] pks, IDataEntityType type) {
        return select(type.getName(), new QFilter[]{new QFilter("id", "in", pks)}, null).toArray();
    }
}
