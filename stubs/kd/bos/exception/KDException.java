/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    /** The message is the error code's pattern filled with the arguments. */
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args), cause);
    }
}
