/*
 * Stand-in for the host platform's KDException: unchecked, with an error code.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    protected KDException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
