package kd.bd.gbs.core.bizrule.constants;

import kd.bd.gbs.core.common.constants.BizCommonConstants;

/**
 * 动态校验规则-业务规则常量
 */
public interface BizRuleConstants extends BizCommonConstants{

	/**
	 * 实体编码
	 */
	String ENTITY_NUMBER = "gbs_bizrule";

	/**业务规则-表头常量 */
	
	/**
	 * 校验时机
	 */
	String APPLY_OPERATION = "applyoperation";

	/**
	 * 规则库
	 */
	String BIZ_RULE_LIBRARY = "bizrulelibrary";

	/**
	 * 支持禁用
	 */
	String ALLOW_DISABLE = "allowdisable";

	/**
	 * 应用操作标签显示
	 */
	String APPLY_OPERATIONS_SHOW = "applyoperationshow";

	/**
	 * 应用操作名称
	 */
	String APPLY_OPERATIONS_NAME = "applyoperationname";

	/**
	 * 所属实体
	 */
	String ENTITY = "entity";

	/**
	 * 执行顺序
	 */
	String VALIDATE_INDEX = "validateindex";

	/**后台插件编号：bd-gbs-plugin*/
	String BD_GBS_PLUGIN = "bd-gbs-plugin";


}
