/*
 * Receives e-contract signing callbacks and routes them to the sign management service for the
 * contract-apply bill found by contract number. Before employee or company sign handling, it
 * replaces the request context with one for the user who should act. That user is the employee,
 * found by number, or the company signer, taken from the cache or from the bill's modifier. Bills
 * in batch multi-task sign mode take separate handler methods, and the success paths hold a
 * distributed lock on the bill id around them. Failure callbacks share one handler that takes the
 * business type of the failed party.
 */
package kd.hr.hlcm.mservice;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.Assert;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.utils.RequestContextUtils;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.hr.hlcm.mservice.api.IHLCMEContractNotifyService;
import kd.sdk.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.sdk.hr.hlcm.common.enums.SignStatusEnum;

public class HLCMEContractNotifyService implements IHLCMEContractNotifyService {

    private static final Log LOGGER = LogFactory.getLog(HLCMEContractNotifyService.class);

    @Override
    public void authNotify(Long naturalId, Long candidateId) {
        // not impl
    }

    @Override
    public void signNotify(String contractNo) {
        LOGGER.info("{} sign notify begin", contractNo);
        DynamicObject signBill = ContractApplyRepository
            .getInstance()
            .queryByContractNo(contractNo);
        if (HRObjectUtils.isEmpty(signBill)) {
            throw new KDBizException("signBill not exists");
        }
        // The request context is switched before any sign work, so the handler is called with the
        // context set to the employee's user id and name.
        handleRequestContext(signBill);
        // 员工签署处理器
        if (HRStringUtils.equals(signBill.getString("signmode"),
            SignModeEnum.BATCH_MULTASK.getValue())) {
            // The lock key is the bill id, so concurrent callbacks that resolve to the same bill
            // run one at a time.
            String key = signBill.getString("id");
            DLock dLock = DLock.create(key);
            LOGGER.info("dLock  key|{}", key);
            try {
                dLock.lock();
                ISignManageService.getInstance().empSignCompleteMulTaskMode(signBill, contractNo);
            } catch (Exception exp) {
                LOGGER.error("empSignCompleteMulTaskMode error", exp);
                throw exp;
            } finally {
                // Unlock runs in finally, so the lock is released even when the handler throws.
                dLock.unlock();
            }
        } else {
            ISignManageService.getInstance().empSignComplete(signBill);
        }

        LOGGER.info("{} sign notify end", contractNo);
    }

    @Override
    public void companySignNotify(String contractNo) {
        LOGGER.info("{} company sign notify begin", contractNo);
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);
        // Unlike signNotify, a missing bill is only logged and the callback returns without error.
        if(HRObjectUtils.isEmpty(signBill)){
            LOGGER.info("HLCMEContractNotifyService.companySignNotify.signbili.is.empty..");
            return;
        }
        handleCompanySignRequestContext(signBill);

        String signStatus = signBill.getString("signstatus");
        LOGGER.info("companySignNotify signStatus:{}",signStatus);
        // Bills already in COMPLETE_SIGN or C_SIGNED status return early, so a repeated company
        // callback does nothing.
        List<String> list= Arrays.asList(SignStatusEnum.COMPLETE_SIGN.getCombKey(),SignStatusEnum.C_SIGNED.getCombKey());
        if(list.contains(signStatus)){
            LOGGER.info("companySignNotify signed.");
            return;
        }
        String result;
        if (HRStringUtils.equals(signBill.getString("signmode"),
            SignModeEnum.BATCH_MULTASK.getValue())) {
            String key = signBill.getString("id");
            DLock dLock = DLock.create(key);
            LOGGER.info("dLock  key|{}", key);
            try {
                dLock.lock();
                result = ISignManageService.getInstance()
                    .companySignNotifyMulTaskMode(signBill, contractNo);
            } catch (Exception exp) {
                LOGGER.error("companySignNotifyMulTaskMode error", exp);
                throw exp;
            } finally {
                dLock.unlock();
            }

        } else {
            result = ISignManageService.getInstance().companySignNotify(contractNo);
        }
        // The handlers report failure by returning a message. Any non-empty text becomes a
        // KDBizException, while null or empty means success.
        if (!HRStringUtils.isEmpty(result)) {
            throw new KDBizException(result);
        }
        LOGGER.info("{} company sign notify end", contractNo);
    }

    @Override
    public void signFailNotify(Map<String, Object> failInfo) {
        LOGGER.info("emp sign fail notify begin failInfo|{}", failInfo);
        try {
            // Employee and company failures differ only in the business type passed on. Any
            // exception is logged and rethrown as a KDBizException carrying just its message.
            failSign(failInfo, BusinessStatusEnum.PSIGN.getCombKey());
            LOGGER.info("emp sign fail notify end");
        } catch (Exception exp) {
            LOGGER.error("emp sign fail notify error.", exp);
            throw new KDBizException(exp.getMessage());
        }
    }

    @Override
    public void companySignFailNotify(Map<String, Object> failInfo) {
        LOGGER.info("company sign fail notify begin failInfo|{}", failInfo);
        try {
            failSign(failInfo, BusinessStatusEnum.CSIGN.getCombKey());
            LOGGER.info("company sign fail notify end");
        } catch (Exception exp) {
            LOGGER.error("company sign fail notify error.", exp);
            throw new KDBizException(exp.getMessage());
        }

    }

    /**
     * 雇佣公司签署回调容器处理
     *
     * @param signBill
     */
    private void handleCompanySignRequestContext(DynamicObject signBill) {
        // 获取缓存中的当前用户
        IHRAppCache cache = HRAppCache.get("hlcm");
        long pkValue = signBill.getLong("id");
        // The cache key joins COMPANY_SIGN and the bill id; for example, bill 42 gives
        // COMPANY_SIGN_42. With no cached value the user falls back to the modifier.id field of
        // the bill.
        String key = String.format(Locale.ROOT, "%s_%d", "COMPANY_SIGN", pkValue);
        String userId = cache.get(key, String.class);
        LOGGER.info("get userId|{} from cache", userId);
        if (HRStringUtils.isEmpty(userId)) {
            userId = signBill.getString("modifier.id");
        }
        // 设置请求上下文
        RequestContext requestContext = RequestContext.getOrCreate();
        // The copy, carrying the chosen user id, is installed as the current request context.
        requestContext = RequestContextUtils.copyRequestContext(requestContext, userId);
        RequestContext.set(requestContext);
    }

    /**
     * 处理请求中容器
     *
     * @param signBill
     */
    private static void handleRequestContext(DynamicObject signBill) {
        // 设置请求中容器
        RequestContext requestContext = RequestContext.getOrCreate();
        // The user id is resolved from the employee number on the bill, and the name is taken from
        // empname; both go into the context copy.
        Long userId =
            BosUserRepository.getBosUserId(signBill.getString("empnumber"));
        String userName = signBill.getString("empname");
        requestContext = RequestContextUtils.copyRequestContext(requestContext, userId.toString(), userName);
        RequestContext.set(requestContext);
    }

    /**
     * 签署失败处理器
     *
     * @param failInfo
     * @param businessType
     */
    private void failSign(Map<String, Object> failInfo, String businessType) {
        Object contractNo = failInfo.get("contractNo");
        // contractNo must be present and non-blank in the map, otherwise Assert throws before any
        // lookup; a missing bill also throws.
        Assert.notNull(contractNo, "contractNo is null");
        String contractNoText = contractNo.toString();
        Assert.hasText(contractNoText, "contractNo is empty");
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNoText);
        if (HRObjectUtils.isEmpty(signBill)) {
            throw new KDBizException("signBill not exists");
        }
        // Only the multi-task handler receives the contract number and business type; the other
        // handler gets just the bill, and neither path takes a lock.
        if (HRStringUtils.equals(signBill.getString("signmode"),
            SignModeEnum.BATCH_MULTASK.getValue())) {
            ISignManageService.getInstance().signFailNotifyHandlerMulTaskMode(signBill,
                contractNoText, businessType);
        } else {
            ISignManageService.getInstance().signFailNotifyHandler(signBill);
        }
    }
}
