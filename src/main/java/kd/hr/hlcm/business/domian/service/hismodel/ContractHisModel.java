/*
 * Maintains contract version history on hlcm_contract through ContractRepository. invalidContract
 * closes every current effective version of an employee, stamping end date, reason and change
 * record. hisVersionChange makes each given row the current version of its business object and
 * clears the current flag on whichever row held it before.
 */
package kd.hr.hlcm.business.domian.service.hismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

/**
 * 合同历史版本模型实现
 */
public class ContractHisModel implements IContractHisModel {

    /**
     * Shared instance handed out by IContractHisModel.getInstance.
     */
    static final ContractHisModel INSTANCE = new ContractHisModel();

    @Override
    public void invalidContract(Long employeeId, Long chgRecordId, Date contractEndDate, String invalidReason) {
        ContractRepository repository = ContractRepository.getInstance();
        DynamicObject[] contracts = repository.queryEffectiveContracts(employeeId);
        for (DynamicObject contract : contracts) {
            contract.set("contractstatus", ContractRepository.STATUS_INVALID);
            contract.set("enddate", contractEndDate);
            contract.set("invalidreason", invalidReason);
            contract.set("chgrecord", chgRecordId);
        }
        // All changed rows go out in one save; with no effective version the array is empty.
        repository.save(contracts);
    }

    @Override
    public void hisVersionChange(DynamicObject[] dataEntities) {
        ContractRepository repository = ContractRepository.getInstance();
        for (DynamicObject contract : dataEntities) {
            // 新版本没有主键时先生成，首个版本的boid即自身主键
            if (contract.getLong("id") == 0L) {
                contract.set("id", DB.genLongId("hlcm_contract"));
            }
            // boid groups the versions of one contract; a first version has boid 0 and takes its
            // own id, so a new row given id 500 gets boid 500.
            long boid = contract.getLong("boid") == 0L ? contract.getLong("id") : contract.getLong("boid");
            DynamicObject[] formerVersions = repository.load(new QFilter[]{new QFilter("boid", "=", boid),
                    new QFilter("iscurrentversion", "=", Boolean.TRUE)});
            for (DynamicObject formerVersion : formerVersions) {
                formerVersion.set("iscurrentversion", Boolean.FALSE);
            }
            // Former versions are saved as not current before the incoming row is saved as
            // current, so even if the incoming row was itself among them it ends up current.
            repository.save(formerVersions);
            contract.set("boid", boid);
            contract.set("iscurrentversion", Boolean.TRUE);
            repository.save(new DynamicObject[]{contract});
        }
    }
}
