/*
 * Gives the tests their records and parameter maps. row and bill build unsaved records from
 * alternating name/value arguments. saved writes a record and returns the same object so calls can
 * nest, and reload reads the stored record back by id and entity name to show what a service
 * wrote.
 */
package kd.hr.hlcm.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Builds and saves the records the tests hand to the services. */
final class TestData {

    static long newId() {
        return DB.genLongId("test");
    }

    /**
     * Arguments alternate name, value. An odd count fails at i + 1, and a name that is not a
     * String fails its cast.
     */
    static DynamicObject row(String entityName, Object... namesAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Null values are kept as entries, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static DynamicObject saved(DynamicObject row) {
        BusinessDataServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * The row must already carry an id, either from saved or from a service call that saved it.
     */
    static DynamicObject reload(DynamicObject row) {
        return BusinessDataServiceHelper.loadSingle(row.getLong("id"), row.getEntityName());
    }

    /** A sign bill of the employee, with one entry row per contract number. */
    static DynamicObject bill(long employeeId, String signMode, String... contractNos) {
        // The empty entryentity collection is set first so that getDynamicObjectCollection finds
        // it and the entry rows can be added.
        DynamicObject bill = row("hlcm_contractapplybase", "employee", employeeId, "empnumber", "E" + employeeId,
                "empname", "Emp" + employeeId, "signmode", signMode, "protocoltype", "labor", "issignother", true, "entryentity", new DynamicObjectCollection());
        for (String contractNo : contractNos) {
            bill.getDynamicObjectCollection("entryentity").add(row("hlcm_contractapplybase_entry", "contractno", contractNo,
                    "filename", "file-" + contractNo, "template", "No ${empnumber}, ${empname}; ${nothing}"));
        }
        return bill;
    }
}
