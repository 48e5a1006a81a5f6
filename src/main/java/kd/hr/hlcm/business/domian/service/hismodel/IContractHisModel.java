/*
 * Contract history model whose getInstance returns the ContractHisModel singleton; invalidContract
 * closes an employee's effective versions and hisVersionChange installs new current versions.
 */
package kd.hr.hlcm.business.domian.service.hismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同历史版本模型
 */
public interface IContractHisModel {

    static IContractHisModel getInstance() {
        return ContractHisModel.INSTANCE;
    }

    void invalidContract(Long employeeId, Long chgRecordId, Date contractEndDate, String invalidReason);

    void hisVersionChange(DynamicObject[] dataEntities);
}
