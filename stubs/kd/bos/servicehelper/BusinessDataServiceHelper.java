/*
 * Stand-in for the host platform's BusinessDataServiceHelper: an in-memory database holding the
 * rows of each entity in id order. Like a database it keeps copies: save stores a copy and every
 * load returns copies.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject row = table(entityName).get(((Number) pk).longValue());
        return row == null ? null : row.copy();
    }

    /** Loads the rows that match all filters; null select properties means all properties. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return table(entityName).values().stream()
                .filter(row -> matches(row, filters))
                .map(row -> select(row, selectProperties))
                .toArray(DynamicObject[]::new);
    }

    /** Saves copies of the records; a record with id 0 first gets a new id. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getLong("id") == 0L) {
                dataEntity.set("id", DB.genLongId(dataEntity.getEntityName()));
            }
            table(dataEntity.getEntityName()).put(dataEntity.getLong("id"), dataEntity.copy());
        }
        return dataEntities;
    }

    public static void delete(String entityName, QFilter[] filters) {
        table(entityName).values().removeIf(row -> matches(row, filters));
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new ConcurrentSkipListMap<>());
    }

    private static DynamicObject select(DynamicObject row, String selectProperties) {
        DynamicObject copy = row.copy();
        if (selectProperties != null) {
            List<String> names = Arrays.asList(("id," + selectProperties).split("\\s*,\\s*"));
            copy.getProperties().keySet().retainAll(names);
        }
        return copy;
    }
}
