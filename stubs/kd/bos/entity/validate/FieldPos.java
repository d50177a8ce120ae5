/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.validate;

/** Where on the form a message points: a header field, or a field in a 0-based entry row. No form here. */
public class FieldPos {
    public FieldPos(String entryKey, int rowIndex, String fieldKey, String tips, String promptType, String validatorId) {
    }

    public FieldPos(String fieldKey, String tips, String promptType, String validatorId) {
    }

    public void setFullMsg(String fullMsg) {
    }
}
