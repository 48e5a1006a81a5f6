/*
 * Base data access over BusinessDataServiceHelper: static helpers take an entity name on each
 * call, while instance methods use the one entity name fixed by each singleton subclass's
 * constructor. Single-row lookups return the first loaded row, or null when nothing matches, and
 * load or loadOne without a property list pass null as the selected properties.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 通用数据访问，子类各自对应一个实体
 */
public class HLCMCommonRepository {

    /**
     * Set once per subclass instance; every instance load and delete is scoped to it.
     */
    private final String entityName;

    protected HLCMCommonRepository(String entityName) {
        this.entityName = entityName;
    }

    public static boolean exist(String entityName, QFilter[] filters) {
        // Loads only the id column and reports whether at least one row matches.
        return BusinessDataServiceHelper.load(entityName, "id", filters).length > 0;
    }

    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectProperties, Object pk) {
        return queryOne(entityName, selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject queryOne(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(entityName, selectProperties, filters);
        // An empty result gives null; with several matches only the first loaded row is returned,
        // so callers needing one specific row must filter on a unique field.
        return dynamicObjects.length == 0 ? null : dynamicObjects[0];
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public DynamicObject[] load(QFilter[] filters) {
        // Passes a null property list, as loadOne without one also does.
        return BusinessDataServiceHelper.load(entityName, null, filters);
    }

    public DynamicObject loadOne(QFilter[] filters) {
        return loadOne(filters, null);
    }

    public DynamicObject loadOne(QFilter[] filters, String selectProperties) {
        return queryOne(entityName, selectProperties, filters);
    }

    public void save(DynamicObject[] dynamicObjects) {
        // The fixed entity name is not used here; each object is saved as whatever entity it
        // belongs to.
        BusinessDataServiceHelper.save(dynamicObjects);
    }

    public void delete(long pk) {
        // Deletes by id through the same path as deleteByFilter, limited to the fixed entity.
        deleteByFilter(new QFilter[]{new QFilter("id", "=", pk)});
    }

    public void deleteByFilter(QFilter[] filters) {
        BusinessDataServiceHelper.delete(entityName, filters);
    }
}
