/*
 * Stand-in for the host platform's OperationResult: success and the validate errors of a failed
 * operation.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final boolean success;
    private final ValidateResultCollection validateResult;

    public OperationResult(boolean success, ValidateResultCollection validateResult) {
        this.success = success;
        this.validateResult = validateResult;
    }

    public boolean isSuccess() {
        return success;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
