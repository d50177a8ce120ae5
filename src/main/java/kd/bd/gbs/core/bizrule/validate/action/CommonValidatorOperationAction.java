/*
 * Adds business-rule validators to an operation. onAddValidators records the entity name and
 * operation key, loads the entity's enabled rules, and keeps those whose apply operation matches
 * the key. It turns each kept rule's library into a validator through the factory. All validators
 * built in one call share a single BizValidateContext. A rule whose library is bound to another
 * entity stops the operation with an exception instead of being skipped.
 */
package kd.bd.gbs.core.bizrule.validate.action;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.bizrule.constants.BizRuleConstants;
import kd.bd.gbs.core.bizrule.constants.BizRuleLibConstants;
import kd.bd.gbs.core.bizrule.reposity.ValidateBizRuleService;
import kd.bd.gbs.core.bizrule.validate.validator.AbstractBizRuleBaseValidator;
import kd.bd.gbs.core.bizrule.validate.validator.BizValidateContext;
import kd.bd.gbs.core.bizrule.validate.validator.BizValidateFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>1. 校验触发时机</p>
 * <p>2. 校验规则校验类实例化参数</p>
 */
public class CommonValidatorOperationAction extends AbstractOpBizRuleAction {
    private final static Log LOG = LogFactory.getLog(CommonValidatorOperationAction.class);

    private String entityNumber;
    private String operateKey;
    private String operateType;

    private BizValidateContext bizValidateContext;

    @Override
    public void onAddValidators(AddValidatorsEventArgs event) {
        // These fields must be set before getBizRuleList runs, because it reads entityNumber and
        // operateKey. A new context is made for each call and shared by every validator built in
        // it.
        entityNumber = billEntityType.getName();
        operateKey = (String) operateMeta.get("key");
        operateType = (String) operateMeta.get("type");
        bizValidateContext = new BizValidateContext();
        getBizRuleList().forEach(event::addValidator);
        LOG.info("entityNumber={} and applyOperation={}, validators is ={}", entityNumber, operateKey, event.getValidators());
    }

    private List<AbstractBizRuleBaseValidator> getBizRuleList() {
        List<AbstractBizRuleBaseValidator> bizValidateList = new ArrayList<>();
        // 2 加载对应的bizrule
        Map<Object, DynamicObject> bizRuleMap = ValidateBizRuleService.getBizRuleList(entityNumber);
        // 3. 遍历找到对应的业务规则，构造校验实例
        bizRuleMap.forEach((pkId, bizRuleDy) -> {
            String applyOperation = bizRuleDy.getString(BizRuleConstants.APPLY_OPERATION);
            if (StringUtils.isEmpty(applyOperation)) {
                return;
            }
            // When the operation key is empty, every rule with an apply operation is kept.
            // Otherwise only rules whose apply operation equals the key are kept: with key save, a
            // rule for save is kept and a rule for submit is dropped.
            if (StringUtils.isNotEmpty(operateKey) && !operateKey.equals(applyOperation)) {
                return;
            }
            DynamicObject bizRuleLibrary = bizRuleDy.getDynamicObject(BizRuleConstants.BIZ_RULE_LIBRARY);
            if (bizRuleLibrary == null) {
                LOG.warn("bizRuleLibrary is empty, bizRule number is{}", bizRuleDy.getString("number"));
                return;
            }
            // The library's entity id must equal this entity's name. A mismatch throws, so a
            // wrongly bound rule blocks the operation rather than being silently ignored.
            if (!this.entityNumber.equals(bizRuleLibrary.getString(BizRuleLibConstants.ENTITY + ".id"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”的实体与绑定的“%2$s”的实体不一致，校验不生效，请修改。", "CommonValidatorOperationAction_0", "bd-gbs-core"),
                        bizRuleDy.getString("name"), bizRuleLibrary.getString("name")));
            }
            // The validator is built from the library, the rule's validateindex and the shared
            // context.
            AbstractBizRuleBaseValidator bizRuleValidator = BizValidateFactory
                    .getBizValidate(bizValidateContext, bizRuleLibrary, bizRuleDy.getInt("validateindex"));
            bizValidateList.add(bizRuleValidator);
        });
        return bizValidateList;
    }

}
