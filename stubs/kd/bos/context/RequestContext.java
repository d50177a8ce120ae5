/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.context;

/** Who the current request is for; the host sets it before it calls the module. */
public class RequestContext {
    private static volatile RequestContext current;

    private final long currUserId;
    private final String tenantId;
    private final String accountId;

    public RequestContext(long currUserId, String tenantId, String accountId) {
        this.currUserId = currUserId;
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
