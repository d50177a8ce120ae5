/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers from the grants the host configured: a user's grant on an app, and on a form of it a
 * permission item ("view", "new" or another item's id).
 */
public class PermissionServiceHelper {
    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    public static void grant(long userId, String appId, String formId, String permItem) {
        GRANTS.add(userId + "|" + appId);
        if (formId != null) {
            GRANTS.add(userId + "|" + appId + "|" + formId + "|" + permItem);
        }
    }

    public static boolean checkUserBizApp(long userId, String appId) {
        return GRANTS.contains(userId + "|" + appId);
    }

    public static boolean hasViewPermission(long userId, String appId, String formId) {
        return hasSpecificPerm(userId, appId, formId, "view");
    }

    public static boolean hasNewPermission(long userId, String appId, String formId) {
        return hasSpecificPerm(userId, appId, formId, "new");
    }

    public static boolean hasSpecificPerm(long userId, String appId, String formId, String permItem) {
        return GRANTS.contains(userId + "|" + appId + "|" + formId + "|" + permItem);
    }
}
