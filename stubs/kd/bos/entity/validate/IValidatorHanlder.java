/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.validate;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/** A field that tells whether its value is empty: null, blank text, a zero number, no referenced row. */
public interface IValidatorHanlder {
    default IValueComparator getValueComparator() {
        return value -> {
            if (value == null || value instanceof DynamicObject) {
                return value == null;
            }
            if (value instanceof Number) {
                return new BigDecimal(value.toString()).signum() == 0;
            }
            return value.toString().trim().isEmpty();
        };
    }
}
