/*
 * Sign mode values; the notify tests use BATCH_MULTASK for bills signed row by row.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署模式
 */
public enum SignModeEnum {

    BATCH_MULTASK("batch_multask");

    private final String value;

    SignModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
