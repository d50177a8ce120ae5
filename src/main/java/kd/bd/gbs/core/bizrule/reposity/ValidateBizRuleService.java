/*
 * Loads the enabled business rules bound to one entity, keyed by primary key and requested in
 * ascending validateindex order, so the operation action can build one validator for each rule.
 */
package kd.bd.gbs.core.bizrule.reposity;

import java.util.Map;

import kd.bd.gbs.core.bizrule.constants.BizRuleConstants;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 校验动态规则具体业务Service
 */
public class ValidateBizRuleService {
	/**
	 * 根据实体编码查询业务实体下启用的业务规则并排序
	 */
	public static Map<Object, DynamicObject> getBizRuleList(String entityNumber) {

		QFilter enableQFilter = new QFilter("enable", QCP.equals, "1");
		enableQFilter.and(new QFilter("entity.number", QCP.equals, entityNumber));
		// Reads through the platform cache and selects only the fields that the action reads from
		// each rule.
		Map<Object, DynamicObject> bizRuleMap = BusinessDataServiceHelper
				.loadFromCache(BizRuleConstants.ENTITY_NUMBER,
						"number,entity,applyoperation,bizrulelibrary,validateindex",
						enableQFilter.toArray(), "validateindex asc");
		return bizRuleMap;
	}
}
