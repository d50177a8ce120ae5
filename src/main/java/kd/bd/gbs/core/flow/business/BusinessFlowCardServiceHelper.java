/*
 * Loads and saves business-flow schemes whose layout is a JSON config in the config_tag column,
 * with one gbs_flownode row for each displayable node. On save, the scheme record is built or
 * loaded first, uploaded node icons are swapped for stored-file URLs, and the JSON is written. The
 * scheme is then saved to get its id, and its node rows are deleted and re-created from the JSON.
 * On read, the stored JSON is parsed and localized names and tips from the node rows are written
 * back into it. Menu nodes are also marked disabled when the current user lacks permission for
 * their jump target.
 */
package kd.bd.gbs.core.flow.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bd.gbs.core.common.constants.BizCommonConstants;
import kd.bd.gbs.core.flow.common.Enum.FlowCardJumpTypeEnum;
import kd.bd.gbs.core.flow.common.util.FlowPermissionUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.AppInfo;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.bos.util.FileNameUtils;

public class BusinessFlowCardServiceHelper {
    /**
     * Characters that replaceSpeSymbol turns into "_" in uploaded icon file names.
     */
    private final static String[] SPECIAL_SYMBOLS = new String[] {"%", "=", "+", "&"};

    private final static Log log = LogFactory.getLog(BusinessFlowCardServiceHelper.class);

    /**
     * Column list for single and batch loads of gbs_flowscheme. config_tag holds the flow's JSON
     * layout.
     */
    private final static String SELECT_FLOW_FIELDS = String.join(",",
            "id", "creator", "createtime", "modifier", "modifytime", "config", "config_tag", "number", "name");

    /**
     * Node columns read when localizing a flow. name and tip hold the localized texts keyed by
     * nodeid.
     */
    public static final String SELECT_FLOWNODE_FIELDS = "nodeid,flowscheme,name,tip";

    /**
     * 查询业务流程配置
     *
     * @param flowIdList 流程ID 列表
     */
    public static JSONArray getFlowConfigArray(List<Long> flowIdList) {
        // loadFromCache returns a map whose values are copied into an array, so this array's order
        // need not follow flowIdList.
        DynamicObject[] flowDymArr = queryFlowConfByIds(flowIdList);
        // With no matching scheme the caller gets null, not an empty array.
        if (flowDymArr.length < 1) {
            return null;
        }

        // Index by id so the output below can follow the caller's order.
        Map<Long, DynamicObject> flowIdMap = new HashMap<>(flowDymArr.length);
        for (DynamicObject flowDym : flowDymArr) {
            flowIdMap.put(flowDym.getLong("id"), flowDym);
        }
        JSONArray jsonArr = new JSONArray(flowDymArr.length);
        // Output keeps flowIdList order and silently drops ids with no record. For example, [7, 9,
        // 3] with only 7 and 3 found gives [config7, config3].
        for (Long flowId : flowIdList) {
            if (flowIdMap.get(flowId) == null) {
                continue;
            }
            jsonArr.add(handleFlowConfigLang(flowIdMap.get(flowId)));
        }
        return jsonArr;
    }

    /**
     * 查询业务流程配置
     *
     * @param flowId 流程ID
     */
    public static JSONObject getFlowConfig(long flowId) {
        DynamicObject flowConfigDym = queryFlowConfById(flowId);
        // A missing id is logged and answered with an empty object rather than null, unlike
        // getFlowConfigArray.
        if (flowConfigDym == null) {
            log.error("flowId: {} is illegal.", flowId);
            return new JSONObject();
        }
        return handleFlowConfigLang(flowConfigDym);
    }

    /**
     * 保存流程配置
     *
     * @param flowConfig 配置
     */
    public static Long saveFlowConfig(Long flowId, String appId, JSONObject flowConfig) {
        // 1. 判断是否需要新建/更新，并构造流程实体dym
        DynamicObject flowConfigDym = buildOrGetFlowDym(flowId, appId, flowConfig);
        // 2. 保存流程
        long pk = saveFlowConf(flowConfigDym);
        // 3. 处理节点，先删除原有的，后全部新增
        saveFlowNodes(pk, flowConfig);
        // The returned pk is the scheme id; for a new flow it is the id generated in
        // buildOrGetFlowDym.
        return pk;
    }

    /**
     * Node rows are replaced wholesale, so any node removed from the JSON loses its row and
     * localized texts.
     */
    private static void saveFlowNodes(long flowId, JSONObject flowConfig) {
        // 1. 删除原有节点
        int delete = deleteAllFlowNodeByFlowId(flowId);
        log.info("the count {} of delete flow nodes.", delete);
        // 2. 全部新增
        saveFlowNodes(buildNewFlowNodes(flowId, flowConfig));
    }

    /**
     * Creates one unsaved gbs_flownode per node in flowConfig's "nodes" array, except judge nodes.
     * The node type is read from properties.type here.
     */
    private static DynamicObject[] buildNewFlowNodes(long flowId, JSONObject flowConfig) {
        // Starts at capacity 16 (10 + 6).
        List<DynamicObject> nodeDymList = new ArrayList<>(BizCommonConstants.INITCAPACITY_ARRAYLIST + 6);
        JSONArray nodeDataArr = flowConfig.getJSONArray("nodes");
        for (Object data : nodeDataArr) {
            // Each element of "nodes", and its "properties" value, must be a LinkedHashMap or the
            // cast throws ClassCastException.
            Map<String, Object> nodeMap = (LinkedHashMap<String, Object>) data;
            // 节点ID
            String nodeId = (String) nodeMap.get("id");
            // 节点属性
            Map<String, Object> nodePropMap = (LinkedHashMap<String, Object>) nodeMap.get("properties");

            String nodeType = (String) nodePropMap.get("type");
            // Judge nodes carry no name or tip to localize, so they get no row;
            // handleFlowConfigLang skips them as well.
            if (nodeType.equals("node-judge")) {
                continue;
            }

            DynamicObject nodeDym = BusinessDataServiceHelper.newDynamicObject("gbs_flownode");
            nodeDym.set("nodeid", nodeId);


            // Ties the node to the scheme pk, which is why the scheme must be saved before its
            // nodes.
            nodeDym.set("flowscheme_id", flowId);

            String nodeName = (String) nodePropMap.get("name");
            nodeDym.set("name", nodeName);

            if (nodeType.equals("node-item")) {
                // 节点提示信息，仅菜单类节点提供
                String tip = (String) nodePropMap.get("tip");
                if (!StringUtils.isEmpty(tip)) {
                    nodeDym.set("tip", tip);
                }
            } else if (nodeType.equals("node-text")) {
                // 文字配置存在 content 中，但这里做兼容处理，统一使用tip 存储
                String content = (String) nodePropMap.get("content");
                // Text nodes store their content in the tip column. handleFlowConfigLang copies it
                // back into "content" on read.
                if (!StringUtils.isEmpty(content)) {
                    nodeDym.set("tip", content);
                }
            }
            nodeDymList.add(nodeDym);
        }
        return nodeDymList.toArray(new DynamicObject[0]);
    }

    /**
     * 判断是否需要新建DynamicObject，如果需要新建则构造一个新的 DynamicObject，否则返回指定 ID 的 DynamicObject
     *
     * @param flowId     流程ID
     * @param appId      应用ID
     * @param flowConfig 流程配置
     */
    private static DynamicObject buildOrGetFlowDym(Long flowId, String appId, JSONObject flowConfig) {
        // One timestamp serves as both createtime and modifytime on a new scheme.
        Date date = new Date();
        Long userId = RequestContext.get().getCurrUserId();
        DynamicObject flowScheme;
        // A null flowId means a new scheme: its id is taken from DB.genLongId up front so the
        // number fallback and the JSON can use it before saving.
        if (flowId == null) {
            flowScheme = BusinessDataServiceHelper.newDynamicObject("gbs_flowscheme");
            flowId = DB.genLongId("t_gbs_flowscheme");
            flowScheme.set("id", flowId);
            flowScheme.set("creator", userId);
            flowScheme.set("createtime", date);
            flowScheme.set("bizapp", appId);

            String number = CodeRuleServiceHelper.getNumber("gbs_flowscheme", flowScheme, null);
            // If the coding rule yields nothing, the number falls back to the id, e.g. id 12345
            // gives "LCDH-12345".
            if (StringUtils.isEmpty(number) || "".equals(number.trim())) {
                number = "LCDH-" + flowId;
            }
            flowScheme.set("number", number);
        } else {
            // For an existing id the record is loaded with SELECT_FLOW_FIELDS, so the fields set
            // below overwrite the loaded values.
            flowScheme = queryFlowConfById(flowId);
        }
        // Writes the id into the caller's JSON so the stored config_tag carries it. This mutates
        // flowConfig, which saveFlowNodes reads afterwards.
        flowConfig.fluentPut("id", flowId.toString());

        flowScheme.set("name", flowConfig.getString("name"));
        if (StringUtils.isNotBlank(flowConfig)) {
            JSONArray nodeDataArr = flowConfig.getJSONArray("nodes");
            for (Object data : nodeDataArr) {
                Map<String, Object> nodeMap = (LinkedHashMap<String, Object>) data;
                String nodeId = (String) nodeMap.get("id");
                Map<String, Object> nodePropMap = (LinkedHashMap<String, Object>) nodeMap.get("properties");
                // Only icons of type "upload" with a non-empty path are re-uploaded. The node's
                // "icon" is replaced in place by the returned URL before the JSON is serialized.
                if ("upload".equals(nodePropMap.get("iconType"))&& nodePropMap.get("icon") != null) {
                    String filePath = (String) nodePropMap.get("icon");
                    if (!StringUtils.isEmpty(filePath)) {
                        String realPath = fileUpload(nodeId, filePath);
                        nodePropMap.put("icon", realPath);
                    }
                }
            }
            // config_tag therefore holds the JSON after the id and icon rewrites above.
            flowScheme.set("config_tag", JSON.toJSONString(flowConfig));
        }

        // 更新人员和修改时间 由于是流程设计器保存，不管是否修改都重新更新
        flowScheme.set("modifier", userId);
        flowScheme.set("modifytime", date);
        return flowScheme;
    }

    /**
     * 处理国际化字段
     *
     * @param flowConfigDym 流程配置
     */
    private static JSONObject handleFlowConfigLang(DynamicObject flowConfigDym) {
        // Stays empty when the scheme has no stored config.
        JSONObject result = new JSONObject();

        String config = flowConfigDym.getString("config_tag");
        if (StringUtils.isBlank(config)) {
            return result;
        }

        result = JSON.parseObject(config);
        // The scheme's localized name replaces whatever name the stored JSON had.
        result.put("name", getLocaleValue(flowConfigDym, "name"));

        JSONArray nodeDatas = result.getJSONArray("nodes");
        // 业务流程节点配置有误
        if (CollectionUtils.isEmpty(nodeDatas)) {
            return result;
        }
        // 查询节点国际化参数，不存在则直接返回
        long flowId = flowConfigDym.getLong("id");
        // Without node rows the JSON is returned unlocalized and without any "disabled" flags.
        DynamicObject[] flowNodes = queryFlowNodesByFlowId(flowId);

        if (ArrayUtils.isEmpty(flowNodes)) {
            return result;
        }
        // Both maps key on nodeid. On a duplicate nodeid the later row wins, since the merge
        // function returns its second argument.
        Map<String, String> nameMapping = Arrays.stream(flowNodes)
                .collect(Collectors.toMap(node -> node.getString("nodeid"),
                        node -> getLocaleValue(node, "name"), (k1, k2) -> k2));
        Map<String, String> tipMapping = Arrays.stream(flowNodes)
                .collect(Collectors.toMap(node -> node.getString("nodeid"),
                        node -> getLocaleValue(node, "tip"), (k1, k2) -> k2));

        // 用户
        Long userId = RequestContext.get().getCurrUserId();

        // 应用权限及应用信息缓存
        Map<String, Boolean> appPermissionMap = new HashMap<>(BizCommonConstants.INITCAPACITY_HASHMAP);
        // Both maps are handed to every permission check in this loop.
        Map<String, AppInfo> appInfoMap = new HashMap<>(BizCommonConstants.INITCAPACITY_HASHMAP);

        for (Object data : nodeDatas) {
            JSONObject next = (JSONObject) data;
            // Here the node type is read from the node's top-level "type", while buildNewFlowNodes
            // reads properties.type.
            String nodeType = next.getString("type");
            if (nodeType.equals("node-judge")) {
                continue;
            }

            String nodeId = next.getString("id");
            JSONObject jsonProp = next.getJSONObject("properties");

            // 使用国际化参数替换节点名称
            if (!StringUtils.isEmpty(nameMapping.get(nodeId))) {
                jsonProp.put("name", nameMapping.get(nodeId));
            }

            boolean hasPermission = true;
            if ("node-item".equals(nodeType)) {
                String tipMsg = tipMapping.get(nodeId);
                // 使用国际化参数替换提示信息
                if (!StringUtils.isEmpty(tipMsg)) {
                    jsonProp.put("tip", tipMsg);
                }

                // 根据跳转类型校验权限，无权限时置灰
                String jumpType = jsonProp.getString("jumpType");
                // Menu nodes without a jump type get no "disabled" key at all.
                if (StringUtils.isEmpty(jumpType)) {
                    continue;
                }

                // Defaults to enabled. A node with an empty jumpId, or an app jump without appId,
                // keeps this default because the loop continues before any check.
                jsonProp.put("disabled", Boolean.FALSE);
                // 菜单
                String jumpId = jsonProp.getString("jumpId");
                String appId = jsonProp.getString("appId");

                if (StringUtils.isEmpty(jumpId)) {
                    continue;
                }

                // App jumps need menu permission within the given app.
                if (jumpType.equals(FlowCardJumpTypeEnum.APP.getJumpType())) {
                    // appId 为空，跳转参数有误，不处理
                    if (StringUtils.isEmpty(appId)) {
                        continue;
                    }
                    hasPermission = FlowPermissionUtil.checkAppMenuPermission(appId,
                            jumpId, userId, appInfoMap, appPermissionMap);
                } else {
                    // Link jumps need no permission and stay enabled.
                    if (jumpType.equals(FlowCardJumpTypeEnum.LINK.getJumpType())) {
                        continue;
                    }
                    // 动态表单 只需要有表单对应的应用权限即可
                    String appNum = FormMetadataCache.getFormConfig(jumpId).getBizAppNumber();
                    if (appNum == null) {
                        hasPermission = false;
                    } else {
                        hasPermission = FlowPermissionUtil.checkAppPermission(appNum, userId, appInfoMap, appPermissionMap);
                    }
                }
                // 如果没有菜单权限，应用灰色
                if (!hasPermission) {
                    jsonProp.put("disabled", Boolean.TRUE);
                }
            } else if ("node-text".equals(nodeType)) {
                // Text nodes take their localized text from the tip column into "content", the
                // reverse of the mapping in buildNewFlowNodes.
                String tipMsg = tipMapping.get(nodeId);
                if (!StringUtils.isEmpty(tipMsg)) {
                    jsonProp.put("content", tipMsg);
                }
            }
        }
        return result;
    }

    /**
     * Returns the value for the current locale, else the plain field value, else "" — never null,
     * so the callers' maps hold no null values.
     */
    private static String getLocaleValue(DynamicObject dyn, String propertyName) {
        ILocaleString localeString = dyn.getLocaleString(propertyName);
        String localeValue = localeString.getLocaleValue();
        if (StringUtils.isNotBlank(localeValue)) {
            return localeValue;
        }
        String defValue = dyn.getString(propertyName);
        if (StringUtils.isNotBlank(defValue)) {
            return defValue;
        }
        return "";
    }

    /**
     * 根据主键查询指定流程
     *
     * @param flowId 流程ID
     */
    private static DynamicObject queryFlowConfById(long flowId) {
        return BusinessDataServiceHelper.loadSingle(flowId, "gbs_flowscheme", SELECT_FLOW_FIELDS);
    }

    /**
     * 根据主键查询指定业务流程配置
     *
     * @param flowIdList 流程ID列表
     */
    private static DynamicObject[] queryFlowConfByIds(final List<Long> flowIdList) {
        // Uses the cached load, so a batch read may reflect the cache rather than a fresh query.
        return BusinessDataServiceHelper.loadFromCache("gbs_flowscheme",
                SELECT_FLOW_FIELDS, new QFilter("id", "in", flowIdList).toArray()).values().toArray(new DynamicObject[0]);
    }

    /**
     * 查询指定业务流程的节点
     *
     * @param flowId 流程ID
     */
    private static DynamicObject[] queryFlowNodesByFlowId(long flowId) {
        // Reads filter on "flowscheme.id", while deleteAllFlowNodeByFlowId filters on
        // "flowscheme_id"; both select nodes of one scheme.
        QFilter qFilter = new QFilter("flowscheme.id", "=", flowId);
        return BusinessDataServiceHelper.load("gbs_flownode", SELECT_FLOWNODE_FIELDS, qFilter.toArray());
    }

    /**
     * 保存业务流程
     *
     * @param flowConf 业务流程
     */
    private static long saveFlowConf(DynamicObject flowConf) {
        Object[] saved = SaveServiceHelper.save(new DynamicObject[] {flowConf});
        // The id is read from the first saved object, the only one passed in.
        return ((DynamicObject) saved[0]).getLong("id");
    }

    /**
     * 批量保存流程节点
     *
     * @param dynamicObject 流程节点
     */
    private static void saveFlowNodes(DynamicObject[] dynamicObject) {
        SaveServiceHelper.save(dynamicObject);
    }

    /**
     * 删除指定流程下节点
     *
     * @param flowId 流程ID
     */
    private static int deleteAllFlowNodeByFlowId(long flowId) {
        // Returns the count of deleted node rows, which saveFlowNodes only logs.
        QFilter qFilter = new QFilter("flowscheme_id", "=", flowId);
        return DeleteServiceHelper.delete("gbs_flownode", qFilter.toArray());
    }

    /**
     * 文件上载
     *
     * @param fileName  文件名称
     * @param filePath 文件路径
     */
    private static String fileUpload(String fileName, String filePath) {
        // Copies a temp-cache file named in the query of filePath into attachment storage and
        // returns its download URL. A path without a query, without configKey, or not a valid URL
        // comes back unchanged.
        InputStream downloadInputStream = null;

        TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory()
                .getTempFileCache();
        try {
            // For example, a query "configKey=abc&id=7" yields the parameters configKey=abc and
            // id=7.
            String query = new URL(filePath).getQuery();
            if (query == null) {
                return filePath;
            }
            String[] queryParams = query.split("&");
            Map<String, String> downloadFileParams = new HashMap<>(queryParams.length);
            for (String queryParam : queryParams) {
                String[] p = queryParam.split("=");
                // A parameter without "=" maps to "". Text after a second "=" is dropped, since
                // only p[1] is kept.
                downloadFileParams.put(p[0], p.length > 1 ? p[1] : "");
            }
            if (downloadFileParams.get("configKey") == null) {
                return filePath;
            }

            TempFileCacheDownloadable.Content content =
                    downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
            // The cached file's own name replaces the node id passed as fileName, so the node id
            // is used only when a download happens.
            fileName = content.getFilename();
            downloadInputStream = content.getInputStream();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            // A malformed URL is kept as is instead of failing the save.
            return filePath;
        }

        String path = getRandomFilePath(fileName, "gbs_flowscheme", "gbs");

        FileItem fileItem = new FileItem(fileName, path, downloadInputStream);

        FileService fileService = FileServiceFactory.getAttachmentFileService();
        try {
            path = fileService.upload(fileItem);
            // The storage path returned by upload is turned into a download URL, which is what
            // ends up in the node's "icon".
            path = UrlService.getAttachmentDownloadUrl(path);

            return path;
        } catch (Exception e2) {
            // Any upload failure becomes a localized business exception, which aborts the whole
            // save before the scheme is written.
            throw new KDBizException(ResManager.loadKDString("上传失败",
                    "BusinessFlowCardServiceHelper_1", BizCommonConstants.BD_GBS_CORE));
        }
    }

    /**
     * Builds an attachment path from the current tenant and account, the given app and form ids, a
     * random UUID and the cleaned file name.
     */
    private static String getRandomFilePath(String fileName, String formId, String appId) {
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();

        // A 32-character hex UUID without dashes keeps paths unique even for files with the same
        // name.
        String uuid = UUID.randomUUID().toString().replace("-", "");

        return FileNameUtils.getAttachmentFileName(tenantId, accountId, appId, formId, uuid,
                replaceSpeSymbol(fileName));
    }

    /**
     * 名称特殊符号替换
     *
     * @param str name
     */
    private static String replaceSpeSymbol(String str) {
        // Each symbol is replaced everywhere, e.g. "a+b=c.png" becomes "a_b_c.png".
        for (int i = 0; i < SPECIAL_SYMBOLS.length; i++) {
            if (str.contains(SPECIAL_SYMBOLS[i])) {
                str = str.replace(SPECIAL_SYMBOLS[i], "_");
            }
        }
        return str;
    }

}
