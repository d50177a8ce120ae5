/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlService {
    public static String getAttachmentDownloadUrl(String path) {
        try {
            return "http://localhost/ierp/attachment/download.do?path=" + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
