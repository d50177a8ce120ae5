/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.validate.IValidatorHanlder;

/** A reference to a row of another entity. */
public class BasedataProp extends DynamicProperty implements IValidatorHanlder {
    public BasedataProp(String name, String displayName) {
        super(name, displayName);
    }

    /** The field that is compared for emptiness: the referenced row's id ("x_id"). */
    public DynamicProperty getCompareProp() {
        DynamicProperty compareProp = new DynamicProperty(getName() + "_id", getDisplayName().toString());
        compareProp.setParent(getParent());
        compareProp.setEnableNull(isEnableNull());
        return compareProp;
    }
}
