/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.validate;

public enum ValidPromtType {
    NOT_NULL("notnull");

    private final String type;

    ValidPromtType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
