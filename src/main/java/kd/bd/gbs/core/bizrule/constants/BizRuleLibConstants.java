package kd.bd.gbs.core.bizrule.constants;

import kd.bd.gbs.core.common.constants.BizCommonConstants;

/**
 * 动态校验规则-规则库常量
 */
public interface BizRuleLibConstants extends BizCommonConstants{


	/**业务规则库-表头常量 */

	/**
	 * 实体
	 */
	String ENTITY = "entity";

	/**
	 * 实体编码
	 */
	String ENTITY_NUMBER = "gbs_bizrulelibrary";

	/**
	 * 校验级别
	 */
	String LEVEL = "level";

	/**
	 * 校验方式
	 */
	String VALIDATE_TYPE = "validatetype";

	/**
	 * 业务校验类路径
	 */
	String SERVICE_CLASS = "serviceclass";

	/**
	 * 校验字段
	 */
	String FIELD = "field";

	/**
	 * 正则表达式
	 */
	String EXPRESSION = "expression";

	/**
	 * 选择类型
	 */
	String CHECK_TYPE = "checktype";

	/**
	 * 校验不通过提示
	 */
	String VALIDATE_MSG = "validatemsg";

	/**
	 * 是否校验为空
	 */
	String CHECK_NULL = "checknull";

	/**
	 * 字段名称
	 */
	String FIELD_NAME = "fieldname";

	/**
	 * 字段名称展示
	 */
	String FIELD_SHOW = "fieldshow";


	/**表单插件编码：gbs-formplugin*/
	String BD_GBS_FORMPLUGIN = "gbs-formplugin";


	/**
	 * 校验级别-必输
	 */
	String LEVEL_MUST_INPUT = "level0";

	/**
	 * 校验级别-格式
	 */
	String LEVEL_FORMAT = "level1";

	/**
	 * 规则库-校验方式
	 */
	interface ValidateType {

		// 必输校验
		String MUST_INPUT = "0";
		// 格式校验
		String FORMAT = "1";
		// 业务校验
		String BUSINESS = "2";
	}

	/**
	 * 规则库-校验级别
	 */
	interface Level{

		//  红色-表示错误提醒
		String RED_ERROR = "0";
		//  黑色-表示警告提醒
		String WARNING = "1";
		//  黄色-表示警告提醒
		String YELLOW_WARNING = "2";
		//  蓝色-表示警告提醒
		String BULE_WARNING = "3";
	}

}
