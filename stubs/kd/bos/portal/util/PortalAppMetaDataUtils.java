/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;

public class PortalAppMetaDataUtils {
    /** The menus of each known app among the ids. */
    public static Map<String, List<AppMenuInfo>> getAppIdAndAllMenuByAppIds(Set<String> appIds, boolean withAll) {
        Map<String, List<AppMenuInfo>> result = new HashMap<>();
        for (String appId : appIds) {
            if (AppMetadataCache.getAppInfo(appId) != null) {
                result.put(appId, AppMetadataCache.getMenus(appId));
            }
        }
        return result;
    }
}
