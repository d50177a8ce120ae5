/*
 * Holds named business parameters for a validation run in a map; put replaces any earlier value
 * stored under the same key.
 */
package kd.bd.gbs.core.bizrule.validate.validator;

import java.util.HashMap;
import java.util.Map;

public class BizValidateContext {
	private Map<String, Object> bizParamMap;

	public BizValidateContext() {
		this.bizParamMap = new HashMap<>(8);
	}

	public void put(String key, Object value) {
		this.bizParamMap.put(key, value);
	}

	public Object getValue(String key) {
		return this.bizParamMap.get(key);
	}

}
