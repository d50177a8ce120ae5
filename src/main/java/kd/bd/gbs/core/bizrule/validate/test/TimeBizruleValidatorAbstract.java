/*
 * Flags each data entity whose datefield is earlier than the start of today, adding a message
 * through the base class's level-aware addMessage.
 */
package kd.bd.gbs.core.bizrule.validate.test;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import kd.bd.gbs.core.bizrule.validate.validator.AbstractBizRuleBaseValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 具体的校验规则-继承使用
 * <p>校验的日期字段名称为 datefield，早于当前日期时提示</p>
 */
public class TimeBizruleValidatorAbstract extends AbstractBizRuleBaseValidator{

    @Override
    public Set<String> preparePropertys() {
        return super.preparePropertys();
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectType dynamicObjectType = dataEntity.getDynamicObjectType();
            // If an entity's type has no datefield, the loop stops there, so the entities after it
            // are not checked either.
            if(!dynamicObjectType.getProperties().containsKey("datefield")){
                break;
            }
            Date datefield = dataEntity.getDate("datefield");
            // A bill with no date is skipped; the bills after it are still checked.
            if(datefield == null){
                continue;
            }
            // Compares against the start of today, so a date of today is not earlier.
            if(datefield.before(startOfToday())){
                // The two-argument addMessage takes the rule library's level when one is set, else
                // the validator's own level.
                this.addMessage(extendedDataEntity, ResManager.loadKDString("日期早于当前日期, 请修正。",
                        "TimeBizruleValidatorAbstract_0", "bd-gbs-core"));
            }
        }
    }

    /**
     * Returns the current local time with the hour, minute, second and millisecond zeroed in the
     * default time zone: 15:42 on a given day becomes 00:00:00.000 that day.
     */
    private static Date startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }
}
