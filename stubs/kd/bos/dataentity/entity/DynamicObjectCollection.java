/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** The rows of an entry. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
