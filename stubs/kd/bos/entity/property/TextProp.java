/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.validate.IValidatorHanlder;

public class TextProp extends DynamicProperty implements IValidatorHanlder {
    public TextProp(String name, String displayName) {
        super(name, displayName);
    }
}
