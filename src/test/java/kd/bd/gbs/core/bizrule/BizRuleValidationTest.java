/*
 * Tests how stored rule libraries and rules become validators on an operation, and which messages
 * those validators give on HostExample's sample bill. Each test starts from an empty data store
 * with a fresh bill type and sample bill, and stores only the rules it needs. It then either lists
 * the validator classes built for an operation key, or runs save and compares messages as
 * level-and-text strings. Some tests clear the store part way through to swap rules while keeping
 * the same bill.
 */
package kd.bd.gbs.core.bizrule;

import static kd.bd.gbs.example.HostExample.TIME_VALIDATOR;
import static kd.bd.gbs.example.HostExample.library;
import static kd.bd.gbs.example.HostExample.rule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.gbs.core.bizrule.service.BizRuleServiceHepler;
import kd.bd.gbs.core.bizrule.validate.action.CommonValidatorOperationAction;
import kd.bd.gbs.example.HostExample;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DataStore;

class BizRuleValidationTest {
    /**
     * With no required languages, a multilingual field is checked only for being empty.
     */
    private static final ValidateContext NO_LANGS = new ValidateContext(Collections.emptyList());
    private EntityType billType;
    private DynamicObject bill;

    @BeforeEach
    void setUp() {
        // Clearing first keeps rules stored by earlier tests out of this one.
        DataStore.clear();
        billType = HostExample.registerBillType();
        bill = HostExample.sampleBill(billType);
    }

    private List<String> messages(ValidateContext context, DynamicObject... bills) {
        return HostExample.runOperation(billType, "save", context, bills).stream().map(Object::toString)
                .collect(Collectors.toList());
    }

    /**
     * Builds validators the way runOperation does, but sets only key, and returns their simple
     * class names in the order they were added.
     */
    private List<String> validatorClasses(String operationKey) {
        CommonValidatorOperationAction action = new CommonValidatorOperationAction();
        action.setBillEntityType(billType);
        Map<String, Object> operateMeta = new HashMap<>();
        operateMeta.put("key", operationKey);
        action.setOperateMeta(operateMeta);
        AddValidatorsEventArgs event = new AddValidatorsEventArgs();
        action.onAddValidators(event);
        return event.getValidators().stream().map(v -> v.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    void operationBuildsItsRulesInValidateIndexOrder() {
        // Stored out of index order: the amount must-input rule (index 1) still comes before the
        // entrytext format rule (index 2). The submit rule and the rule without a library drop out
        // for save.
        rule("save", library("1", "0", "entrytext", "\\d{3}", null, true, null), 2);
        rule("save", library("2", "0", "amount", null, null, false, null), 1);
        rule("submit", library("3", "0", null, null, null, false, TIME_VALIDATOR), 3);
        rule("save", null, 4);
        assertEquals(Arrays.asList("BatchFieldMustInputValidate", "BatchFieldFormatValidate"), validatorClasses("save"));
        // An empty operation key also picks up the submit rule, which adds the service-class
        // validator.
        assertEquals(Arrays.asList("BatchFieldMustInputValidate", "BatchFieldFormatValidate",
                "TimeBizruleValidatorAbstract"), validatorClasses(""));
    }

    @Test
    void ruleWhoseLibraryNamesAnotherEntityThrows() {
        DynamicObject library = library("1", "0", "amount", null, null, false, null);
        // The library's entity is changed after it is saved, and building validators for its rule
        // is expected to throw.
        library.set("entity", HostExample.entityRow("other_bill"));
        rule("save", library, 1);
        assertThrows(KDBizException.class, () -> validatorClasses("save"));
    }

    @Test
    void mustInputReportsHeaderEntryAndSubEntryRows() {
        rule("save", library("1", "0", "textfield", null, null, false, null), 1);
        rule("save", library("2", "0", "amount", null, null, false, null), 2);
        rule("save", library("3", "0", "entrytext", null, null, false, null), 3);
        rule("save", library("4", "0", "subtext", null, null, false, null), 4);
        // textfield abc-1 is filled, leaving three messages: amount zero, entry row 2, and sub-row
        // 2 under entry row 1.
        assertEquals(Arrays.asList("[Error] 请填写“金额”。", "[Error] 请填写“明细”第2行：“明细编码”。",
                "[Error] 请填写“子明细编码”：“明细”第1行，“子明细”第2行。"), messages(NO_LANGS, bill));
    }

    @Test
    void mustInputMultilingualFieldAgainstRequiredLanguages() {
        rule("save", library("1", "0", "mulfield", null, null, false, null), 1);
        ValidateContext langs = new ValidateContext(Arrays.asList("zh_CN", "en_US"));
        // The sample's one-value LocaleString lacks en_US. Once both values are set nothing is
        // reported, and an empty LocaleString gives the plain message with or without required
        // languages.
        assertEquals(Collections.singletonList("[Error] 请填写“多语言文本”的“en_US”值。"), messages(langs, bill));
        bill.set("mulfield", new LocaleString().setItem("zh_CN", "示例").setItem("en_US", "Sample"));
        assertTrue(messages(langs, bill).isEmpty());
        bill.set("mulfield", new LocaleString());
        assertEquals(Collections.singletonList("[Error] 请填写“多语言文本”。"), messages(langs, bill));
        assertEquals(Collections.singletonList("[Error] 请填写“多语言文本”。"), messages(NO_LANGS, bill));
    }

    @Test
    void mustInputGeoPointAndBasedata() {
        rule("save", library("1", "0", "location", null, null, false, null), 1);
        rule("save", library("2", "0", "material", null, null, false, null), 2);
        assertEquals(Arrays.asList("[Error] 请填写“位置”。", "[Error] 请填写“物料”。"), messages(NO_LANGS, bill));
        // A zero longitude with an address is still reported. A material row with id 7 clears the
        // basedata message.
        bill.set("location_longitude", BigDecimal.ZERO);
        bill.set("location_address", "北京");
        DynamicObject material = HostExample.entityRow("material");
        material.set("id", 7L);
        bill.set("material", material);
        assertEquals(Collections.singletonList("[Error] 请填写“位置”。"), messages(NO_LANGS, bill));
        // The store is cleared so only the entry geo rule runs, and the field is added to the
        // entry type after the bill was built.
        DataStore.clear();
        rule("save", library("3", "0", "entrylocation", null, null, false, null), 3);
        ((EntryType) billType.findProperty("entrytext").getParent()).addProperty(new GeoPointProp("entrylocation", "明细位置"));
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            row.set("entrylocation_longitude", BigDecimal.ONE);
            row.set("entrylocation_latitude", BigDecimal.ONE);
            // Each row's address copies its entrytext, so row 2 gets an empty address and is the
            // only row reported, although every row has coordinates 1,1.
            row.set("entrylocation_address", row.getString("entrytext"));
        }
        assertEquals(Collections.singletonList("[Error] 请填写“明细”第2行：“明细位置”。"), messages(NO_LANGS, bill));
    }

    @Test
    void formatRuleOnHeaderEntryAndSubEntry() {
        rule("save", library("1", "0", "textfield", "[A-Z]{3}-\\d", null, false, null), 1);
        rule("save", library("2", "0", "entrytext", "\\d{3}", "须为三位数字", false, null), 2);
        rule("save", library("3", "0", "subtext", "x\\d", null, true, null), 3);
        // Amount zero is expected to give no message against \d+, even with checknull.
        rule("save", library("4", "0", "amount", "\\d+", null, true, null), 4);
        // Row 2 is empty and checknull is false, so only row 3 fails, and the custom text replaces
        // the default one.
        assertEquals(Arrays.asList("[Error] “文本”格式不符合要求，请修改。", "[Error] “明细”第3行：须为三位数字。",
                "[Error] “子明细编码”格式不符合要求，请修改。：“明细”第1行，“子明细”第2行。"), messages(NO_LANGS, bill));
        bill.set("textfield", "ABC-1");
        DataStore.clear();
        // The same library with checknull true now reports empty row 2 as well.
        rule("save", library("2", "0", "entrytext", "\\d{3}", "须为三位数字", true, null), 2);
        assertEquals(Arrays.asList("[Error] “明细”第2行：须为三位数字。", "[Error] “明细”第3行：须为三位数字。"),
                messages(NO_LANGS, bill));
    }

    @Test
    void brokenRuleLibraryFailsTheOperation() {
        // An empty level makes the run throw NumberFormatException, and an unclosed character
        // class makes it throw PatternSyntaxException, instead of giving messages.
        rule("save", library("1", "", "amount", null, null, false, null), 1);
        assertThrows(NumberFormatException.class, () -> messages(NO_LANGS, bill));
        DataStore.clear();
        rule("save", library("2", "0", "textfield", "[A-Z", null, false, null), 1);
        assertThrows(PatternSyntaxException.class, () -> messages(NO_LANGS, bill));
    }

    @Test
    void businessRuleChecksEveryBillAndAcceptsToday() {
        rule("save", library("1", "2", null, null, null, false, TIME_VALIDATOR), 1);
        DynamicObject noDate = HostExample.sampleBill(billType);
        noDate.set("datefield", null);
        DynamicObject today = HostExample.sampleBill(billType);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        today.set("datefield", midnight.getTime());
        // Of the three bills only the sample dated yesterday is reported: the bill with no date
        // passes, and so does today's midnight.
        List<AbstractValidator.Message> found = HostExample.runOperation(billType, "save", NO_LANGS, noDate, today, bill);
        assertEquals(1, found.size());
        // The message's data entity wraps the very bill object that was passed in.
        assertSame(bill, found.get(0).dataEntity.getDataEntity());
    }

    @Test
    void libraryLevelDecidesTheMessageLevel() {
        DynamicObject library = library("1", "0", null, null, null, false, TIME_VALIDATOR);
        rule("save", library, 1);
        assertEquals(Collections.singletonList("[Error] 日期早于当前日期, 请修正。"), messages(NO_LANGS, bill));
        // A level changed after saving takes effect on the next run: 0 gives Error and 3 gives
        // Warning.
        library.set("level", "3");
        assertEquals(Collections.singletonList("[Warning] 日期早于当前日期, 请修正。"), messages(NO_LANGS, bill));
        // Two days ahead is not before today, so there is no message.
        bill.set("datefield", new Date(System.currentTimeMillis() + 48L * 3600 * 1000));
        assertTrue(messages(NO_LANGS, bill).isEmpty());
    }

    @Test
    void libraryIsReferencedWhileARuleRefersToIt() {
        DynamicObject library = library("1", "0", "amount", null, null, false, null);
        // A library counts as referenced only while a rule points at it. Id 0 and a cleared
        // bizrulelibrary both give false.
        assertFalse(BizRuleServiceHepler.isRefrenced("gbs_bizrulelibrary", library.getLong("id")));
        DynamicObject rule = rule("save", library, 1);
        assertTrue(BizRuleServiceHepler.isRefrenced("gbs_bizrulelibrary", library.getLong("id")));
        assertFalse(BizRuleServiceHepler.isRefrenced("gbs_bizrulelibrary", 0L));
        rule.set("bizrulelibrary", null);
        assertFalse(BizRuleServiceHepler.isRefrenced("gbs_bizrulelibrary", library.getLong("id")));
    }
}
