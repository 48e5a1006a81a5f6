/*
 * Sign status keys stored in signstatus: psigned for the employee, csigned for the company,
 * completesign for both, signfail for a failure.
 */
package kd.sdk.hr.hlcm.common.enums;

/**
 * 签署状态
 */
public enum SignStatusEnum {

    P_SIGNED("psigned"),
    C_SIGNED("csigned"),
    COMPLETE_SIGN("completesign"),
    SIGN_FAIL("signfail");

    private final String combKey;

    SignStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
