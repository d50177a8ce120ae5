/*
 * Creates the validator for one business rule record. The record's validatetype code picks one of
 * two built-in validator classes, and an unmatched code falls back to the class name in the
 * record's serviceclass field. The instance is created by name and receives the shared context,
 * the rule record and its sequence number before it is returned.
 */
package kd.bd.gbs.core.bizrule.validate.validator;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

import kd.bd.gbs.core.common.constants.ValidateTypeEnum;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;

public class BizValidateFactory {
	/**
	 * Immutable map from validate-type code to validator class name; a code not in it, including
	 * the empty string used for a null record, returns null.
	 */
	private static final Map<String, String> serviceMap = ImmutableMap.<String, String>builder()
			.put(ValidateTypeEnum.FORMAT_VALIDATE.getCode(), BatchFieldFormatValidate.class.getName())
			.put(ValidateTypeEnum.MUST_INPUT_VALIDATE.getCode(), BatchFieldMustInputValidate.class.getName())
			.build();

	public static AbstractBizRuleBaseValidator getBizValidate(BizValidateContext bizValidateContext,
			DynamicObject bizRuleLibrary, int validateindex) {
		String validateType =
				Optional.ofNullable(bizRuleLibrary).map(it -> it.getString("validatetype")).orElse("");
		String serviceClass = serviceMap.get(validateType);
		if (StringUtils.isEmpty(serviceClass)) {
			// This fallback uses the class name stored on the rule record itself. A null library has
			// none, so the business error below is raised.
			serviceClass = Optional.ofNullable(bizRuleLibrary).map(it -> it.getString("serviceclass")).orElse("");
		}
		AbstractBizRuleBaseValidator bizValidator = getBizValidate(serviceClass);
		bizValidator.setBizValidateContext(bizValidateContext);
		bizValidator.setBizRuleLibrary(bizRuleLibrary);
		bizValidator.setSeq(validateindex);
		return bizValidator;
	}

	private static AbstractBizRuleBaseValidator getBizValidate(String serviceClass) {
		if (StringUtils.isEmpty(serviceClass)) {
			throw new KDBizException(
					// 不能匹配到业务校验规则
					ResManager.loadKDString("不能匹配到业务校验规则", "BizValidateFactory_0", "bd-gbs-core"));
		} else {
			// The named class must extend AbstractBizRuleBaseValidator, otherwise the cast throws.
			return (AbstractBizRuleBaseValidator) TypesContainer.createInstance(serviceClass);
		}
	}

}
