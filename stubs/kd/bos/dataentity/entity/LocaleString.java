/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocaleString implements ILocaleString {
    /** The current language of the stand-in's request. */
    public static final String CURRENT_LANG = "zh_CN";

    private final Map<String, String> texts = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String currentText) {
        setItem(CURRENT_LANG, currentText);
    }

    public LocaleString setItem(String lang, String text) {
        texts.put(lang, text);
        return this;
    }

    @Override
    public String get(String lang) {
        return texts.get(lang);
    }

    @Override
    public String getLocaleValue() {
        return texts.get(CURRENT_LANG);
    }

    public Map<String, String> getTexts() {
        return texts;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
