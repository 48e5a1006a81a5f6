/*
 * Stand-in for the host platform's CustomDynamicObjectJsonSerializer: a record to JSON and back
 * with fastjson, references and entry rows included. Each object carries its entity name.
 */
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class CustomDynamicObjectJsonSerializer {

    private static final String ENTITY = "_entity";

    public static String convertDynamicObjectToJson(DynamicObject dynamicObject, String propertyPrefix) {
        return toJson(dynamicObject).toJSONString();
    }

    public static DynamicObject parseDynamicObjectJson(String json, String entityName) {
        return fromJson(JSON.parseObject(json), entityName);
    }

    private static JSONObject toJson(DynamicObject dynamicObject) {
        JSONObject json = new JSONObject();
        json.put(ENTITY, dynamicObject.getEntityName());
        dynamicObject.getProperties().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
                json.put(name, rows);
            } else {
                json.put(name, value instanceof DynamicObject ? toJson((DynamicObject) value) : value);
            }
        });
        return json;
    }

    private static DynamicObject fromJson(JSONObject json, String entityName) {
        DynamicObject dynamicObject = new DynamicObject(entityName);
        json.forEach((name, value) -> {
            if (ENTITY.equals(name)) {
                return;
            }
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((JSONArray) value).forEach(row -> rows.add(fromJson((JSONObject) row, ((JSONObject) row).getString(ENTITY))));
                value = rows;
            } else if (value instanceof JSONObject) {
                value = fromJson((JSONObject) value, ((JSONObject) value).getString(ENTITY));
            } else if (value instanceof Integer || value instanceof BigInteger) {
                value = ((Number) value).longValue();
            }
            dynamicObject.getProperties().put(name, value);
        });
        return dynamicObject;
    }
}
