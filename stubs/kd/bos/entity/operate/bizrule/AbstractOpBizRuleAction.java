/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity.operate.bizrule;

import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/** A business-rule action of an operation: the host sets the bill type and the operation, then asks for validators. */
public abstract class AbstractOpBizRuleAction {
    protected EntityType billEntityType;
    protected Map<String, Object> operateMeta;

    public void setBillEntityType(EntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    public void setOperateMeta(Map<String, Object> operateMeta) {
        this.operateMeta = operateMeta;
    }

    public void onAddValidators(AddValidatorsEventArgs event) {
    }
}
