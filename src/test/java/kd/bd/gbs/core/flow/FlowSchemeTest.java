/*
 * Tests saving, reading and permission-marking of flow schemes through
 * BusinessFlowCardServiceHelper, along with the form helpers in FlowCardFormUtil. Every test
 * starts from an emptied DataStore, a request context for user 1 in tenant t1 and account a1, and
 * the example host apps, so rows from one test never reach another. A saved scheme is checked in
 * two places: the gbs_flowscheme row, whose config_tag holds the JSON config, and the gbs_flownode
 * rows keyed by node id. The assertions read these through nodeTips and props.
 */
package kd.bd.gbs.core.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.gbs.core.flow.business.BusinessFlowCardServiceHelper;
import kd.bd.gbs.core.flow.common.Enum.FlowCardMethodTypeEnum;
import kd.bd.gbs.core.flow.common.util.FlowCardFormUtil;
import kd.bd.gbs.example.HostExample;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class FlowSchemeTest {

    @BeforeEach
    void setUp() {
        // Clearing comes first because nodeTips and the load by nodeid would otherwise also see
        // nodes saved by earlier tests.
        DataStore.clear();
        // User 1 is the creator the save test expects, and with no grants it is the user whose
        // nodes read back as disabled. The tenant and account form the t1/a1 prefix of the stored
        // icon path.
        RequestContext.set(new RequestContext(1L, "t1", "a1"));
        HostExample.registerApps();
    }

    /**
     * Maps each node row of one scheme from its nodeid to "name|tip", such as "采购申请|提交申请".
     * Collectors.toMap throws on a duplicate nodeid, so a save that left two rows for one node
     * would fail here.
     */
    private static Map<String, String> nodeTips(long flowId) {
        return Arrays.stream(BusinessDataServiceHelper.load("gbs_flownode", "",
                new QFilter("flowscheme.id", "=", flowId).toArray()))
                .collect(Collectors.toMap(n -> n.getString("nodeid"), n -> n.getString("name") + "|" + n.getString("tip")));
    }

    /**
     * Returns the live properties map of the node at that position in the nodes array, so a put on
     * it changes the config itself; the permission test edits nodes this way.
     */
    private static Map<String, Object> props(JSONObject config, int node) {
        return config.getJSONArray("nodes").getJSONObject(node).getJSONObject("properties");
    }

    @Test
    void saveStoresSchemeNodesAndUploadedIconThenReplacesThem() throws Exception {
        // The file name holds & and =, which must survive the URL query and the storage path. The
        // returned URL points into the temp cache, and save copies the bytes out of it into
        // attachment storage.
        String iconUrl = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .put("a&b=c.png", "PNG".getBytes(StandardCharsets.UTF_8));
        // A null id asks for a new scheme, and every later lookup uses the id it returns.
        long flowId = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", HostExample.flowConfig("流程", iconUrl));
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(flowId, "gbs_flowscheme", "");
        // With no code rule set, the number is "LCDH-" followed by the new id.
        assertEquals("LCDH-" + flowId, scheme.getString("number"));
        assertEquals(1L, scheme.getLong("creator"));
        assertEquals("gbs_app", scheme.getString("bizapp"));
        assertEquals("流程", scheme.getString("name"));
        JSONObject stored = JSONObject.parseObject(scheme.getString("config_tag"));
        String icon = (String) props(stored, 0).get("icon");
        // The icon URL carries the URL-encoded storage path after "path="; the +5 skips that
        // marker. The expected ending shows that & and = in "a&b=c.png" became underscores.
        String path = URLDecoder.decode(icon.substring(icon.indexOf("path=") + 5), "UTF-8");
        assertTrue(path.startsWith("t1/a1/gbs/gbs_flowscheme/") && path.endsWith("/a_b_c.png"), path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            // Copies the attachment byte by byte to prove its content, "PNG", was taken from the
            // temp cache.
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
        }
        assertEquals("PNG", bytes.toString("UTF-8"));
        Map<String, String> nodes = nodeTips(flowId);
        assertEquals("采购申请|提交申请", nodes.get("n1"));
        assertEquals("说明|先申请后下单", nodes.get("n4"));
        assertEquals(4, nodes.size());

        // Resaves the same config under a new name with no icon and with its first node removed.
        JSONObject changed = HostExample.flowConfig("流程二", null);
        changed.getJSONArray("nodes").remove(0);
        // Passing the existing id updates that scheme and returns the same id.
        assertEquals(flowId, BusinessFlowCardServiceHelper.saveFlowConfig(flowId, "gbs_app", changed));
        assertEquals("流程二", BusinessDataServiceHelper.loadSingle(flowId, "gbs_flowscheme", "").getString("name"));
        assertEquals("LCDH-" + flowId, scheme.getString("number"));
        // Node n1, dropped from the config, is deleted from storage rather than left behind.
        assertEquals(3, nodeTips(flowId).size());
        assertFalse(nodeTips(flowId).containsKey("n1"));
    }

    @Test
    void newSchemeTakesTheCodeRuleNumber() {
        // This rule makes new numbers start with "FS-" instead of "LCDH-". The finally resets it
        // to null so that other tests get the default numbering.
        CodeRuleServiceHelper.setRule("gbs_flowscheme", "FS-");
        try {
            long flowId = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", HostExample.flowConfig("流程", null));
            assertTrue(BusinessDataServiceHelper.loadSingle(flowId, "gbs_flowscheme", "").getString("number").startsWith("FS-"));
        } finally {
            CodeRuleServiceHelper.setRule("gbs_flowscheme", null);
        }
    }

    @Test
    void readGivesStoredNamesInTheOrderAsked() {
        long first = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", HostExample.flowConfig("一", null));
        long second = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", HostExample.flowConfig("二", null));
        // The names are set on loaded rows without a save, yet the read below returns them, so the
        // read takes names from the stored rows rather than from config_tag.
        DynamicObject node = BusinessDataServiceHelper.load("gbs_flownode", "", new QFilter("nodeid", "=", "n1")
                .and("flowscheme_id", "=", second).toArray())[0];
        node.set("name", new LocaleString("申请单"));
        BusinessDataServiceHelper.loadSingle(second, "gbs_flowscheme", "").set("name", new LocaleString("第二"));
        // Asks for second, then a missing id 999, then first. The result has two entries in the
        // order asked, and 999 is skipped.
        JSONArray read = BusinessFlowCardServiceHelper.getFlowConfigArray(Arrays.asList(second, 999L, first));
        assertEquals(2, read.size());
        assertEquals("第二", read.getJSONObject(0).getString("name"));
        assertEquals("申请单", props(read.getJSONObject(0), 0).get("name"));
        assertEquals("一", read.getJSONObject(1).getString("name"));
        // The fourth node's content carries the tip that nodeTips showed for n4.
        assertEquals("先申请后下单", props(BusinessFlowCardServiceHelper.getFlowConfig(first), 3).get("content"));
        // For a missing id, the single read gives an empty object, while an array read of only
        // missing ids gives null rather than an empty array.
        assertTrue(BusinessFlowCardServiceHelper.getFlowConfig(999L).isEmpty());
        assertNull(BusinessFlowCardServiceHelper.getFlowConfigArray(Collections.singletonList(999L)));
    }

    @Test
    void nodesAreDisabledByTheUsersPermissions() {
        JSONObject config = HostExample.flowConfig("流程", null);
        List<Object> nodes = config.getJSONArray("nodes");
        // Appends copies of the first three example nodes, giving extra positions to set up as a
        // link, a target in other_app and a form with no app.
        nodes.addAll(HostExample.flowConfig("x", null).getJSONArray("nodes").subList(0, 3));
        Map<String, Object> link = props(config, 5);
        link.put("jumpType", "link");
        props(config, 6).put("appId", "other_app");
        props(config, 7).put("jumpId", "form_of_no_app");
        props(config, 0).remove("jumpType");
        long flowId = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", config);
        JSONObject read = BusinessFlowCardServiceHelper.getFlowConfig(flowId);
        // A node with no jumpType gets no disabled key at all.
        assertFalse(props(read, 0).containsKey("disabled"));
        // For user 1 with no grants: node 1 is disabled, node 2 and the link node 5 are enabled,
        // and the nodes aimed at other_app and at form_of_no_app are disabled.
        assertEquals(Arrays.asList(true, false, false, true, true), Arrays.asList(props(read, 1).get("disabled"),
                props(read, 2).get("disabled"), props(read, 5).get("disabled"), props(read, 6).get("disabled"),
                props(read, 7).get("disabled")));

        // After user 2 is granted "new" on gbs_bizrule in gbs_app and becomes the current user,
        // node 1 is enabled. This shows the flag follows the current user's permission on the
        // node's target.
        PermissionServiceHelper.grant(2L, "gbs_app", "gbs_bizrule", "new");
        RequestContext.set(new RequestContext(2L, "t1", "a1"));
        read = BusinessFlowCardServiceHelper.getFlowConfig(flowId);
        assertEquals(false, props(read, 1).get("disabled"));
    }

    @Test
    void formUtilSendsDataFindsNamesAndMenus() {
        CustomControl control = new CustomControl();
        JSONObject mainData = new JSONObject();
        // The lookup returns the control only for "cusflow", so that is the key setDataToCustomCtl
        // asks for. false becomes success and "出错" becomes errorMessage.
        FlowCardFormUtil.setDataToCustomCtl(key -> "cusflow".equals(key) ? control : null, "g1",
                FlowCardMethodTypeEnum.SAVEGRAPH, mainData, new JSONObject().fluentPut("flowId", "7"), false, "出错");
        // The payload names the method saveGraph, puts globalId under data, copies flowId "7" to
        // the top level and carries a key v.
        JSONObject sent = (JSONObject) control.getData();
        assertEquals(false, sent.get("success"));
        assertEquals("saveGraph", sent.get("method"));
        assertEquals("g1", sent.getJSONObject("data").get("globalId"));
        assertEquals("出错", sent.get("errorMessage"));
        assertEquals("7", sent.get("flowId"));
        assertTrue(sent.containsKey("v"));

        long flowId = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", HostExample.flowConfig("流程", null));
        JSONObject args = new JSONObject().fluentPut("data",
                new JSONObject().fluentPut("graphData", new JSONObject().fluentPut("name", "流程")));
        // With a null id the name 流程 counts as taken by the saved scheme. With that scheme's own
        // id it does not, so a scheme being edited never clashes with itself.
        assertTrue(FlowCardFormUtil.isExsitScheme(null, args));
        assertFalse(FlowCardFormUtil.isExsitScheme(flowId, args));

        // Menu gbs_menu2 in app gbs leads to form gbs_bizrule.
        assertEquals("gbs_bizrule", FlowCardFormUtil.getMenuInfo("gbs", "gbs_menu2").getFormId());
        AppMetadataCache.register(new AppInfo("empty_app", "empty"), Collections.emptyList());
        // Each of an unknown app, an app registered with no menus, and a missing menu raises
        // KDBizException.
        assertThrows(KDBizException.class, () -> FlowCardFormUtil.getMenuInfo("no_app", "gbs_menu1"));
        assertThrows(KDBizException.class, () -> FlowCardFormUtil.getMenuInfo("empty_app", "gbs_menu1"));
        assertThrows(KDBizException.class, () -> FlowCardFormUtil.getMenuInfo("gbs_app", "no_menu"));

        // "base" maps to BaseFormModel, "link" has no model type, and the other jump types come
        // back in this fixed order.
        assertEquals("BaseFormModel", FlowCardFormUtil.getJumpModelType("base"));
        assertNull(FlowCardFormUtil.getJumpModelType("link"));
        assertEquals(Arrays.asList("DynamicFormModel", "WidgetFormModel", "BalanceModel"), FlowCardFormUtil.getOthereJumpType());
    }
}
