/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.ext.form.control;

/** A custom front-end control: data set on it is sent to the browser. */
public class CustomControl {
    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
