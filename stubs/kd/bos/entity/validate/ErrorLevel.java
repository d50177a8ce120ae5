/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    FatalError, Error, Warning;

    /** The rule library's level codes: 0 is an error, 1 to 3 are warnings. */
    public static ErrorLevel valueOf(int code) {
        if (code == 0) {
            return Error;
        }
        if (code >= 1 && code <= 3) {
            return Warning;
        }
        throw new IllegalArgumentException("unknown error level " + code);
    }
}
