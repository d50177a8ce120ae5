/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.entity;

/** A multilingual text; toString() gives the current language's text. */
public interface ILocaleString {
    String get(String lang);

    String getLocaleValue();
}
