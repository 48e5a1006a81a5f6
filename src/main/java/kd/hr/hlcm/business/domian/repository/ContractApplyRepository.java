/*
 * Singleton repository for the hlcm_contractapplybase sign bills, adding lookups by entry contract
 * number, by in-process state and by employee. The in-process check runs in memory after loading:
 * the database filters only narrow the rows, and a Java predicate then drops completed and
 * terminated bills.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

/**
 * 合同签署单
 */
public class ContractApplyRepository extends HLCMCommonRepository {

    private static final ContractApplyRepository INSTANCE = new ContractApplyRepository();

    private ContractApplyRepository() {
        super("hlcm_contractapplybase");
    }

    public static ContractApplyRepository getInstance() {
        return INSTANCE;
    }

    /** 按分录上的合同编号查询签署单 */
    public DynamicObject queryByContractNo(String contractNo) {
        // The filter is on the entry field, so a bill is found through any of its rows; several
        // matches yield the first loaded bill, none yields null.
        return loadOne(new QFilter[]{new QFilter("entryentity.contractno", "=", contractNo)});
    }

    /** 流程中的签署单：既未完成签署也未终止 */
    public List<DynamicObject> queryInProcessBills(QFilter[] filters) {
        // Full bills are loaded and kept unless signstatus is completesign or businessstatus is
        // terminated; a null status counts as in process because the enum key is the receiver of
        // equals.
        return Arrays.stream(load(filters))
                .filter(bill -> !SignStatusEnum.COMPLETE_SIGN.getCombKey().equals(bill.getString("signstatus"))
                        && !BusinessStatusEnum.TERMINATED.getCombKey().equals(bill.getString("businessstatus")))
                .collect(Collectors.toList());
    }

    /**
     * True when the employee has at least one in-process bill; completed or terminated bills do
     * not count.
     */
    public boolean existSignedBill(Long employeeId) {
        return !queryInProcessBills(new QFilter[]{new QFilter("employee", "=", employeeId)}).isEmpty();
    }
}
