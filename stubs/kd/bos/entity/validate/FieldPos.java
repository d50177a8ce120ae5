/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.validate;

/** Where on the form a message points: a header field, or a field in a 0-based entry row. */
public class FieldPos {
    private final String entryKey;
    private final int rowIndex;
    private final String fieldKey;
    private final String tips;
    private String fullMsg;

    public FieldPos(String entryKey, int rowIndex, String fieldKey, String tips, String promptType, String validatorId) {
        this.entryKey = entryKey;
        this.rowIndex = rowIndex;
        this.fieldKey = fieldKey;
        this.tips = tips;
    }

    public FieldPos(String fieldKey, String tips, String promptType, String validatorId) {
        this(null, -1, fieldKey, tips, promptType, validatorId);
    }

    public void setFullMsg(String fullMsg) {
        this.fullMsg = fullMsg;
    }

    @Override
    public String toString() {
        return (entryKey == null ? "" : entryKey + "[" + rowIndex + "].") + fieldKey + ": "
                + (fullMsg == null ? tips : fullMsg);
    }
}
