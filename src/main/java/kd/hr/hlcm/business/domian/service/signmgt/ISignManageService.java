/*
 * Sign-bill management operations, obtained through getInstance as the SignManageService
 * singleton. Each callback has a plain form acting on the bill's own status and a MulTaskMode form
 * that also acts on the entry row holding the given contract number.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同签署管理
 */
public interface ISignManageService {

    static ISignManageService getInstance() {
        return SignManageService.INSTANCE;
    }

    void abandonSignProcess(List<Long> employeeIds, List<String> protocolTypes, Long terminateCauseId);

    Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject signBillEntry, boolean alterFileName, boolean toPdf);

    void empSignComplete(DynamicObject signBill);

    void empSignCompleteMulTaskMode(DynamicObject signBill, String contractNo);

    /**
     * Returns an empty string on success, or a message when the bill is terminated.
     */
    String companySignNotify(String contractNo);

    String companySignNotifyMulTaskMode(DynamicObject signBill, String contractNo);

    void signFailNotifyHandler(DynamicObject signBill);

    void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String contractNo, String businessType);
}
