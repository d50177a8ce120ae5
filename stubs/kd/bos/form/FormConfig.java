/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.form;

public class FormConfig {
    private final String bizAppNumber;

    public FormConfig(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }
}
