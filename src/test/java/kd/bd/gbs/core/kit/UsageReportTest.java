/*
 * Tests the usage-report side of the kit: SoftwareUsageTask run as the host runs it,
 * KitConfigSingleton loaded from a packed jar, and HttpUtil posting JSON to a local server. The
 * task's outcome is read from what it writes to System.err. Before each run, services are
 * registered or removed in DispatchServiceHelper to steer which branch the task takes.
 */
package kd.bd.gbs.core.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bd.gbs.core.kit.service.SoftwareUsageTask;
import kd.bd.gbs.core.kit.util.HttpUtil;
import kd.bd.gbs.core.kit.util.KitConfigSingleton;
import kd.bd.gbs.example.HostExample;
import kd.bos.context.RequestContext;
import kd.bos.login.service.DispatchServiceHelper;

class UsageReportTest {

    /** Runs the task as the host starts it and returns what it logged. */
    private static String execute(Map<String, Object> params) throws Exception {
        // The original stream is restored in finally, so a task that throws cannot leave
        // System.err captured. The buffer is read only after that.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            new SoftwareUsageTask().execute(new RequestContext(1L, "t1", "a1"), params);
        } finally {
            System.setErr(err);
        }
        return log.toString("UTF-8");
    }

    @Test
    void taskLogsTheBodyThenStopsAtTheHiddenAccount() throws Exception {
        // With 12 active users and licenses L1 and L2, the logged body reports only L1 with
        // active_num 12, and the run then logs that xhsecretEnd is null.
        DispatchServiceHelper.register("ILoginUserService", new HostExample.LoginUserService(12));
        DispatchServiceHelper.register("ILicenseService", new HostExample.LicenseService(Arrays.asList("L1", "L2")));
        String log = execute(new HashMap<>());
        assertTrue(log.contains("Kit requestBody:{\"usage_info\":[{\"license\":\"L1\",\"software_usage_Info\":[{\"active_num\":12}]}]}"), log);
        assertTrue(log.contains("Kit xhsecretEnd is null!"), log);

        // With no licenses, the empty list is logged and neither the body step nor the secret step
        // is reached.
        DispatchServiceHelper.register("ILicenseService", new HostExample.LicenseService(Collections.emptyList()));
        log = execute(new HashMap<>());
        assertTrue(log.contains("Kit licenselist:[]"), log);
        assertFalse(log.contains("Kit requestBody") || log.contains("xhsecretEnd"), log);

        // Without the login-user service, the task logs that getYdayOnlineUserNum was not found
        // and builds no body.
        DispatchServiceHelper.unregister("ILoginUserService");
        log = execute(new HashMap<>());
        assertTrue(log.contains("Kit not found getYdayOnlineUserNum"), log);
        assertFalse(log.contains("Kit requestBody"), log);

        // A testLicense parameter is logged as the whole body, as a JSON string, and the act_num
        // step is skipped. This holds even though the login-user service is still unregistered.
        Map<String, Object> params = new HashMap<>();
        params.put("testLicense", "LIC-TEST");
        log = execute(params);
        assertTrue(log.contains("Kit requestBody:\"LIC-TEST\""), log);
        assertFalse(log.contains("Kit act_num"), log);
    }

    @Test
    void kitConfigIsReadFromAJarWithoutDirectoryEntries(@TempDir Path dir) throws Exception {
        // The jar holds just the two class files and Huaweikit/KitConfig.properties, with no
        // directory entries for the package path.
        String pkg = "kd/bd/gbs/core/kit/util/";
        Path jar = dir.resolve("kit.jar");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (String name : new String[] {"KitConfigSingleton.class", "KitConfigSingleton$Inner.class"}) {
                out.putNextEntry(new ZipEntry(pkg + name));
                out.write(Files.readAllBytes(Paths.get(KitConfigSingleton.class.getResource(name).toURI())));
            }
            out.putNextEntry(new ZipEntry("Huaweikit/KitConfig.properties"));
            // Written as ISO-8859-1, the encoding Properties.load uses when reading a byte stream.
            out.write("xhsecret=x1\nkitsecret=k1\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        // The module's classes are hidden from the parent, so the class and its package come from the jar alone.
        ClassLoader parent = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Refusing the package's classes and resources forces the URLClassLoader to define
                // KitConfigSingleton from the jar. Its properties lookup then runs against a jar
                // without directory entries.
                if (name.startsWith(pkg.replace('/', '.'))) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }

            @Override
            public URL getResource(String name) {
                return name.startsWith(pkg) ? null : super.getResource(name);
            }
        };
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, parent)) {
            Class<?> type = loader.loadClass(KitConfigSingleton.class.getName());
            // Reflection is needed because the class from the jar is a different Class from the
            // one compiled with the test. Getting "x1" shows the properties file was found.
            Object config = type.getMethod("getInstance").invoke(null);
            assertEquals("x1", type.getMethod("getXhsecret").invoke(config));
        }
    }

    @Test
    void httpUtilPostsAndReturnsTokenOrBody() throws Exception {
        // A thread-safe list, because the handler runs on the server's thread while the assertions
        // run on the test thread.
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
            }
            // Records the body, the X-Auth-Token header and the Content-Type header, joined by
            // "|". A header that is absent shows as null.
            received.add(body.toString("UTF-8") + "|" + exchange.getRequestHeaders().getFirst("X-Auth-Token")
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Subject-Token", "token-1");
            // Answers 500 for /fail and 201 otherwise, always with the X-Subject-Token header and
            // the body {"ok":true}.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // With the last argument true, the result is the X-Subject-Token header, not the body.
            // A null header map sends no X-Auth-Token.
            assertEquals("token-1", HttpUtil.httpsRequestPost(url + "/token", null, "{\"auth\":1}", true));
            assertEquals("{\"auth\":1}|null|application/json;charset=UTF-8", received.get(0));
            Map<String, String> headers = Collections.singletonMap("X-Auth-Token", "token-1");
            // With false, the result is the response body. The given header is sent, and the
            // non-ASCII body arrives intact as UTF-8.
            assertEquals("{\"ok\":true}", HttpUtil.httpsRequestPost(url + "/usage", headers, "{\"u\":\"数\"}", false));
            assertEquals("{\"u\":\"数\"}|token-1|application/json;charset=UTF-8", received.get(1));
            // A 500 status surfaces as IOException instead of a returned body.
            assertThrows(IOException.class, () -> HttpUtil.httpsRequestPost(url + "/fail", null, "{}", false));
        } finally {
            // stop(0) closes the server at once, so the port is freed even when an assertion has
            // failed.
            server.stop(0);
        }
    }
}
