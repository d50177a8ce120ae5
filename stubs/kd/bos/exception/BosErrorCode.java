/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("%s");
}
