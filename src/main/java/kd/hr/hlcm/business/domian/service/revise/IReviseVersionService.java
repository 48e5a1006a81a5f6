/*
 * Revision of current contract versions, with a static getInstance returning the
 * ReviseVersionService singleton; both methods pass contracts as property maps.
 */
package kd.hr.hlcm.business.domian.service.revise;

import java.util.List;
import java.util.Map;

/**
 * 合同版本修订
 */
public interface IReviseVersionService {

    static IReviseVersionService getInstance() {
        return ReviseVersionService.INSTANCE;
    }

    List<Map<String, Object>> queryContracts(Map<String, Object> param);

    void reviseVersion(List<Map<String, Object>> reviseInfos);
}
