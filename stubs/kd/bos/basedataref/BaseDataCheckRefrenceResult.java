/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.basedataref;

/** One row that references a checked id. */
public class BaseDataCheckRefrenceResult {
    private final String refEntity;
    private final Object refId;

    public BaseDataCheckRefrenceResult(String refEntity, Object refId) {
        this.refEntity = refEntity;
        this.refId = refId;
    }

    @Override
    public String toString() {
        return refEntity + "#" + refId;
    }
}
