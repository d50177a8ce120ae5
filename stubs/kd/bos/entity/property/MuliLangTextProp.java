/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp(String name, String displayName) {
        super(name, displayName);
    }
}
