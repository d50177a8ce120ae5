/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.form;

/** The form a plug-in works on; the host hands it in. */
public interface IFormView {
    Object getControl(String key);
}
