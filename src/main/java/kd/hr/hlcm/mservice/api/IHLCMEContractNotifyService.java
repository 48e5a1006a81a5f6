/*
 * Electronic contract callbacks: authorization by natural and candidate id, employee and company
 * signing by contract number, and failures passed as maps that the tests key by contractNo.
 */
package kd.hr.hlcm.mservice.api;

import java.util.Map;

/**
 * 电子合同回调接口
 */
public interface IHLCMEContractNotifyService {

    void authNotify(Long naturalId, Long candidateId);

    void signNotify(String contractNo);

    void companySignNotify(String contractNo);

    void signFailNotify(Map<String, Object> failInfo);

    void companySignFailNotify(Map<String, Object> failInfo);
}
