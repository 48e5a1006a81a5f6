/*
 * Stand-in for the host platform's AbstractBaseDataUpgradeService: the hooks of a preset-data
 * upgrade, and the helper that sets the create and use organization of preset rows in the store.
 */
package kd.bos.bd.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractBaseDataUpgradeService {

    public abstract String getEntityName(String productVersion, String dateVerison, String databaseKey,
            String initDataSqlFile);

    public abstract String getBaseDataTableName(String productVersion, String dateVerison, String databaseKey,
            String initDataSqlFile);

    public abstract Map<Long, Long> getPresetOrgUseRangData();

    public abstract boolean isTreeType();

    public abstract UpgradeResult afterExecuteSqlWithResult(String productVersion, String dateVerison,
            String databaseKey, String initDataSqlFile);

    /** Sets createorg and useorg of each preset row to its org; any missing row fails the step. */
    protected UpgradeResult afterExecuteSqlWithResult(String databaseKey, String entityName, String tableName,
            Map<Long, Long> rowToOrg, boolean isTree) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Map.Entry<Long, Long> entry : rowToOrg.entrySet()) {
            DynamicObject row = BusinessDataServiceHelper.loadSingle(entry.getKey(), entityName);
            if (row == null) {
                return new UpgradeResult(false, entityName + " preset row " + entry.getKey() + " not found");
            }
            row.set("createorg", entry.getValue());
            row.set("useorg", entry.getValue());
            rows.add(row);
        }
        BusinessDataServiceHelper.save(rows.toArray(new DynamicObject[0]));
        return new UpgradeResult(true, "");
    }
}
