/*
 * Stand-in for the host platform's UpgradeResult: success and a message.
 */
package kd.bos.service.upgrade;

public class UpgradeResult {

    private final boolean success;
    private final String message;

    public UpgradeResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
