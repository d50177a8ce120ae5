/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.exception;

public class ErrorCode {
    private final String message;

    /** The message pattern, filled with an exception's arguments. */
    public ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
