/*
 * Stand-in for the host platform's ErrorCode.
 */
package kd.bos.exception;

public class ErrorCode {

    private final String code;

    public ErrorCode(String code) {
        this.code = code;
    }
}
