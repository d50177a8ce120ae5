/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/** A scheduled task; the host starts it with a request context and the job's parameters. */
public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> paramMap) throws KDException;
}
