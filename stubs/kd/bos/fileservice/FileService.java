/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps attachment files in memory by path. */
public class FileService {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Reads the item's stream to its end and keeps the bytes; returns the path they are kept under. */
    public String upload(FileItem item) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = item.getInStream()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        files.put(item.getPath(), out.toByteArray());
        return item.getPath();
    }

    public InputStream getInputStream(String path) {
        byte[] data = files.get(path);
        return data == null ? null : new ByteArrayInputStream(data);
    }
}
