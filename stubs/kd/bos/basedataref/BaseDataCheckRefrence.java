/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.basedataref;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.servicehelper.DataStore;

/** Finds stored rows of any entity that reference rows of a base data type. */
public class BaseDataCheckRefrence {
    private boolean draftValidReference;

    /** Whether drafts (status "A") count as references. */
    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    /** An entry for each id that a stored row references, with the first referencing row. */
    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType type, Object[] ids) {
        Map<String, Object> wanted = new HashMap<>();
        Arrays.stream(ids).forEach(id -> wanted.put(String.valueOf(id), id));
        Map<Object, BaseDataCheckRefrenceResult> result = new HashMap<>();
        DataStore.tables().forEach((entity, rows) -> rows.values().forEach(row -> {
            if (draftValidReference || !"A".equals(row.getString("status"))) {
                collect(entity, row, row, type.getName(), wanted, result);
            }
        }));
        return result;
    }

    private void collect(String entity, DynamicObject owner, DynamicObject row, String typeName, Map<String, Object> wanted,
            Map<Object, BaseDataCheckRefrenceResult> result) {
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(entryRow -> collect(entity, owner, entryRow, typeName, wanted, result));
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                String refId = ref.getString("id");
                if (typeName.equals(ref.getDynamicObjectType().getName()) && wanted.containsKey(refId)) {
                    result.putIfAbsent(wanted.get(refId), new BaseDataCheckRefrenceResult(entity, owner.get("id")));
                }
            }
        }
    }
}
