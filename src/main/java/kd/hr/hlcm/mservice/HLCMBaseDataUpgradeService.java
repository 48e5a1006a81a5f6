/*
 * Runs after the preset-data SQL of an upgrade and sets the use range of the preset rows of three
 * entities to the HR root organization. Only afterExecuteSqlWithResult carries logic; the other
 * overrides return null or false and supply no entity, table, org map or tree setting. The three
 * entities are handled in a fixed order. The first failed result is returned at once, so later
 * entities are left untouched.
 */
package kd.hr.hlcm.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.util.OrgServiceUtil;

/**
 * 合同数据升级服务
 */
public class HLCMBaseDataUpgradeService extends AbstractBaseDataUpgradeService {
	@Override
	public String getEntityName(String productVersion, String dateVerison, String databaseKey,
			String initDataSqlFile) {
		return null;
	}

	@Override
	public String getBaseDataTableName(String productVersion, String dateVerison, String databaseKey,
			String initDataSqlFile) {
		return null;
	}

	@Override
	public Map<Long, Long> getPresetOrgUseRangData() {
		// 无需实现
		return null;
	}

	@Override
	public boolean isTreeType() {
		// 无需实现
		return false;
	}

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String productVersion, String dateVerison, String databaseKey,
													String initDataSqlFile) {
		// 预置数据的使用范围设置为HR根组织
		long hrRootOrgId = OrgServiceUtil.getHRRootOrgId();
		String terminatercauseEntityName = "hlcm_terminatercause"; // 终止合同原因
		String terminatercauseTableName = "t_hlcm_terminatereason"; // 终止合同原因表

		Map<Long,Long> terminatercauseMap  = new HashMap<>();
		terminatercauseMap.put(1010L,hrRootOrgId);
		terminatercauseMap.put(1020L,hrRootOrgId);

		// Each entity goes through the inherited five-argument helper with its own map. A failure
		// here ends the method before change reasons and contract types are processed.
		UpgradeResult upgradeResult1 = afterExecuteSqlWithResult(databaseKey, terminatercauseEntityName, terminatercauseTableName, terminatercauseMap, false);
		if (!upgradeResult1.isSuccess()){
			return upgradeResult1;
		}

		String contractreasonEntityName = "hlcm_contractreason"; //合同变更原因
		String contractreasonTableName = "t_hlcm_contractreason"; //合同变更原因表

		Map<Long,Long> contractreasonMap  = new HashMap<>();
		contractreasonMap.put(1010L,hrRootOrgId);
		contractreasonMap.put(1020L,hrRootOrgId);
		contractreasonMap.put(1030L,hrRootOrgId);
		contractreasonMap.put(1040L,hrRootOrgId);
		contractreasonMap.put(1050L,hrRootOrgId);
		contractreasonMap.put(1060L,hrRootOrgId);
		contractreasonMap.put(1070L,hrRootOrgId);
		contractreasonMap.put(1080L,hrRootOrgId);
		contractreasonMap.put(1090L,hrRootOrgId);
		contractreasonMap.put(1100L,hrRootOrgId);
		UpgradeResult upgradeResult2 = afterExecuteSqlWithResult(databaseKey, contractreasonEntityName, contractreasonTableName, contractreasonMap, false);
		if (!upgradeResult2.isSuccess()){
			return upgradeResult2;
		}
		String contracttypeEntityName = "hbss_contracttypes"; //合同类型
		String contracttypeTableName = "t_hbss_contracttypes"; //合同类型表
		Map<Long,Long> contracttypesMap  = new HashMap<>();
		contracttypesMap.put(1406559486235128832L,hrRootOrgId);
		contracttypesMap.put(1406559629453833216L,hrRootOrgId);
		contracttypesMap.put(1406559744344208384L,hrRootOrgId);
		// Unlike the two calls above, this one passes the fixed key "hr" rather than databaseKey,
		// and its result is returned as the result of the whole upgrade step.
		return afterExecuteSqlWithResult("hr", contracttypeEntityName, contracttypeTableName, contracttypesMap, false);
	}
}
