/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.logging;

import org.slf4j.Logger;

/** Hands every call on to slf4j; a trailing Throwable argument is logged as the exception. */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }
}
