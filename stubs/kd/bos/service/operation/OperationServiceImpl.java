/*
 * Stand-in for the host platform's OperationServiceImpl: the save operation saves through the
 * stand-in store.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        // Only save runs, always succeeding; the platform runs other operations and validators.
        if (!"save".equals(operationKey)) {
            throw new KDBizException("unsupported operation " + operationKey);
        }
        BusinessDataServiceHelper.save(dataEntities);
        return new OperationResult(true, null);
    }
}
