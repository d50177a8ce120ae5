/*
 * Checks that one configured field has a value on every data entity being validated, whether the
 * field sits on the header, on entry rows or on sub-entry rows. validate first calls initData,
 * which reads the field key and error level from bizRuleLibrary and stores the field's property,
 * display name and value comparator in instance fields that the later methods read. validate then
 * walks the rows that hold the field and passes each one to handleFieldProp, which sends geo-point
 * and multi-language fields to their own checks. Each failing check builds its text through
 * buildErrMessage and adds it as a message at the rule's error level. For header and entry fields,
 * buildErrMessage also registers a field prompt.
 */
package kd.bd.gbs.core.bizrule.validate.validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.FieldPos;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.ValidPromtType;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 字段必填校验
 */
public class BatchFieldMustInputValidate extends AbstractBizRuleBaseValidator {
	private static final Log LOG = LogFactory.getLog(BatchFieldMustInputValidate.class);
	/**
	 * Resource group passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BD_GBS_CORE = "bd-gbs-core";
	/**
	 * Field being checked, set by initData; handleFieldProp replaces it with the compare property
	 * when it is a base-data field, and the replacement stays in place for later rows and for the
	 * message builders.
	 */
	private DynamicProperty property;
	private String fieldKey;
	private String fieldName;
	/**
	 * Set by initData only when the property implements IValidatorHanlder; while it is null, the
	 * general rule adds no message for a field that disallows null.
	 */
	private IValueComparator valueComparator;

	@Override
	public Set<String> preparePropertys() {
		// 执行校验前，需要先取到本次校验用到的所有字段
		Set<String> fields = super.preparePropertys();
		// The configured field key is added so that the field's value is present on the data
		// entities that validate reads.
		fields.add(bizRuleLibrary.getString("field"));
		return fields;
	}

	/**
	 *
	 * @Method: validate
	 * @Description :手动校验逻辑
	 * @Return: : void
	 */
	public void validate() {
		// Any exception is logged and thrown on, so the operation fails instead of passing with rows
		// left unchecked.
		try {
			// initData must run first, because the loop below and every helper read property,
			// fieldKey, fieldName and valueComparator from it.
			this.initData();
			// 校验的数据
			for (ExtendedDataEntity extendedDataEntity : dataEntities) {
				DynamicObject dataEntity = extendedDataEntity.getDataEntity();
				IDataEntityType entryentity = this.property.getParent();
				// 校验的数据类型
				if (entryentity instanceof EntryType) {
					if (entryentity instanceof SubEntryType) {
						// For a sub-entry field, the outer collection is the sub-entry's parent
						// entry, read by that entry's name; each of its rows holds its own
						// sub-entry collection.
						DynamicObjectCollection entryentityCol =
								dataEntity.getDynamicObjectCollection(entryentity.getParent().getName());
						// 循环校验分录
						for (int index = 0; index < entryentityCol.size(); index++) {
							DynamicObject entryDy = entryentityCol.get(index);
							DynamicObjectCollection subEntryentityCol =
									entryDy.getDynamicObjectCollection(entryentity.getName());
							// 循环校验子分录
							int subIndex = 0;
							for (DynamicObject subDy : subEntryentityCol) {
								this.handleFieldProp(subDy, extendedDataEntity, index, subIndex);
								// subIndex restarts at 0 for each entry row. For example, the
								// second sub-row under the first entry row passes indices 0 and 1,
								// which the message shows as rows 1 and 2.
								++subIndex;
							}
						}
					} else {
						DynamicObjectCollection dynamicObjectCollection =
								dataEntity.getDynamicObjectCollection(entryentity.getName());
						// 循环校验分录
						for (int index = 0; index < dynamicObjectCollection.size(); index++) {
							DynamicObject entryDy = dynamicObjectCollection.get(index);
							// -1 marks that there is no sub-entry row; the message builders format
							// only the indices their branch uses.
							this.handleFieldProp(entryDy, extendedDataEntity, index, -1);
						}
					}
				} else {
					// A header field has no row, so both indices are -1.
					this.handleFieldProp(dataEntity, extendedDataEntity, -1, -1);
				}
			}
		} catch (Exception e) {
			LOG.error("BatchFieldMustInputValidate.error", e);
			throw e;
		}
	}

	// 初始化校验必要参数
	private void initData() {
		this.fieldKey = this.bizRuleLibrary.getString("field");
		String level = this.bizRuleLibrary.getString("level");
		// level holds an integer code. A non-numeric value throws here, which validate logs and
		// throws on.
		this.errorLevel = ErrorLevel.valueOf(Integer.parseInt(level));
		// 获取本次上下文中的数据单，用来获取校验的字段属性
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// The type is read from the first data entity only and serves every entity; an empty array
		// fails here, and validate logs and rethrows that.
		EntityType entityType = (EntityType) dataEntities[0].getDataEntity().getDataEntityType();
		// 主实体
		EntityType mainEntityType = entityType;
		// 获取字段所在的实体结构
		while (mainEntityType.getParent() != null) {
			// Climbs until the parent is null, so the field is looked up from the topmost entity
			// type.
			mainEntityType = (EntityType) mainEntityType.getParent();
		}
		// 校验的字段属性
		this.property = (DynamicProperty) mainEntityType.findProperty(fieldKey);
		// The display name text goes into every message.
		this.fieldName = this.property.getDisplayName().toString();
		// 获取字段的值比较器
		if (this.property instanceof IValidatorHanlder) {
			this.valueComparator = ((IValidatorHanlder) property).getValueComparator();
		}
	}

	private void handleFieldProp(DynamicObject dataEntity, ExtendedDataEntity extendedDataEntity, int entryEntityIndex,
			int subEntryIndex) {
		if (property instanceof BasedataProp) {
			// The replacement is written to the field, so it also applies to every later row.
			property = ((BasedataProp) property).getCompareProp();
		}
		// 获取校验字段的值
		Object value = property.getValue(dataEntity);
		// 是否可以为空
		boolean enableNull = property.isEnableNull();
		// 经纬度单独处理
		if (property instanceof GeoPointProp) {
			// Geo-point fields pass the property's own null flag, and each of their three parts is
			// checked with that part's comparator.
			geoPointValidator(this.property.isEnableNull(), dataEntity, extendedDataEntity, entryEntityIndex,
					subEntryIndex);
		} else {
			if (property instanceof MuliLangTextProp) {
				// 多语言文本字段有单独的处理
				this.handleMuliLangTextProp(extendedDataEntity, valueComparator, enableNull, value, entryEntityIndex,
						subEntryIndex);
			} else {
				// A message is added when the field disallows null, a comparator exists and
				// compareValue returns true, or when the field allows null and the value is null.
				// For example, enableNull false with no comparator adds nothing.
				if (!(enableNull || valueComparator == null || !valueComparator.compareValue(value))
						|| enableNull && value == null) {
					String content = buildErrMessage(entryEntityIndex, subEntryIndex);
					addMessage(extendedDataEntity, content, getErrorLevl());
				}
			}
		}
	}

	private void handleMuliLangTextProp(ExtendedDataEntity extDataEntity, IValueComparator valueComparator,
			boolean enableNull, Object value, int entryEntityIndex, int subEntryIndex) {
		// The languages that must be filled come from the validation context.
		List<String> mustInputLang = this.validateContext.getMustInputLang();
		List<String> mustInputLan = new ArrayList<>(5);
		// A null or empty language list falls back to the same rule that ordinary fields use.
		if (!CollectionUtils.isNotEmpty(mustInputLang)) {
			if (!(enableNull || valueComparator == null || !valueComparator.compareValue(value))
					|| enableNull && value == null) {
				addMessage(extDataEntity, buildErrMessage(entryEntityIndex, subEntryIndex), getErrorLevl());
			}
		} else {
			Iterator<String> langIterator = mustInputLang.iterator();
			while (langIterator.hasNext()) {
				String lan = langIterator.next();
				// A blank value adds the plain message once, whatever the number of required
				// languages.
				if (StringUtils.isBlank(value)) {
					addMessage(extDataEntity, buildErrMessage(entryEntityIndex, subEntryIndex),
							this.getErrorLevl());
					break;
				} else if (value != null) {
					// At this point the value is neither blank nor null, so it is read as a locale
					// string for one language.
					String valuelan = ((ILocaleString) value).get(lan);
					// Each missing language is listed once, and all of them go into a single
					// message after the loop.
					if (StringUtils.isBlank(valuelan) && !mustInputLan.contains(lan)) {
						mustInputLan.add(lan);
					}
				}
			}
			if (!mustInputLan.isEmpty()) {
				addMessage(extDataEntity, buildErrMessage(entryEntityIndex, subEntryIndex, mustInputLan),
						this.getErrorLevl());
			}
		}
	}

	/**
	 * Longitude, latitude and address are checked one after another with the same rule, so a row
	 * where all three fail gets three messages with the same text.
	 */
	private void geoPointValidator(boolean enableNull, DynamicObject dataEntity, ExtendedDataEntity extDataEntity,
			int entryEntityIndex, int subEntryIndex) {
		GeoPointProp geoPointProp = (GeoPointProp) property;
		DecimalProp longitudeProp = geoPointProp.getLongitudeProp();
		Object longitudeValue = longitudeProp.getValue(dataEntity);
		// Unlike the general rule, this condition does not check for a missing comparator.
		if (!(enableNull || !longitudeProp.getValueComparator().compareValue(longitudeValue))
				|| enableNull && longitudeValue == null) {
			String content = buildErrMessage(entryEntityIndex, subEntryIndex);
			addMessage(extDataEntity, content, this.getErrorLevl());
		}
		DecimalProp latitudeProp = geoPointProp.getLatitudeProp();
		Object latitudeValue = latitudeProp.getValue(dataEntity);
		if (!(enableNull || !latitudeProp.getValueComparator().compareValue(latitudeValue))
				|| enableNull && latitudeValue == null) {
			String content = buildErrMessage(entryEntityIndex, subEntryIndex);
			addMessage(extDataEntity, content, this.getErrorLevl());
		}
		TextProp addressProp = geoPointProp.getAddressProp();
		Object addressValue = addressProp.getValue(dataEntity);
		// This is the same rule as for longitude and latitude.
		if (!(enableNull || !addressProp.getValueComparator().compareValue(addressValue))
				|| enableNull && addressValue == null) {
			String content = buildErrMessage(entryEntityIndex, subEntryIndex);
			addMessage(extDataEntity, content, this.getErrorLevl());
		}
	}

	protected String buildErrMessage(int entryEntityIndex, int subEntryIndex) {
		String errorMsg;
		// The message shape follows where the field sits: in a sub-entry, in an entry, or on the
		// header.
		if (this.property.getParent() instanceof EntryType) {
			EntryType entryType = (EntryType) this.property.getParent();
			if (entryType instanceof SubEntryType) {
				String entryName = entryType.getParent().getDisplayName().toString();
				String subEntryName = entryType.getDisplayName().toString();
				// Row numbers are shown one-based. This branch registers no field prompt.
				errorMsg = String.format(
						// 请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行。
						ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行。",
								"BatchFieldMustInputValidate_0", BD_GBS_CORE),
						this.fieldName, entryName, (entryEntityIndex + 1), subEntryName, (subEntryIndex + 1));
			} else {
				errorMsg = String.format(
						// 请填写“%1$s”第%2$s行：“%3$s”。
						ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”。", "BatchFieldMustInputValidate_1",
								BD_GBS_CORE),
						entryType.getDisplayName().toString(), entryEntityIndex + 1, fieldName);
				String fieldTips = String.format(
						// 请填写“%s”。
						ResManager.loadKDString("请填写“%s”。", "BatchFieldMustInputValidate_3", BD_GBS_CORE),
						this.fieldName);
				// The prompt keeps the zero-based row index and the field key, while the full
				// message shows the one-based row.
				FieldPos fieldPos = new FieldPos(entryType.getName(), entryEntityIndex, fieldKey, fieldTips,
						ValidPromtType.NOT_NULL.getType(), this.getValidatorId());
				fieldPos.setFullMsg(errorMsg);
				this.addPromptInfo(fieldPos);

			}
		} else {
			String fieldTips = String.format(
					// 请填写“%s”。
					ResManager.loadKDString("请填写“%s”。", "BatchFieldMustInputValidate_3", BD_GBS_CORE),
					fieldName);
			// For a header field the short tip is both the returned message and the prompt text.
			errorMsg = fieldTips;
			this.addPromptInfo(
					new FieldPos(fieldKey, fieldTips, ValidPromtType.NOT_NULL.getType(), this.getValidatorId()));
		}
		return errorMsg;
	}

	private String buildErrMessage(int entryEntityIndex, int subEntryIndex, List<String> langBillParams) {
		// Turns the list of missing languages into the text shown in each message below.
		String promptLang = ValidateContext.switchLang(langBillParams);
		String errorMsg;
		if (this.property.getParent() instanceof EntryType) {
			EntryType entryType = (EntryType) this.property.getParent();
			if (entryType instanceof SubEntryType) {
				String entryName = entryType.getParent().getDisplayName().toString();
				String subEntryName = entryType.getDisplayName().toString();
				errorMsg =
						String.format(
								// 请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行的“%6$s”值。
								ResManager.loadKDString("请填写“%1$s”：“%2$s”第%3$s行，“%4$s”第%5$s行的“%6$s”值。",
										"BatchFieldMustInputValidate_5", BD_GBS_CORE),
								this.fieldName, entryName, entryEntityIndex + 1, subEntryName, subEntryIndex + 1,
								promptLang);
			} else {
				errorMsg = String.format(
						// 请填写“%1$s”第%2$s行：“%3$s”的“%4$s”值。
						ResManager.loadKDString("请填写“%1$s”第%2$s行：“%3$s”的“%4$s”值。",
								"BatchFieldMustInputValidate_4", BD_GBS_CORE),
						entryType.getDisplayName().toString(), entryEntityIndex + 1, this.fieldName, promptLang);
				String fieldTips = String.format(
						// 请填写“%1$s”的“%2$s”值。
						ResManager.loadKDString("请填写“%1$s”的“%2$s”值。", "BatchFieldMustInputValidate_6",
								BD_GBS_CORE),
						this.fieldName, promptLang);
				FieldPos fieldPos = new FieldPos(entryType.getName(), entryEntityIndex, this.fieldKey, fieldTips,
						ValidPromtType.NOT_NULL.getType(), this.getValidatorId());
				fieldPos.setFullMsg(errorMsg);
				this.addPromptInfo(fieldPos);

			}
		} else {
			errorMsg = String.format(
					// 请填写“%1$s”的“%2$s”值。
					ResManager.loadKDString("请填写“%1$s”的“%2$s”值。", "BatchFieldMustInputValidate_6",
							BD_GBS_CORE),
					this.fieldName, promptLang);
			// Here the full message also serves as the prompt text.
			this.addPromptInfo(new FieldPos(this.fieldKey, errorMsg, ValidPromtType.NOT_NULL.getType(),
					this.getValidatorId()));
		}
		return errorMsg;
	}
}
