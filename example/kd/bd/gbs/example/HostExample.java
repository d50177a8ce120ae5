/*
 * Stands in for the host platform around the gbs module. main sets a request context, registers a
 * sample bill type, and stores rule libraries and rules. It then runs the save operation's
 * validators on a sample bill and prints each message. Next it saves a flow scheme from a
 * designer-style config, reads it back, sends it to a custom control, checks name clashes and a
 * menu lookup, and exports the scheme as a zipped SQL script. Finally it registers login and
 * licence services and runs the usage report task. The static helpers share state only through the
 * platform's caches and data store, and the tests reuse them as fixtures.
 */
package kd.bd.gbs.example;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import kd.bd.gbs.core.bizrule.service.BizRuleServiceHepler;
import kd.bd.gbs.core.bizrule.validate.action.CommonValidatorOperationAction;
import kd.bd.gbs.core.flow.business.BusinessFlowCardServiceHelper;
import kd.bd.gbs.core.kit.service.SoftwareUsageTask;
import kd.bd.gbs.core.flow.common.Enum.FlowCardMethodTypeEnum;
import kd.bd.gbs.core.flow.common.util.FlowCardFormUtil;
import kd.bd.gbs.core.flow.common.util.FlowSchemeExportUtil;
import kd.bd.gbs.core.flow.common.util.ZipTools;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormMetadataCache;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Plays the host platform's part: it configures what the platform would hold, calls the module as the
 * platform does, and prints what comes back.
 */
public class HostExample {
    /**
     * Entity name that every library, rule and entity row here points at, and the name the bill
     * type is registered under.
     */
    public static final String BILL = "gbs_demobill";
    /**
     * Service class named by a library whose validate type is 2. The tests show it reports a bill
     * whose datefield is before today, and passes a bill with no date or with today's midnight.
     */
    public static final String TIME_VALIDATOR = "kd.bd.gbs.core.bizrule.validate.test.TimeBizruleValidatorAbstract";

    public static void main(String[] args) throws Exception {
        // User 1 is the user that registerApps later grants view rights to.
        RequestContext.set(new RequestContext(1L, "tenant1", "account1"));
        // Registered before any library, rule or bill is made, because it also registers the
        // rule-library type those helpers create.
        EntityType billType = registerBillType();

        System.out.println("== Operation validation of " + BILL + " on save");
        // Kept in a variable because it is reused by the submit rule and by the reference check at
        // the end.
        DynamicObject library = library("0", "0", "textfield", null, null, false, null);
        // Rules get validateindex 1 to 13 in this order. The tests show validators are built in
        // that order, so the messages print in this order too.
        rule("save", library, 1);
        rule("save", library("1", "0", "amount", null, null, false, null), 2);
        rule("save", library("2", "0", "mulfield", null, null, false, null), 3);
        rule("save", library("3", "0", "location", null, null, false, null), 4);
        rule("save", library("4", "0", "material", null, null, false, null), 5);
        // entrytext and subtext make the checks reach into entry rows and into the sub-entry rows
        // under them.
        rule("save", library("5", "1", "entrytext", null, null, false, null), 6);
        rule("save", library("6", "1", "subtext", null, null, false, null), 7);
        // An expression turns the library into a format check with validatetype 1. The sample's
        // abc-1 fails [A-Z]{3}-\d because its letters are lower case.
        rule("save", library("7", "0", "textfield", "[A-Z]{3}-\\d", null, false, null), 8);
        // The custom message replaces the default format text for the failing entry row.
        rule("save", library("8", "0", "entrytext", "\\d{3}", "编码须为三位数字", false, null), 9);
        // checknull true applies the format to empty values as well, so the empty second sub-row
        // is reported. Without it, empty values are skipped, as the tests show.
        rule("save", library("9", "3", "subtext", "x\\d", null, true, null), 10);
        // Setting serviceclass gives validatetype 2, so the named class runs instead of a field
        // check, and field stays null.
        rule("save", library("10", "2", null, null, null, false, TIME_VALIDATOR), 11);
        // A submit rule is not picked up by the save run below.
        rule("submit", library, 12);
        // A rule with no library adds no validator.
        rule("save", null, 13);
        DynamicObject bill = sampleBill(billType);
        // Requiring zh_CN and en_US makes the multilingual field report its missing en_US value.
        ValidateContext context = new ValidateContext(Arrays.asList("zh_CN", "en_US"));
        for (AbstractValidator.Message message : runOperation(billType, "save", context, bill)) {
            System.out.println(message);
        }
        // Prints true here, since rules above refer to this library.
        System.out.println("library " + library.getString("number") + " referenced: "
                + BizRuleServiceHepler.isRefrenced("gbs_bizrulelibrary", library.getLong("id")));

        System.out.println("== Flow scheme: save, read back with permissions");
        registerApps();
        // The string the temp cache returns for the stored bytes becomes node n1's uploaded icon.
        String iconUrl = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .put("icon&1.png", "PNG".getBytes(StandardCharsets.UTF_8));
        // A null id saves a new scheme under gbs_app and returns its id. The export test gets two
        // distinct ids from two such calls.
        Long flowId = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", flowConfig("采购流程", iconUrl));
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(flowId, "gbs_flowscheme", "number");
        System.out.println("saved scheme " + flowId + " number " + scheme.getString("number"));
        JSONObject read = BusinessFlowCardServiceHelper.getFlowConfig(flowId);
        System.out.println("read back: " + read.getString("name"));
        // disabled and icon are printed only when the read-back properties carry them.
        for (Object node : read.getJSONArray("nodes")) {
            JSONObject props = ((JSONObject) node).getJSONObject("properties");
            System.out.println("  " + ((JSONObject) node).getString("id") + " " + props.getString("name")
                    + (props.containsKey("disabled") ? " disabled=" + props.get("disabled") : "")
                    + (props.containsKey("icon") ? " icon=" + props.get("icon") : ""));
        }
        CustomControl control = new CustomControl();
        // The lookup hands out the control only for key cusflow and returns null for any other
        // key.
        FlowCardFormUtil.setDataToCustomCtl(key -> "cusflow".equals(key) ? control : null, "g1",
                FlowCardMethodTypeEnum.INITGRAPH, read, null, true, null);
        System.out.println("sent to cusflow: method=" + ((JSONObject) control.getData()).getString("method"));
        // The graph goes under data.graphData. The check is asked once with this scheme's id and
        // once with none, to compare an edit with a new scheme.
        JSONObject request = new JSONObject().fluentPut("data", new JSONObject().fluentPut("graphData", read));
        System.out.println("name taken, for this scheme: " + FlowCardFormUtil.isExsitScheme(flowId, request)
                + ", for a new one: " + FlowCardFormUtil.isExsitScheme(null, request));
        // registerApps mapped gbs_menu1 to gbs_flowscheme, so that form id is printed.
        System.out.println("menu gbs_menu1 opens " + FlowCardFormUtil.getMenuInfo("gbs_app", "gbs_menu1").getFormId());

        System.out.println("== Export as SQL script, zipped");
        // The row ids of the scheme's node rows, found by flowscheme_id, tell expSql which nodes
        // to write.
        List<String> nodeRowIds = Arrays.stream(BusinessDataServiceHelper.load("gbs_flownode", "id",
                new QFilter("flowscheme_id", "=", flowId).toArray())).map(n -> n.getString("id")).collect(Collectors.toList());
        // expSql keys its result by the scheme id as a string, and each value holds the script
        // under sql.
        String sql = (String) FlowSchemeExportUtil.expSql(Collections.singletonList(flowId),
                Collections.singletonMap(flowId, nodeRowIds)).get(String.valueOf(flowId)).get("sql");
        System.out.println(sql);
        // With true the zip is named after the scheme number, so LCDH-1 gives LCDH-1.zip.
        File zip = new File(Files.createTempDirectory("gbs-export").toFile(),
                FlowSchemeExportUtil.getZipName(scheme.getString("number"), true));
        // deleteOnExit deletes in reverse order of registration, so the zip is removed first and
        // its then-empty directory after it.
        zip.getParentFile().deleteOnExit();
        zip.deleteOnExit();
        ZipTools.ZipParam param = new ZipTools.ZipParam();
        param.name = flowId + ".sql";
        // direct puts the entry under a sql folder, giving sql/<id>.sql.
        param.direct = "sql";
        param.stream = new ByteArrayInputStream(sql.getBytes(StandardCharsets.UTF_8));
        ZipTools.zipStreams(Collections.singletonList(param), zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(e -> System.out.println(zip.getName() + ": " + e.getName() + ", " + e.getSize() + " bytes"));
        }

        System.out.println("== Usage report task (its log follows; the account is hidden, so it stops before any request)");
        // Services are registered by name before the task runs. 12 and the two codes are what they
        // hand back.
        DispatchServiceHelper.register("ILoginUserService", new LoginUserService(12));
        DispatchServiceHelper.register("ILicenseService", new LicenseService(Arrays.asList("LIC-001", "LIC-002")));
        // The task gets the current context and an empty parameter map.
        new SoftwareUsageTask().execute(RequestContext.get(), new HashMap<>());
    }

    /** The platform's login service, as the host registers it. */
    public static class LoginUserService {
        private final int yesterdayUsers;

        public LoginUserService(int yesterdayUsers) {
            this.yesterdayUsers = yesterdayUsers;
        }

        public int getYdayOnlineUserNum() {
            return yesterdayUsers;
        }
    }

    /** The platform's licence service, as the host registers it. */
    public static class LicenseService {
        /**
         * Held as given, not copied, so later changes to the caller's list show through
         * getHuaWeiCodes.
         */
        private final List<String> codes;

        public LicenseService(List<String> codes) {
            this.codes = codes;
        }

        public List<String> getHuaWeiCodes() {
            return codes;
        }
    }

    /** The apps, menus, forms and grants of user 1 that the flow example uses. */
    public static void registerApps() {
        // gbs_menu1 opens the scheme list and gbs_menu2 the bizrule bill. Only gbs_flowscheme gets
        // a view grant for user 1.
        AppMetadataCache.register(new AppInfo("gbs_app", "gbs"), Arrays.asList(
                new AppMenuInfo("gbs_menu1", "gbs_flowscheme", "ListShowParameter", null),
                new AppMenuInfo("gbs_menu2", "gbs_bizrule", "BillShowParameter", null)));
        // gbs_report is the form that node n3 jumps to.
        FormMetadataCache.register("gbs_report", "gbs");
        PermissionServiceHelper.grant(1L, "gbs_app", "gbs_flowscheme", "view");
    }

    /** A designer's flow config: its nodes come as LinkedHashMaps, as a map-based JSON reader gives them. */
    public static JSONObject flowConfig(String name, String iconUrl) {
        // n1 and n2 jump to the two registered menus and n3 to a form, while n4 and n5 are a text
        // and a judge node. The edges list stays empty.
        List<Object> nodes = new ArrayList<>(Arrays.asList(
                node("n1", "node-item", "name", "采购申请", "tip", "提交申请", "jumpType", "app", "appId", "gbs_app",
                        "jumpId", "gbs_menu1", "iconType", "upload", "icon", iconUrl),
                node("n2", "node-item", "name", "采购订单", "jumpType", "app", "appId", "gbs_app", "jumpId", "gbs_menu2"),
                node("n3", "node-item", "name", "采购报表", "jumpType", "form", "jumpId", "gbs_report"),
                node("n4", "node-text", "name", "说明", "content", "先申请后下单"),
                node("n5", "node-judge", "name", "判断")));
        return new JSONObject().fluentPut("name", name).fluentPut("nodes", nodes).fluentPut("edges", new ArrayList<>());
    }

    /**
     * properties alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException. A
     * repeated key keeps its later value, and type goes both on the node and into its properties.
     */
    private static Map<String, Object> node(String id, String type, String... properties) {
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("type", type);
        for (int i = 0; i < properties.length; i += 2) {
            props.put(properties[i], properties[i + 1]);
        }
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("id", id);
        node.put("type", type);
        node.put("properties", props);
        return node;
    }

    /** A sample bill type: header fields, an entry and a sub-entry with a text field each. */
    public static EntityType registerBillType() {
        EntityType bill = new EntityType(BILL, "示例单据");
        bill.addProperty(new TextProp("textfield", "文本"))
                .addProperty(new MuliLangTextProp("mulfield", "多语言文本"))
                .addProperty(new DecimalProp("amount", "金额"))
                .addProperty(new BasedataProp("material", "物料"))
                .addProperty(new GeoPointProp("location", "位置"))
                .addProperty(new DynamicProperty("datefield", "日期"));
        // The entry hangs under the bill and the sub-entry under the entry, so sub-entry rows sit
        // inside each entry row.
        EntryType entry = new EntryType("entryentity", "明细", bill);
        entry.addProperty(new TextProp("entrytext", "明细编码"));
        new SubEntryType("subentryentity", "子明细", entry).addProperty(new TextProp("subtext", "子明细编码"));
        EntityMetadataCache.register(bill);
        EntityMetadataCache.register(new BasedataEntityType("gbs_bizrulelibrary", "规则库"));
        return bill;
    }

    /** A bill that breaks every rule above once. */
    public static DynamicObject sampleBill(EntityType billType) {
        DynamicObject bill = new DynamicObject(billType);
        bill.set("textfield", "abc-1");
        bill.set("mulfield", new LocaleString("示例"));
        // Zero is reported by the must-input check on amount, as the tests show.
        bill.set("amount", BigDecimal.ZERO);
        // Coordinates are set but no address, and the tests report this location as missing.
        bill.set("location_longitude", new BigDecimal("116.4"));
        bill.set("location_latitude", new BigDecimal("39.9"));
        // Exactly 24 hours ago, so it is before today at any hour, and the time rule reports it.
        bill.set("datefield", new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // Row 1 passes both entry checks, row 2 is empty, and row 3 fails the three-digit format.
        String[] entryTexts = {"123", "", "12a"};
        for (String text : entryTexts) {
            // The parent of entrytext is the entry type, so each row gets the entry's properties.
            DynamicObject row = new DynamicObject((EntityType) billType.findProperty("entrytext").getParent());
            row.set("entrytext", text);
            bill.getDynamicObjectCollection("entryentity").add(row);
        }
        DynamicObject firstRow = bill.getDynamicObjectCollection("entryentity").get(0);
        // Sub-rows go under entry row 1 only. x1 passes x\d, and the empty second one is reported.
        for (String text : new String[] {"x1", ""}) {
            DynamicObject subRow = new DynamicObject((EntityType) billType.findProperty("subtext").getParent());
            subRow.set("subtext", text);
            firstRow.getDynamicObjectCollection("subentryentity").add(subRow);
        }
        return bill;
    }

    /** Stores a rule-library row of the bill's entity. */
    public static DynamicObject library(String number, String level, String field, String expression,
            String validatemsg, boolean checknull, String serviceclass) {
        DynamicObject library = BusinessDataServiceHelper.newDynamicObject("gbs_bizrulelibrary");
        library.set("number", "LIB-" + number);
        library.set("name", "规则库" + number);
        library.set("entity", entityRow(BILL));
        library.set("level", level);
        // serviceclass wins over expression: both set gives 2, an expression alone gives 1, and
        // neither gives 0.
        library.set("validatetype", serviceclass != null ? "2" : expression != null ? "1" : "0");
        library.set("field", field);
        library.set("expression", expression);
        library.set("validatemsg", validatemsg);
        library.set("checknull", checknull);
        library.set("serviceclass", serviceclass);
        SaveServiceHelper.save(new DynamicObject[] {library});
        return library;
    }

    /** Stores an enabled rule of the bill's entity. */
    public static DynamicObject rule(String operation, DynamicObject library, int validateindex) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("gbs_bizrule");
        rule.set("number", "RULE-" + validateindex);
        rule.set("name", "规则" + validateindex);
        rule.set("entity", entityRow(BILL));
        rule.set("enable", "1");
        rule.set("applyoperation", operation);
        // library may be null, giving a rule that adds no validator.
        rule.set("bizrulelibrary", library);
        rule.set("validateindex", validateindex);
        SaveServiceHelper.save(new DynamicObject[] {rule});
        return rule;
    }

    /** The platform's row for an entity: its id and number are the entity's name. */
    public static DynamicObject entityRow(String entity) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        row.set("id", entity);
        row.set("number", entity);
        return row;
    }

    /** What the platform does on an operation: asks the action for validators and runs each on the bills. */
    public static List<AbstractValidator.Message> runOperation(EntityType billType, String operationKey,
            ValidateContext context, DynamicObject... bills) {
        CommonValidatorOperationAction action = new CommonValidatorOperationAction();
        action.setBillEntityType(billType);
        // key picks which rules apply, and type is set to the same value.
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("key", operationKey);
        operateMeta.put("type", operationKey);
        action.setOperateMeta(operateMeta);
        AddValidatorsEventArgs event = new AddValidatorsEventArgs();
        action.onAddValidators(event);
        // Each bill is wrapped once, and the same array goes to every validator.
        ExtendedDataEntity[] dataEntities = Arrays.stream(bills).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        List<AbstractValidator.Message> messages = new ArrayList<>();
        // For each validator the steps run in this fixed order. Messages are gathered validator by
        // validator, so they follow rule order.
        for (AbstractValidator validator : event.getValidators()) {
            validator.setDataEntities(dataEntities);
            validator.setValidateContext(context);
            validator.preparePropertys();
            validator.initialize();
            validator.validate();
            messages.addAll(validator.getMessages());
        }
        return messages;
    }
}
