/*
 * Stand-in for the host platform's DynamicObject: a record of one entity, held as its entity name
 * and a property map. Reads follow dotted paths through references; set("x_id", v) sets the id of
 * reference x. An entry collection must have been set before it is read, as a type without it
 * has no such property.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return properties.get(name);
        }
        Object reference = properties.get(name.substring(0, dot));
        return reference instanceof DynamicObject ? ((DynamicObject) reference).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id")) {
            String referenceName = name.substring(0, name.length() - 3);
            Object reference = properties.get(referenceName);
            if (!(reference instanceof DynamicObject)) {
                reference = new DynamicObject(referenceName);
                properties.put(referenceName, reference);
            }
            ((DynamicObject) reference).set("id", value);
            return;
        }
        properties.put(name, value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        if (!properties.containsKey(name)) {
            throw new IllegalArgumentException(entityName + " has no property " + name);
        }
        Object value = properties.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection();
            properties.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public boolean containsProperty(String name) {
        return properties.containsKey(name);
    }

    /** A deep copy, references and entry rows included, as a database read would give. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        properties.forEach((name, value) -> copy.properties.put(name, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value;
    }
}
