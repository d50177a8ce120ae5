/*
 * Answers whether a user may use an app, or an app menu, through the platform permission service.
 * Both checks take two caller-owned maps that they fill as caches: appInfoMap keyed by app number
 * and appPermissionMap keyed by app id, so passing the same maps across many calls avoids repeat
 * lookups and lets the two methods share app-level results.
 */
package kd.bd.gbs.core.flow.common.util;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 业务数据权限功能辅助类，用于处理业务应用权限
 */
public class FlowPermissionUtil {

    private static Log logger = LogFactory.getLog(FlowPermissionUtil.class);

    /**
     * 校验应用权限
     */
    public static boolean checkAppPermission(String appNum, Long userId, Map<String, AppInfo> appInfoMap, Map<String, Boolean> appPermissionMap) {
        boolean isPermission = false;
        AppInfo app = appInfoMap.get(appNum);
        if (app == null) {
            // An app unknown to the metadata cache gives false and nothing is cached for it.
            app = AppMetadataCache.getAppInfo(appNum);
            if (app == null) {
                return isPermission;
            }
            // 缓存应用信息，减少例行查询
            appInfoMap.put(appNum, app);
        }
        String appId = app.getId();
        // Any cached answer, false included, is reused without asking the permission service
        // again.
        if (appPermissionMap.get(appId) != null) {
            return appPermissionMap.get(appId);
        } else {
            isPermission = PermissionServiceHelper.checkUserBizApp(userId, app.getId());
            appPermissionMap.put(app.getId(), isPermission);
        }
        return isPermission;
    }

    /**
     * 校验应用菜单权限
     */
    public static boolean checkAppMenuPermission(String appId, String menuId, Long userId, Map<String, AppInfo> appInfoMap, Map<String, Boolean> appPermissionMap) {
        boolean isPermission = false;
        // The app-level check comes first and uses the same id-keyed cache as checkAppPermission.
        if (appPermissionMap.get(appId) != null) {
            isPermission = appPermissionMap.get(appId);
        } else {
            isPermission = PermissionServiceHelper.checkUserBizApp(userId, appId);
            appPermissionMap.put(appId, isPermission);
        }
        if (!isPermission) {
            return isPermission;
        }
        // The id is turned into a number because appInfoMap is keyed by app number.
        String appNum = AppMetadataCache.getAppNumberById(appId);
        AppInfo app = appInfoMap.get(appNum);
        if (app == null) {
            app = AppMetadataCache.getAppInfo(appNum);
            if (app == null) {
                return false;
            }
            // 缓存应用信息，减少例行查询
            appInfoMap.put(appNum, app);
        }
        // A blank menuId, a menu that cannot be loaded, or a menu with no form all leave the
        // result at the app-level true.
        if (StringUtils.isNotBlank(menuId)) {
            AppMenuInfo menu = null;
            try {
                menu = AppMetadataCache.getAppMenuInfo(appId, menuId);
            } catch (Exception e) {
                // A failed menu lookup is logged and then treated as a missing menu.
                logger.error("checkAppMenuPermission", e);
            }
            if (menu != null) {
                String formNumber = menu.getFormId();
                String parameterType = menu.getParamType();
                String permItem = menu.getPermission();
                // When the menu names a permission item, that specific permission on the form
                // decides the answer instead.
                if (formNumber != null) {
                    // 根据菜单类型和权限点判断用户是否拥有权限
                    if (StringUtils.isBlank(permItem)) {
                        // Parameter types compare case-insensitively; list, report and form menus,
                        // and any other type, need view permission, while bill and base data menus
                        // without a permission item need new permission.
                        if ("ListShowParameter".equalsIgnoreCase(parameterType) ||
                                "ReportShowParameter".equalsIgnoreCase(parameterType) ||
                                "FormShowParameter".equalsIgnoreCase(parameterType)) {
                            // 列表、报表或表单菜单需要查看权限
                            isPermission = PermissionServiceHelper.hasViewPermission(userId, app.getId(), formNumber);
                        } else if ("BillShowParameter".equalsIgnoreCase(parameterType) ||
                                "BaseShowParameter".equalsIgnoreCase(parameterType)) {
                            // 单据、基础资料菜单未设置权限点时需要新增权限
                            isPermission = PermissionServiceHelper.hasNewPermission(userId, app.getId(), formNumber);
                        } else {
                            // 其他菜单类型需要查看权限
                            isPermission = PermissionServiceHelper.hasViewPermission(userId, app.getId(), formNumber);
                        }
                    } else {
                        // 有设置权限点
                        isPermission = PermissionServiceHelper.hasSpecificPerm(userId, app.getId(), formNumber, permItem);
                    }
                }
            }
        }
        return isPermission;
    }


}
