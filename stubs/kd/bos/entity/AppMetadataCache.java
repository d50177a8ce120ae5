/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The apps the host configured, with their menus. */
public class AppMetadataCache {
    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();
    private static final Map<String, List<AppMenuInfo>> MENUS = new ConcurrentHashMap<>();

    public static void register(AppInfo app, List<AppMenuInfo> menus) {
        APPS.put(app.getId(), app);
        MENUS.put(app.getId(), new ArrayList<>(menus));
    }

    /** The app with this number or id. */
    public static AppInfo getAppInfo(String numberOrId) {
        AppInfo app = APPS.get(numberOrId == null ? "" : numberOrId);
        return app != null ? app
                : APPS.values().stream().filter(a -> a.getNumber().equals(numberOrId)).findFirst().orElse(null);
    }

    public static String getAppNumberById(String appId) {
        AppInfo app = APPS.get(appId);
        return app == null ? null : app.getNumber();
    }

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        return getMenus(appId).stream().filter(m -> m.getId().equals(menuId)).findFirst().orElse(null);
    }

    public static List<AppMenuInfo> getMenus(String appId) {
        return MENUS.getOrDefault(appId, new ArrayList<>());
    }
}
