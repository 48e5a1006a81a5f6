/*
 * Declares the Try, confirm and cancel phases, each given the same entity, with confirm returning
 * a DtxResponse.
 */
package kd.hr.hlcm.mservice.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

/**
 * 合同信息TCC接口
 */
public interface IHLCMBillContractInfoService {

    void Try(Object confirmEntity) throws Exception;

    DtxResponse confirm(Object confirmEntity, Object ext) throws Exception;

    void cancel(Object confirmEntity) throws Exception;
}
