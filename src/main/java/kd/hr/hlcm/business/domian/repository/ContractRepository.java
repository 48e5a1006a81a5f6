/*
 * Singleton repository for hlcm_contract version rows, holding the status values that mark a
 * version effective or invalid and a query for an employee's current effective versions.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 合同版本
 */
public class ContractRepository extends HLCMCommonRepository {

    /**
     * Values stored in contractstatus; ContractHisModel switches effective versions to
     * STATUS_INVALID.
     */
    public static final String STATUS_EFFECTIVE = "effective";
    public static final String STATUS_INVALID = "invalid";

    private static final ContractRepository INSTANCE = new ContractRepository();

    private ContractRepository() {
        super("hlcm_contract");
    }

    public static ContractRepository getInstance() {
        return INSTANCE;
    }

    /** 员工当前生效的合同版本 */
    public DynamicObject[] queryEffectiveContracts(Long employeeId) {
        // All three conditions must hold: same employee, flagged as current version and status
        // effective; an empty array means the employee has none.
        return load(new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("contractstatus", "=", STATUS_EFFECTIVE)});
    }

    public boolean existSignedContract(Long employeeId) {
        return queryEffectiveContracts(employeeId).length > 0;
    }
}
