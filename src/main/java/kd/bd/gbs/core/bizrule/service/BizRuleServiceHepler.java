/*
 * Reports whether a base data record is referenced by other entities, using the platform reference
 * checker on the type of the named entity.
 */
package kd.bd.gbs.core.bizrule.service;

import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;

/**
 * 动态校验规则，配置的业务规则相关服务或工具类
 * <p>主要包含是否被引用等实用功能</p>
 */
public class BizRuleServiceHepler {

	/**
	 * 判断动态规则是否被其他实体引用
	 */
	public static boolean isRefrenced(String entityId,Long id) {
		// An id of 0 returns false without querying references.
		if(id == 0){
            return false;
        }
		BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
		// References from draft records also count.
		checker.setDraftValidReference(true);
		Object[] ids = new Object[] { id };
		BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache
				.getDataEntityType(entityId);
		Map<Object, BaseDataCheckRefrenceResult> checkResult = checker.checkRef(baseEntityType, ids);
		// Any entry in the result means at least one reference was found.
		return !checkResult.isEmpty();
	}
}
