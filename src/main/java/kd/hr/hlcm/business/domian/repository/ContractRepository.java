package kd.hr.hlcm.business.domian.repository;

import kd.bos.orm.query.QFilter;

/**
 * 合同版本
 */
public class ContractRepository extends HLCMCommonRepository {

    private static final String ENTITY_NAME = "hlcm_contract";
    public static final String STATUS_EFFECTIVE = "effective";
    public static final String STATUS_INVALID = "invalid";

    private static final ContractRepository INSTANCE = new ContractRepository();

    private ContractRepository() {
        super(ENTITY_NAME);
    }

    public static ContractRepository getInstance() {
        return INSTANCE;
    }

    /** 员工存在当前生效的合同版本 */
    public boolean existSignedContract(Long employeeId) {
        return exist(ENTITY_NAME, new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("contractstatus", "=", STATUS_EFFECTIVE)});
    }
}
