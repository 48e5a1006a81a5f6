/*
 * Acts as the participant in a try-confirm-cancel distributed transaction for the contract-info
 * record edited in an embedded page. Try assigns an id if needed, fills the candidate from an
 * onboarding parent, and writes a backup row keyed by record id and transaction id in its own
 * transaction. It then saves the record through the save operation. Confirm deletes that backup
 * row; cancel reads it back and either restores the saved snapshot or deletes a record that was
 * new. Try must run before confirm or cancel, since both find the backup only by the id Try stored
 * on the record.
 */
package kd.hr.hlcm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.TCCAdapterService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.entity.EmbedPageTCCParam;
import kd.hr.hlcm.business.domian.repository.BillContInfoTCCBakRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.mservice.api.IHLCMBillContractInfoService;
import kd.sdk.hr.common.plugin.embed.EmbedPanelHelper;

/**
 * 合同信息实现接口
 */
public class HLCMBillContractInfoService extends TCCAdapterService implements IHLCMBillContractInfoService {

    private static final Log LOGGER = LogFactory.getLog(HLCMBillContractInfoService.class);

    /**
     * Maximum number of characters of the snapshot JSON copied into the short data field; the full
     * JSON goes to data_tag.
     */
    private int BIG_TEXT_FACTOR = 200;

    @Override
    public void Try(Object confirmEntity) throws Exception {
        // Parameters of any other type are ignored, so try, confirm and cancel all do nothing for
        // them.
        if (!(confirmEntity instanceof EmbedPageTCCParam)) {
            return;
        }
        EmbedPageTCCParam embedEntityParam = (EmbedPageTCCParam) confirmEntity;
        String formId = embedEntityParam.getFormId();

        LOGGER.info("HLCMBillContractInfoService Try: formId={}", formId);
        this.doTry(embedEntityParam);
    }

    @Override
    public DtxResponse confirm(Object confirmEntity, Object ext) throws Exception {
        if (!(confirmEntity instanceof EmbedPageTCCParam)) {
            return null;
        }
        EmbedPageTCCParam embedEntityParam = (EmbedPageTCCParam) confirmEntity;
        String formId = embedEntityParam.getFormId();

        LOGGER.info("HLCMBillContractInfoService confirm: formId={}", formId);
        this.doConfirm(embedEntityParam);

        // Confirm never produces a response object; it returns null both on success and for
        // ignored parameters.
        return null;
    }

    @Override
    public void cancel(Object confirmEntity) throws Exception {
        if (!(confirmEntity instanceof EmbedPageTCCParam)) {
            return;
        }
        EmbedPageTCCParam embedEntityParam = (EmbedPageTCCParam) confirmEntity;
        String formId = embedEntityParam.getFormId();

        LOGGER.info("HLCMBillContractInfoService cancel: formId={}", formId);
        this.doCancel(embedEntityParam);
    }

    /**
     * Runs the try phase. The backup is written in its own transaction before the business save,
     * so it is not undone when the save is rolled back and cancel can still find it.
     */
    private void doTry(EmbedPageTCCParam embedEntityParam) {
        // 业务实体修改
        DynamicObject dynamicObject = embedEntityParam.getDynamicObject();
        if (dynamicObject == null) {
            LOGGER.error("HLCMBillContractInfoService Try: dynamicObject is null");
            return;
        }

        long pkValue = dynamicObject.getLong("id");
        // An id of 0 marks a record never saved. This flag decides later whether a snapshot is
        // taken and, through that, whether cancel restores or deletes.
        boolean isNewRecord = pkValue == 0L;

        LOGGER.info("HLCMBillContractInfoService Try: save dynamicObject, id={}, isNew={}", pkValue, isNewRecord);
        if (isNewRecord) {
            // 前端没有创建主键，需要预先创建主键
            long id = DB.genLongId(embedEntityParam.getFormId());
            dynamicObject.set("id", id);
            pkValue = id;
        }

        fillCandidateFromOnbrdBill(embedEntityParam, dynamicObject);

        // 备份数据保存到一个独立事务中
        saveBakDataInNewTx(embedEntityParam, pkValue, isNewRecord);

        // 保存业务实体修改
        TXHandle txHandle = TX.required();
        // Any failure marks the required transaction for rollback and rethrows, so the try phase
        // fails with the original exception.
        try {
            OperateOption opOption = getOperateOption();
            // 设置父子页面信息
            JSONObject embedParentInfo = EmbedPanelHelper.buildEmbedParentInfo(embedEntityParam.getParentDynamicObject(), dynamicObject);
            // The parent record and this record are packed into a JSON string passed to the save
            // operation as the embed_parent_info variable.
            opOption.setVariableValue("embed_parent_info", embedParentInfo.toJSONString());
            // 未签署他方合同时清空分录
            boolean hasOther = dynamicObject.getBoolean("issignother");
            // When issignother is false the entryentity rows are dropped before saving; records
            // without that property are left as they are.
            if (!hasOther && dynamicObject.containsProperty("entryentity")) {
                dynamicObject.set("entryentity", null);
            }
            if (dynamicObject.containsProperty("entryentity")) {
                LOGGER.debug("HLCMBillContractInfoService Try: save dynamicObject entryentity:{}", dynamicObject.getDynamicObjectCollection("entryentity"));
            }

            OperationResult opResult = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[]{dynamicObject}, opOption);
            if (!opResult.isSuccess()) {
                // A failed save result is turned into a KDBizException whose message joins the
                // validation messages; the catch below marks rollback again and rethrows it.
                txHandle.markRollback();
                // 业务处理结果失败，则直接抛出业务异常
                throw new KDBizException(buildErrorMessage(opResult));
            }
        } catch (Exception e) {
            txHandle.markRollback();
            LOGGER.error("HLCMBillContractInfoService Try: save dynamicObject failed", e);
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * Sets candidate_id only when the parent form id starts with hom_onbrdinfo and no candidate is
     * set yet. The parent object's candidate wins; otherwise the bill with id bussinessid is
     * loaded from the parent form. For example, a parent candidate id of 0 and bussinessid 500
     * leads to loading bill 500, and its candidate id is used if non-zero.
     */
    private void fillCandidateFromOnbrdBill(EmbedPageTCCParam embedEntityParam, DynamicObject dynamicObject) {
        String parentFormId = embedEntityParam.getParentFormId();
        if (StringUtils.isEmpty(parentFormId)
                || !parentFormId.startsWith("hom_onbrdinfo")) {
            return;
        }
        DynamicObject candidate = (DynamicObject) dynamicObject.get("candidate");
        if(candidate != null){
            return;
        }
        DynamicObject parentDy = embedEntityParam.getParentDynamicObject();
        if(parentDy != null) {
            long candidateId = parentDy.getLong("candidate.id");
            if (candidateId != 0) {
                dynamicObject.set("candidate_id", candidateId);
                return;
            }
        }
        // A zero business id means there is no bill to load, so the candidate stays empty.
        long businessId = dynamicObject.getLong("bussinessid");
        if (businessId == 0L) {
            return;
        }
        DynamicObject onbrdBill = BusinessDataServiceHelper.loadSingle(businessId,
                parentFormId);
        if(onbrdBill == null){
            return;
        }
        long candidateIdFromBill = onbrdBill.getLong("candidate.id");
        if(candidateIdFromBill != 0){
            dynamicObject.set("candidate_id",candidateIdFromBill);
        }
    }

    /**
     * Builds one backup row per try call, holding the record id and the transaction id. For an
     * existing record it also stores the record as it was before this save.
     */
    private void saveBakDataInNewTx(EmbedPageTCCParam embedEntityParam, long pkValue, boolean isNewRecord) {
        DynamicObject bakData = BillContInfoTCCBakRepository.getInstance().generateEmptyDynamicObject();
        bakData.set("bizid", pkValue);
        bakData.set("transactionid", embedEntityParam.getTransactionId());
        // 保存修改前的数据，用于回滚
        if (!isNewRecord) {
            DynamicObject beforeSaveDy = ContractApplyRepository.getInstance().loadOne(new QFilter[]{new QFilter("id", "=", pkValue)}, null);
            // If an existing id has no stored record, the snapshot fields stay empty, and cancel
            // will treat the id as a new record and delete it.
            if (beforeSaveDy != null) {
                String beforeSaveJson = CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(beforeSaveDy, "");
                bakData.set("data_tag", beforeSaveJson);
                // StringUtils.left keeps at most the first 200 characters; for example, a
                // 1,500-character JSON is cut to 200 here while data_tag keeps it whole.
                bakData.set("data", StringUtils.left(beforeSaveJson, BIG_TEXT_FACTOR));
            }
        }
        // requiresNew runs the backup save in its own transaction, apart from any transaction of
        // the caller.
        TXHandle bakTxHandle = TX.requiresNew();
        try {
            BillContInfoTCCBakRepository.getInstance().save(new DynamicObject[]{bakData});
        } catch (Exception e) {
            bakTxHandle.markRollback();
            LOGGER.error("HLCMBillContractInfoService Try: save bakData failed, id={}", pkValue, e);
            throw e;
        } finally {
            bakTxHandle.close();
        }
    }

    private void doConfirm(EmbedPageTCCParam embedEntityParam) {
        // 从实体中获取主键
        DynamicObject dynamicObject = embedEntityParam.getDynamicObject();
        if (dynamicObject == null) {
            LOGGER.error("HLCMBillContractInfoService Confirm: dynamicObject is null");
            return;
        }
        // The backup row is found by this id together with the transaction id; deleting it leaves
        // the saved record in place.
        long pkValue = dynamicObject.getLong("id");

        LOGGER.info("HLCMBillContractInfoService Confirm: id={}", pkValue);
        // 业务提交成功，则删除备份数据
        BillContInfoTCCBakRepository.getInstance().deleteByFilter(getBakDataFilters(embedEntityParam, pkValue));
    }

    private void doCancel(EmbedPageTCCParam embedEntityParam) {
        // 从实体中获取主键
        DynamicObject dynamicObject = embedEntityParam.getDynamicObject();
        if (dynamicObject == null) {
            LOGGER.error("HLCMBillContractInfoService Cancel: dynamicObject is null");
            return;
        }
        long pkValue = dynamicObject.getLong("id");

        LOGGER.info("HLCMBillContractInfoService Cancel: id={}", pkValue);
        final QFilter[] bakFilters = getBakDataFilters(embedEntityParam, pkValue);
        // A missing backup, for example when try never reached the backup save, makes cancel a
        // logged no-op. Repeated cancels therefore do nothing after the first has deleted the
        // backup.
        DynamicObject bakDy = BillContInfoTCCBakRepository.getInstance().loadOne(bakFilters);
        if (bakDy == null) {
            LOGGER.warn("HLCMBillContractInfoService Cancel: no backup data found, skip cancel. id={}", pkValue);
            return;
        }
        String jsonData = bakDy.getString("data_tag");
        // 将备份的业务数据回滚到原始状态
        TXHandle txHandle = TX.required();
        try {
            // A non-blank data_tag holds the pre-save snapshot, which is parsed as
            // hlcm_contractapplybase and saved back; a blank one means the record was new and is
            // deleted.
            if (StringUtils.isNotBlank(jsonData)) {
                LOGGER.info("HLCMBillContractInfoService Cancel: restore before save data, id={}", pkValue);
                DynamicObject beforeSaveDy = CustomDynamicObjectJsonSerializer.parseDynamicObjectJson(jsonData, "hlcm_contractapplybase");
                ContractApplyRepository.getInstance().save(new DynamicObject[]{beforeSaveDy});
            } else {
                LOGGER.info("HLCMBillContractInfoService Cancel: delete new record, id={}", pkValue);
                ContractApplyRepository.getInstance().delete(pkValue);
            }
            // The backup row is removed in the same transaction as the restore, so a failed
            // restore keeps it for another cancel attempt.
            BillContInfoTCCBakRepository.getInstance().deleteByFilter(bakFilters);
        } catch (Exception e) {
            txHandle.markRollback();
            LOGGER.error("HLCMBillContractInfoService Cancel: restore before save data failed", e);
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 获取业务操作选项处理对象
     *
     * @return 处理对象
     */
    private static OperateOption getOperateOption() {
        // The variables grant right and skip data-permission checks for the save called from try.
        OperateOption opOption = OperateOption.create();
        opOption.setVariableValue("ishasright", "true");
        opOption.setVariableValue("skipCheckDataPermission", "true");
        opOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        return opOption;
    }

    /**
     * 获取备份数据的条件
     *
     * @param embedEntityParam
     * @param pkValue
     * @return
     */
    private QFilter[] getBakDataFilters(EmbedPageTCCParam embedEntityParam, Object pkValue) {
        // Both conditions are needed: the same record can have backup rows from several
        // transactions, and only the one for this transaction is matched.
        QFilter bizFilter = new QFilter("bizid", "=", pkValue);
        QFilter txFilter = new QFilter("transactionid", "=", embedEntityParam.getTransactionId());
        return new QFilter[]{bizFilter, txFilter};
    }

    /**
     * 构建错误信息
     *
     * @param result
     * @return
     */
    private String buildErrorMessage(OperationResult result) {
        StringBuilder sb = new StringBuilder();
        // A null result or missing validation result yields an empty string, so the thrown
        // exception then carries an empty message.
        if (result == null || result.getValidateResult() == null) {
            return sb.toString();
        }
        List<ValidateResult> errors = result.getValidateResult().getValidateErrors();
        if (errors == null) {
            return sb.toString();
        }
        for (ValidateResult validateResult : errors) {
            List<OperateErrorInfo> errorInfos = validateResult.getAllErrorInfo();
            if (errorInfos == null) {
                continue;
            }
            for (OperateErrorInfo errorInfo : errorInfos) {
                String msg = errorInfo.getMessage();
                if (msg == null || msg.isEmpty()) {
                    continue;
                }
                // Each non-empty message is followed by a semicolon; for example, messages A and B
                // give "A;B;".
                sb.append(msg).append(";");
            }
        }
        return sb.toString();
    }
}
