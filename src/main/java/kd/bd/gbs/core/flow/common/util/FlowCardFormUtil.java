/*
 * Helps the flow card forms talk to their custom control and to app metadata. setDataToCustomCtl
 * builds the payload pushed to the control, isExsitScheme checks scheme name uniqueness against
 * stored schemes, getMenuInfo resolves an app menu or throws a business exception, and two lookups
 * translate jump type codes into form model names. The methods share no state.
 */
package kd.bd.gbs.core.flow.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.common.constants.BizCommonConstants;
import kd.bd.gbs.core.flow.common.Enum.FlowCardJumpTypeEnum;
import kd.bd.gbs.core.flow.common.Enum.FlowCardMethodTypeEnum;
import kd.bd.gbs.core.flow.common.constant.FlowCardDataConstant;
import kd.bd.gbs.core.flow.common.constant.FlowCardFormConstant;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.PortalAppMetaDataUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 流程卡片表单工具类
 **/
public class FlowCardFormUtil {

    /**
     * 填充自定义控件 属性
     * @param formView
     * @param globalId
     * @param methodEnum
     * @param mainData
     * @param otherDataMap
     * @param isSuccess
     * @param errorMsg
     */
    public static void setDataToCustomCtl(IFormView formView, String globalId, FlowCardMethodTypeEnum methodEnum, JSONObject mainData, JSONObject otherDataMap, boolean isSuccess, String errorMsg) {
        // Without the cusflow control on the view the call does nothing and sends nothing.
        CustomControl control = (CustomControl) formView.getControl(FlowCardFormConstant.CTLKEY_CUSFLOW);
        if (control == null) {
            return;
        }
        // 填充全局ID
        if (mainData != null) mainData.put(FlowCardDataConstant.PARAM_GLOBALID, globalId);
        // The payload carries success, method, data and v; for example a saveGraph push gives
        // success, method "saveGraph", the data with globalId added, and the current millis under
        // v.
        JSONObject data = new JSONObject()
                .fluentPut(FlowCardDataConstant.PARAM_ISSUCCESS, isSuccess)
                .fluentPut(FlowCardDataConstant.PARAM_METHOD, methodEnum.getmethodType())
                .fluentPut(FlowCardDataConstant.PARAM_DATA, mainData)
                .fluentPut(FlowCardDataConstant.PARAM_SYSTIME, System.currentTimeMillis());
        if (StringUtils.isNotEmpty(errorMsg)) {
            data.fluentPut(FlowCardDataConstant.PARAM_ERRORMSG, errorMsg);
        }
        // 填充其他数据
        if (MapUtils.isNotEmpty(otherDataMap)) {
            // Extra entries are put at the top level after the standard keys, so an entry with the
            // same key as success, method, data, v or errorMessage replaces it.
            otherDataMap.forEach(data::fluentPut);
        }

        control.setData(data);
    }


    /**
     * 方案名称是否已被其他方案使用
     * @param argsJson
     * @return
     */
    public static boolean isExsitScheme(Long flowId, JSONObject argsJson) {
        // 查找方案名称是否重复
        JSONObject flowData = argsJson.getJSONObject(FlowCardDataConstant.PARAM_DATA).getJSONObject(FlowCardDataConstant.PARAM_GRAPHDATA);
        // argsJson must hold a data object with a graphData object inside; the name is read from
        // there.
        String name = flowData.getString(FlowCardDataConstant.DATA_FLOWNAME);
        QFilter existQ = new QFilter(FlowCardFormConstant.FIELD_NAME, "=", name);
        // With a null flowId, as for a new scheme, any scheme with the name counts; otherwise the
        // scheme being edited is left out.
        if (flowId != null) existQ.and("id", "!=", flowId);
        return QueryServiceHelper.exists(FlowCardFormConstant.ENTITY_FLOWSCHEME, existQ.toArray());
    }

    /**
     * 获取跳转类型
     * @param jumpType
     * @return
     */
    public static String getJumpModelType(String jumpType) {
        // The map is rebuilt on every call; codes for app, link and form have no entry, so they
        // and unknown codes give null, while "receipt" gives "BillFormModel".
        Map<String, String> jumpTypeMap = new HashMap<>(BizCommonConstants.INITCAPACITY_HASHMAP);
        jumpTypeMap.put(FlowCardJumpTypeEnum.BASE.getJumpType(), "BaseFormModel");
        jumpTypeMap.put(FlowCardJumpTypeEnum.RECEIPT.getJumpType(), "BillFormModel");
        jumpTypeMap.put(FlowCardJumpTypeEnum.REPORT.getJumpType(), "ReportFormModel");
        return jumpTypeMap.get(jumpType);
    }


    /**
     * 获取菜单
     * @param appId
     * @param menuId
     * @return
     */
    public static AppMenuInfo getMenuInfo(String appId, String menuId) {
        // 获取应用信息
        AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        if (appInfo == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("应用“%s”不存在。", "FlowCardFormUtil_0", "bd-gbs-core"), appId));
        }
        String appInfoId = appInfo.getId();
        // Menus are fetched for this one app id and then looked up under that same id.
        Map<String, List<AppMenuInfo>> appIdAndAllMenuByAppIds = PortalAppMetaDataUtils.getAppIdAndAllMenuByAppIds(new HashSet<>(Collections.singletonList(appInfoId)), true);
        if (MapUtils.isEmpty(appIdAndAllMenuByAppIds) || CollectionUtils.isEmpty(appIdAndAllMenuByAppIds.get(appInfoId))) {
            throw new KDBizException(String.format(ResManager.loadKDString("应用“%s”没有菜单。", "FlowCardFormUtil_1", "bd-gbs-core"), appInfoId));
        }
        // The first menu whose id equals menuId wins; menuId must not be null, since equals is
        // called on it.
        AppMenuInfo appMenuInfo = appIdAndAllMenuByAppIds.get(appInfoId).stream()
                .filter(menuInfo -> menuId.equals(menuInfo.getId()))
                .findFirst().orElse(null);

        if (appMenuInfo == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("菜单“%s”不存在。", "FlowCardFormUtil_2", "bd-gbs-core"), menuId));
        }
        return appMenuInfo;
    }


    /**
     *  获取其他类型跳转
     *
     * @return
     */
    public static List<String> getOthereJumpType() {
        // A new mutable list is built on each call, so a caller may change it without affecting
        // others.
        List<String> otherTypeList = new ArrayList<>(16);
        otherTypeList.add("DynamicFormModel");
        otherTypeList.add("WidgetFormModel");
        otherTypeList.add("BalanceModel");
        return otherTypeList;
    }

}
