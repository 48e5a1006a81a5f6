/*
 * Checks loosely typed parameter maps and hands the work to the contract history, revise version
 * and sign management services, returning result maps that carry a success flag and a message.
 * quitInvalidContract and reviseVersion each open their own new transaction, mark it for rollback
 * on any failure and close it in finally. The other methods run in the caller's transaction
 * context. Callers receive a result map only on success; any failure is logged and then propagated
 * as an exception. hasSigned returns an empty string when nothing blocks withdrawal, or a
 * localized reason when something does.
 */
package kd.hr.hlcm.mservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.repository.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.revise.IReviseVersionService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.mservice.api.IHLCMService;

public class HLCMService implements IHLCMService {

    private static final Log logger = LogFactory.getLog(HLCMService.class);
    private static final String SUCCESS = "success";
    private static final String ERROR_MSG = "errorMsg";
    private static final String MSG = "msg";
    /**
     * Lists the only filter keys queryContracts accepts and the array type each value must have:
     * id filters take Long[] and name, code or status filters take String[].
     */
    private static final Map<String, Class> QUERY_CONTRACTS_TYPE_MAP = Collections.unmodifiableMap(new HashMap<String, Class>() {
        {
            put("ermanorg", Long[].class);
            put("adminororg", Long[].class);
            put("ermanperorg", Long[].class);
            put("assignment", Long[].class);
            put("signedcompany", Long[].class);
            put("department", Long[].class);
            put("position", Long[].class);
            put("job", Long[].class);
            put("actualsigncompany", Long[].class);
            put("name", String[].class);
            put("empnumber", String[].class);
            put("contractstatus", String[].class);
            put("signway", String[].class);
            put("protocoltype", String[].class);
        }
    });
    /**
     * Lists the per-entry keys accepted by reviseVersion; every value is a single Long rather than
     * an array.
     */
    private static final Map<String, Class> REVISE_INFOS_TYPE_MAP = Collections.unmodifiableMap(new HashMap<String, Class>() {
        {
            put("boid", Long.class);
            put("ermanorg", Long.class);
            put("adminororg", Long.class);
            put("ermanperorg", Long.class);
            put("signedcompany", Long.class);
            put("department", Long.class);
            put("position", Long.class);
            put("job", Long.class);
        }
    });

    @Override
    public Map<String, Object> quitInvalidContract(Map<String, Object> param) {
        logger.info("quitInvalidContract param is :{}", param.toString());

        Map<String, Object> result = new LinkedHashMap<>();
        // The new transaction is independent of any caller transaction, so the invalidation
        // commits or rolls back on its own when closed in finally.
        TXHandle txHandle = TX.requiresNew();
        try {
            Long employeeId;
            Object objEmployeeId = param.get("employee_id");

            // employee_id must be a boxed Long; for example, an Integer 5 passes notNull but fails
            // the instanceof check.
            Assert.notNull(objEmployeeId);
            Assert.isTrue(objEmployeeId instanceof Long);

            employeeId = Long.class.cast(objEmployeeId);

            Date contractEndDate;
            Object objContractEndDate = param.get("contractenddate");

            Assert.notNull(objContractEndDate);
            Assert.isTrue(objContractEndDate instanceof Date);

            contractEndDate = Date.class.cast(objContractEndDate);

            //调用历史版本id.失效合同
            Long chgRecordId = HRJSONUtils.getLongValOfCustomParam(param.get("chgrecord_id"));

            // The reason is cast straight to String, so a non-string invalidreason fails with a
            // ClassCastException, which rolls back through the catch below.
            IContractHisModel hisModel = IContractHisModel.getInstance();
            hisModel.invalidContract(employeeId, chgRecordId, contractEndDate, (String)param.get("invalidreason"));


            result.put(SUCCESS, Boolean.TRUE);
            result.put(MSG, "");
        } catch (Exception exp) {
            logger.error("quitInvalidContract error.", exp);

            // Marking rollback before rethrowing makes the close in finally undo any partial
            // invalidation instead of committing it.
            txHandle.markRollback();

            result.put(SUCCESS, Boolean.FALSE);
            result.put(MSG, exp.getMessage());

            throw exp;
        } finally {
            txHandle.close();
        }

        return result;
    }

    @Override
    public Map<String, Object> queryContracts(Map<String, Object> param) {
        // The map is sized for its three keys; insertion order keeps success first.
        Map<String, Object> result = Maps.newLinkedHashMapWithExpectedSize(3);
        try {
            // Validation runs before the query, so an unknown key or a wrong array type never
            // reaches the revise version service.
            assertParamType(param, QUERY_CONTRACTS_TYPE_MAP);

            IReviseVersionService instance = IReviseVersionService.getInstance();
            List<Map<String, Object>> contracts = instance.queryContracts(param);

            result.put(SUCCESS, Boolean.TRUE);
            result.put(ERROR_MSG, "");
            result.put("contracts", contracts);
        } catch (Exception exp) {

            logger.error("queryContracts error", exp);

            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
            result.put("contracts", new ArrayList<>(0));
            // The original exception is wrapped as a system-error KDException, so callers see that
            // error code rather than the raw exception type.
            throw new KDException(exp, BosErrorCode.systemError);
        }
        return result;
    }

    @Override
    public Map<String, Object> reviseVersion(List<Map<String, Object>> reviseInfos) {
        Map<String, Object> result = Maps.newLinkedHashMapWithExpectedSize(3);
        TXHandle txHandle = TX.requiresNew();
        try {

            // Every entry is validated before any revision happens, so one bad entry rejects the
            // whole batch; an empty list passes straight through to reviseVersion.
            reviseInfos.forEach(reviseInfo -> {
                assertParamType(reviseInfo, REVISE_INFOS_TYPE_MAP);
            });

            IReviseVersionService instance = IReviseVersionService.getInstance();
            instance.reviseVersion(reviseInfos);
            result.put(SUCCESS, Boolean.TRUE);
            result.put(ERROR_MSG, "");
        } catch (IllegalArgumentException exp) {

            // Both catch branches roll back, log and rethrow the same way and differ only in the
            // log text.
            txHandle.markRollback();
            logger.error("param error,", exp);

            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
            throw exp;
        } catch (Exception exp) {

            txHandle.markRollback();
            logger.error("reviseVersion error,", exp);

            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
            throw exp;
        } finally {
            txHandle.close();
        }
        return result;
    }

    @Override
    public Map<String, Object> generateContract(List<DynamicObject> dataEntities) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // No transaction is opened here, so the history version change joins whatever
            // transaction the caller holds.
            IContractHisModel.getInstance().hisVersionChange(dataEntities.toArray(new DynamicObject[0]));
            resultMap.put(SUCCESS, Boolean.TRUE);
            resultMap.put(ERROR_MSG, "generateContract success");
        } catch (Exception ex) {
            logger.error("GenerateContractService_generateContract_error", ex);
            resultMap.put(SUCCESS, Boolean.FALSE);
            resultMap.put(ERROR_MSG, ex.getMessage());
            throw new KDException(ex, BosErrorCode.systemError);
        }

        return resultMap;
    }


    @SuppressWarnings({"unchecked"})
    @Override
    public void abandonSignProcess(Map<String, Object> param) {
        logger.info("abandonSignProcess param is :{}", param.toString());

        // These casts are unchecked: a non-Long terminateCauseId fails at once, but list element
        // types are only checked when the lists are used.
        List<Long> employeeIds = (List<Long>) param.get("employeeIds");
        Long terminateCauseId = (Long) param.get("terminateCauseId");
        List<String> protocolTypes = (List<String>) param.get("protocolTypes");

        Assert.isTrue(!CollectionUtils.isEmpty(employeeIds), "param employeeIds is null or empty");
        Assert.isTrue(!CollectionUtils.isEmpty(protocolTypes), "param protocolTypes is null or empty");
        // Zero is treated the same as a missing cause id.
        Assert.isTrue(terminateCauseId != null && terminateCauseId != 0, "param abandonReasonId is null or 0");

        // The cause must exist in hlcm_terminatercause before the abandon request is delegated, so
        // an unknown id fails here and not inside the sign management service.
        boolean exist = HLCMCommonRepository.exist("hlcm_terminatercause", new QFilter[]{new QFilter("id", "=", terminateCauseId)});
        Assert.isTrue(exist, "terminateCauseId is not exist");

        ISignManageService abandonSignBillService = ISignManageService.getInstance();
        abandonSignBillService.abandonSignProcess(employeeIds, protocolTypes, terminateCauseId);
    }

    @Override
    public Map<String, String> replaceKeywordGenFile(Long signBillId, int index, boolean alterFileName, boolean toPdf) {
        DynamicObject signBill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase", null, signBillId);
        Assert.notNull(signBill, "can not find  signBill id=" + signBillId);

        DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
        int size = entryEntityCollection.size();

        // Only the upper bound is checked; for a size of 3, indexes 0 to 2 pass, while a negative
        // index reaches get and fails there.
        Assert.isTrue(index < size, "index must < " + size);

        DynamicObject signBillEntry = entryEntityCollection.get(index);
        ISignManageService signMgt = ISignManageService.getInstance();
        return signMgt.replaceKeywordGenFile(signBill, signBillEntry, alterFileName, toPdf);
    }

    // Every parameter must be a known key and, when not null, of the mapped type.
    private void assertParamType(Map<String, Object> param, Map<String, Class> typeMap) {

        Set<String> typeNames = typeMap.keySet();

        // An empty parameter map is rejected outright, so callers must send at least one key.
        Assert.isTrue(!CollectionUtils.isEmpty(param), "param is empty");

        param.forEach((k, v) -> {
            // A key missing from the type map fails with its name in the message, for example
            // "illegal argument foo".
            Assert.isTrue(typeNames.contains(k), String.format(Locale.ROOT, "illegal argument %s", k));
            // Null values skip the type check, so a key may be sent with a null value.
            if (Objects.nonNull(v)) {
                Class clazz = typeMap.get(k);
                // isInstance compares against the exact mapped class, so a List of Longs is
                // rejected where Long[] is required.
                Assert.isTrue(clazz.isInstance(v), String.format(Locale.ROOT, "argument %s must be %s", k, clazz.toGenericString()));
            }
        });
    }

    @Override
    public String hasSigned(Long employeeId) {
        // The comparison unboxes the id, so zero means no employee and returns no blocker, while a
        // null id fails here.
        if (employeeId == 0) {
            return "";
        }
        ContractRepository contractRepository = ContractRepository.getInstance();
        // An effective contract is checked before an in-flight sign bill, so when both exist only
        // the effective-contract message is returned.
        if (contractRepository.existSignedContract(employeeId)) {
            return ResManager.loadKDString("存在生效中的合同，无法撤回。", "HLCMService_0",
                    "hr-hlcm-mservice", new Object[0]);
        }

        ContractApplyRepository applyRepository = ContractApplyRepository.getInstance();
        // Reached only when no effective contract exists; an in-process sign bill must be
        // terminated before withdrawal.
        if (applyRepository.existSignedBill(employeeId)) {
            return ResManager.loadKDString("存在流程中的合同，请终止单据后撤回。", "HLCMService_1",
                    "hr-hlcm-mservice", new Object[0]);
        }

        return "";
    }
}
