/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity;

public class AppMenuInfo {
    private final String id;
    private final String formId;
    private final String paramType;
    private final String permission;

    public AppMenuInfo(String id, String formId, String paramType, String permission) {
        this.id = id;
        this.formId = formId;
        this.paramType = paramType;
        this.permission = permission;
    }

    public String getId() {
        return id;
    }

    public String getFormId() {
        return formId;
    }

    public String getParamType() {
        return paramType;
    }

    public String getPermission() {
        return permission;
    }
}
