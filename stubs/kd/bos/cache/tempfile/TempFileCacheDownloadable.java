/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Files the host keeps for a while, such as an upload, under a URL whose query carries configKey and id. */
public class TempFileCacheDownloadable {
    private static final String CONFIG_KEY = "tempfile";
    private final Map<String, Content> files = new ConcurrentHashMap<>();

    public static class Content {
        private final String filename;
        private final byte[] data;

        Content(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        public String getFilename() {
            return filename;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }

    /** Keeps the file; returns its download URL. */
    public String put(String filename, byte[] data) {
        String id = UUID.randomUUID().toString();
        files.put(id, new Content(filename, data));
        return "http://localhost/ierp/tempfile/download.do?configKey=" + CONFIG_KEY + "&id=" + id;
    }

    public Content get(String configKey, String id) {
        return CONFIG_KEY.equals(configKey) ? files.get(id) : null;
    }
}
