/*
 * Loads two string settings from a classpath properties file into one shared instance, which is
 * created when getInstance first touches the holder class. Each getter calls checkAndInit, which
 * reloads the file while either value is still the empty string, so a failed load is retried on
 * later calls and errors are only logged.
 */
package kd.bd.gbs.core.kit.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KitConfigSingleton {

    private static final Logger log = LoggerFactory.getLogger(KitConfigSingleton.class);

    // 私有化静态内部类
    private static class Inner {
        /**
         * The JVM initializes the holder class once, on first use, so this single instance is
         * created lazily without explicit locking.
         */
        private final static KitConfigSingleton instance = new KitConfigSingleton();
    }

    // 公开(public)的静态(static)方法（getInstance），来获取实例（instance）
    public static KitConfigSingleton getInstance() {
        return Inner.instance;
    }

    private String xhsecret = "";
    private String kitsecret = "";

    private void initKitConfig() {
        Properties prop = new Properties();
        InputStream kitConfig = null;
        try {
            String fileName = "/Huaweikit/KitConfig.properties";
            // A jar without directory entries has no resource for the package; the path is then logged as null.
            String packagePath = Optional.ofNullable(KitConfigSingleton.class.getResource("")).map(url -> url.getPath())
                    .orElse(null);
            log.info("Kit fieldpath" + packagePath);
            kitConfig = KitConfigSingleton.class.getResourceAsStream(fileName);
            // If the resource is absent, the stream is null and load throws; the catch logs it and
            // both fields keep their previous values.
            prop.load(kitConfig);
            xhsecret = prop.getProperty("xhsecret");
            kitsecret = prop.getProperty("kitsecret");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            if (kitConfig != null) {
                try {
                    kitConfig.close();
                } catch (IOException e) {
                    log.error("Failed to close kitConfig stream", e);
                }
            }
            prop.clear();
        }
    }

    public String getXhsecret() {
        checkAndInit();
        return xhsecret;
    }

    public String getKitsecret() {
        checkAndInit();
        return kitsecret;
    }

    private void checkAndInit() {
        // A key missing from the file yields null rather than empty, so that field no longer
        // triggers reloads.
        if ("".equals(xhsecret) || "".equals(kitsecret)) {
            initKitConfig();
        }
    }

}
