/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.util;

public class FileNameUtils {
    /** tenant/account/app/form/uuid/name */
    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String formId,
            String uuid, String fileName) {
        return String.join("/", tenantId, accountId, appId, formId, uuid, fileName);
    }
}
