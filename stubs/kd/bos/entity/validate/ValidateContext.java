/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.validate;

import java.util.List;

/** What the host knows while it validates: here, the languages a multilingual field must be filled in. */
public class ValidateContext {
    private final List<String> mustInputLang;

    public ValidateContext(List<String> mustInputLang) {
        this.mustInputLang = mustInputLang;
    }

    public List<String> getMustInputLang() {
        return mustInputLang;
    }

    /** Names the languages for a message. */
    public static String switchLang(List<String> langs) {
        return String.join("、", langs);
    }
}
