/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity;

import kd.bos.exception.KDException;

public class TypesContainer {
    /** A new instance of the named class, made by its no-argument constructor. */
    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot create " + className + ": " + e);
        }
    }
}
