/*
 * Base for validators built from a rule library record. It holds the library and a shared context,
 * and initialize reads the library's level so that the message helpers can report at that level.
 * setBizRuleLibrary must be called before initialize or preparePropertys in subclasses, since both
 * read the library. Most message helpers route through getBizLevel, which prefers the library
 * level, then the level the helper passes, then the validator's own level.
 */
package kd.bd.gbs.core.bizrule.validate.validator;

import java.util.Set;

import kd.bd.gbs.core.bizrule.constants.BizRuleLibConstants;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidatePriority;

/**
 * 动态校验规则具体实现校验规则的父类
 */
public abstract class AbstractBizRuleBaseValidator extends AbstractValidator {

    protected BizValidateContext bizValidateContext;

    protected DynamicObject bizRuleLibrary;

    protected ErrorLevel bizRuleLevel;

    public void setBizValidateContext(BizValidateContext bizValidateContext) {
        this.bizValidateContext = bizValidateContext;
    }

    public BizValidateContext getBizValidateContext() {
        return bizValidateContext;
    }

    @Override
    public Set<String> preparePropertys() {
        return super.preparePropertys();
    }

    /**
     * An empty level leaves bizRuleLevel null, so helpers fall back to their own levels. A
     * non-numeric level throws NumberFormatException. Priority is always set to Last.
     */
    public void initialize(){
        String levelStr = this.bizRuleLibrary.getString(BizRuleLibConstants.LEVEL);
        if(!StringUtils.isEmpty(levelStr)){
            bizRuleLevel = ErrorLevel.valueOf(Integer.parseInt(levelStr));
        }
        this.setValidatePriority(ValidatePriority.Last);
    }

    public DynamicObject getBizRuleLibrary() {
        return bizRuleLibrary;
    }

    public void setBizRuleLibrary(DynamicObject bizRuleLibrary) {
        this.bizRuleLibrary = bizRuleLibrary;
    }

    protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String content) {
        super.addMessage(dataEntity, content, getBizLevel(ErrorLevel.FatalError));
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String content) {
        super.addMessage(dataEntity, content, getBizLevel(ErrorLevel.Error));
    }

    /**
     * Unlike the other helpers, this overload passes the given level straight through and ignores
     * the library level.
     */
    protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel) {
        super.addMessage(dataEntity, content, errorLevel);
    }


    protected void addWarningMessage(ExtendedDataEntity dataEntity, String content) {
        super.addMessage(dataEntity, content, getBizLevel(ErrorLevel.Warning));
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel) {
        super.addMessage(dataEntity, title, content, getBizLevel(errorLevel));
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String content, ErrorLevel errorLevel, String pattern) {
        super.addMessage(dataEntity, content, getBizLevel(errorLevel),pattern);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String title, String content, ErrorLevel errorLevel,
                              String pattern) {
        super.addMessage(dataEntity, title, content, getBizLevel(errorLevel), pattern);
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String content) {
        super.addMessage(dataEntity, content, getBizLevel(null));
    }

    /**
     * With library level "1", every routed helper reports at ErrorLevel.valueOf(1). With no
     * library level, addErrorMessage reports Error and the two-argument addMessage reports
     * getErrorLevl().
     */
    private ErrorLevel getBizLevel(ErrorLevel bizDefinedErrorLevel){
        if(bizRuleLevel != null){
            return bizRuleLevel;
        }
        if(bizDefinedErrorLevel != null){
            return bizDefinedErrorLevel;
        }
        return getErrorLevl();
    }
}
