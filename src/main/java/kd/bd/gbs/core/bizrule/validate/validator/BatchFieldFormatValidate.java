/*
 * Checks one text field named by a rule library against the library's regular expression, on every
 * data entity and, when the field sits in an entry or sub-entry, on every row. validate first
 * calls initData, which reads the field, level, expression and message from the library and finds
 * the property on the topmost entity type. Each value then passes through handleFieldPropFormat
 * and checkFieldFormat, and a failure adds a message that names the row. The level read in
 * initData replaces the validator's errorLevel and is used for every message.
 */
package kd.bd.gbs.core.bizrule.validate.validator;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 批量：通用字段格式校验
 */
public class BatchFieldFormatValidate extends AbstractBizRuleBaseValidator {

    private static final Log LOG = LogFactory.getLog(BatchFieldFormatValidate.class);
    private  static final String BD_GBS_CORE = "bd-gbs-core";

    private DynamicProperty property;
    private String fieldKey;
    private Pattern pattern;
    private String validatemsg;
    private boolean checknull;

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        // Adds the configured field key to the properties the validator asks for.
        fields.add(bizRuleLibrary.getString("field"));
        return fields;
    }

    @Override
    public void validate() {
        // Any exception, such as a bad expression, a missing level or no data entities, is logged
        // and thrown on, so the operation fails instead of passing unchecked.
        try {
            this.initData();
            // A format rule applies to text fields only; initData sets no pattern for others.
            if (!(this.property instanceof TextProp)) {
                return;
            }

            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                // The property's parent decides the walk. A sub-entry is reached through its
                // parent entry's collection, an entry is read row by row, and a header field is
                // checked once with both indexes -1.
                IDataEntityType entryentity = property.getParent();
                if(entryentity instanceof EntryType){
                    if(entryentity instanceof SubEntryType){
                        DynamicObjectCollection entryentityCol  = dataEntity.getDynamicObjectCollection(entryentity.getParent().getName());
                        for(int index =0; index< entryentityCol.size(); index++){
                            DynamicObject entryDy = entryentityCol.get(index);
                            DynamicObjectCollection subEntryentityCol = entryDy.getDynamicObjectCollection(entryentity.getName());
                            // subIndex restarts at 0 for each entry row, so sub-entry rows are
                            // numbered within their parent row.
                            int subIndex = 0;
                            for (DynamicObject subDy: subEntryentityCol) {
                                handleFieldPropFormat(subDy, extendedDataEntity,  index, subIndex);
                                subIndex++;
                            }
                        }
                    }else {
                        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(entryentity.getName());
                        for(int index =0; index< dynamicObjectCollection.size(); index++){
                            DynamicObject entryDy = dynamicObjectCollection.get(index);
                            handleFieldPropFormat(entryDy, extendedDataEntity,  index,-1);
                        }
                    }
                }else {
                    handleFieldPropFormat(dataEntity, extendedDataEntity, -1,-1);
                }
            }
        }catch (Exception e){
            LOG.error("BatchFieldFormatValidate.error", e);
            throw e;
        }
    }

    private void initData(){
        this.fieldKey = bizRuleLibrary.getString("field");
        String level = this.bizRuleLibrary.getString("level");
        // level must be an integer code. Empty or other text throws, and validate logs and throws
        // it on.
        this.errorLevel = ErrorLevel.valueOf(Integer.parseInt(level));
        String expression = this.bizRuleLibrary.getString("expression");
        this.validatemsg = this.bizRuleLibrary.getString("validatemsg");
        // Walks up from the first entity's type to the topmost type and looks the field up there.
        // The same property is then used for every entity.
        EntityType entityType = (EntityType) this.getDataEntities()[0].getDataEntity().getDataEntityType();
        EntityType mainEntityType = entityType;
        while (mainEntityType.getParent() != null){
            mainEntityType = (EntityType) mainEntityType.getParent();
        }
        this.property = (DynamicProperty)mainEntityType.findProperty(this.fieldKey);
        // For a non-text field, checknull and the default message are also left unset.
        if(! (this.property instanceof TextProp)){
            return;
        }
        this.checknull = this.bizRuleLibrary.getBoolean("checknull");
        // With no configured message, a default built from the field's display name is used.
        if(StringUtils.isEmpty(this.validatemsg)){
            this.validatemsg = String.format(ResManager.loadKDString("“%s”格式不符合要求，请修改。", "BatchFieldFormatValidate_1", BD_GBS_CORE),
                    mainEntityType.findProperty(fieldKey).getDisplayName());
        }
        // The expression is compiled on each validate call. An invalid expression throws
        // PatternSyntaxException.
        this.pattern = Pattern.compile(expression);
    }

    private void handleFieldPropFormat(DynamicObject subDy, ExtendedDataEntity extendedDataEntity,  int entryEntityIndex, int subEntryIndex){
        // Only multilingual or plain string values are checked as text. Any other value, including
        // null, leaves fieldValue null and is judged by checknull alone.
        Object value = property.getValue(subDy);
        String fieldValue = null;
        if(value instanceof ILocaleString ){
            fieldValue = value.toString();
        } else if(value instanceof String){
            fieldValue = (String)value;
        } else {
            LOG.info("BatchFieldFormatValidate.value={}", value);
        }
        boolean formatResult = this.checkFieldFormat(fieldValue);
        if(formatResult){
            return;
        }

        String errorMsg = this.validatemsg;
        // Row numbers in messages are 1-based: entry index 2 with sub-entry index 0 reads as row 3
        // and row 1.
        if(this.property.getParent() instanceof EntryType){
            EntryType entryType = (EntryType) this.property.getParent();
            if(entryType instanceof SubEntryType){
                String entryName = entryType.getParent().getDisplayName().toString();
                String subEntryName = entryType.getDisplayName().toString();
                errorMsg = String.format(ResManager.loadKDString("%1$s：“%2$s”第%3$s行，“%4$s”第%5$s行。",
                        "BatchFieldFormatValidate_0",BD_GBS_CORE),
                        validatemsg,  entryName, entryEntityIndex+1,subEntryName,subEntryIndex+1);
            } else {
                errorMsg = String.format(ResManager.loadKDString("“%1$s”第%2$s行：%3$s。", "BatchFieldFormatValidate_2", BD_GBS_CORE),
                        entryType.getDisplayName().toString(), entryEntityIndex+1, validatemsg);
            }
        }
        // The three-argument addMessage passes this.errorLevel unchanged.
        this.addMessage(extendedDataEntity, errorMsg, this.errorLevel);
    }

    /**
     * 校验字段格式
     */
    private boolean checkFieldFormat(String v){
        // matches requires the whole value to fit: expression \d+ accepts 123 and rejects 12a.
        if(StringUtils.isNotEmpty(v)){
            Matcher matcher = this.pattern.matcher(v);
            return matcher.matches();
        }
        // Null or empty values are reported when checknull is true and pass when it is false.
        return !this.checknull;
    }

}
