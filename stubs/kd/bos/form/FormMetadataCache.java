/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The forms the host configured, with the number of the app each belongs to. */
public class FormMetadataCache {
    private static final Map<String, String> FORM_APPS = new ConcurrentHashMap<>();

    public static void register(String formId, String bizAppNumber) {
        FORM_APPS.put(formId, bizAppNumber);
    }

    /** An unknown form belongs to no app. */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(FORM_APPS.get(formId));
    }
}
