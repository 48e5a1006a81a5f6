/*
 * Business status of sign bills; getCombKey gives the stored string, and TERMINATED is the value
 * the sign services check.
 */
package kd.sdk.hr.hlcm.common.enums;

/**
 * 业务状态
 */
public enum BusinessStatusEnum {

    PSIGN("psign"),
    CSIGN("csign"),
    TERMINATED("terminated");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
