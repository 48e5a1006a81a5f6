/*
 * Contract management microservice entry points, mostly exchanging maps: invalidating contracts on
 * quit, querying and revising versions, generating contracts, abandoning sign processes, rendering
 * a sign bill's file and checking whether an employee has signed.
 */
package kd.hr.hlcm.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同管理微服务接口
 */
public interface IHLCMService {

    Map<String, Object> quitInvalidContract(Map<String, Object> param);

    Map<String, Object> queryContracts(Map<String, Object> param);

    Map<String, Object> reviseVersion(List<Map<String, Object>> reviseInfos);

    Map<String, Object> generateContract(List<DynamicObject> dataEntities);

    void abandonSignProcess(Map<String, Object> param);

    Map<String, String> replaceKeywordGenFile(Long signBillId, int index, boolean alterFileName, boolean toPdf);

    String hasSigned(Long employeeId);
}
