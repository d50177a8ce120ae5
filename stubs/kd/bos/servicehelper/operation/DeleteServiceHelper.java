/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {
    /** Removes the rows the filters select; returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.select(entity, filters);
        rows.forEach(row -> DataStore.table(entity).remove(row.getString("id")));
        return rows.size();
    }
}
