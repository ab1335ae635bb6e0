/* Stand-in of the host platform: the in-memory database, one table of rows per entity name, and its writes. */
package kd.bos.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BusinessDataWriter {
    static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static final Set<DynamicObject> STORED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final AtomicLong IDS = new AtomicLong(100000L);

    /** A row without id gets a new one and is appended; a row stored before stays; any other row is appended. */
    public static void save(IDataEntityType type, Object[] rows) {
        synchronized (TABLES) {
            List<DynamicObject> table = TABLES.computeIfAbsent(type.getName(), k -> new ArrayList<>());
            for (Object o : rows) {
                DynamicObject row = (DynamicObject) o;
                if (row.get("id") == null) {
                    row.set("id", IDS.incrementAndGet());
                }
                if (STORED.add(row)) {
                    table.add(row);
                }
            }
        }
    }
}
