/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {
    /** Stores the rows under their entity, giving a new id to a row without one; returns the saved rows. */
    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            String entity = row.getDynamicObjectType().getName();
            if (row.getLong("id") == 0L) {
                row.set("id", DB.genLongId("t_" + entity));
            }
            DataStore.table(entity).put(row.getString("id"), row);
        }
        return rows;
    }
}
