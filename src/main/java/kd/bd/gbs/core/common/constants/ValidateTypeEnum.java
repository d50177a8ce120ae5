/*
 * Maps each validation type to a string code ("0", "1" or "2"), which getCode returns.
 */
package kd.bd.gbs.core.common.constants;

/**
 * 校验类型枚举类
 */
public enum ValidateTypeEnum {

    /**
     * 空校验
     */
    MUST_INPUT_VALIDATE("0"),
    /**
     * 格式校验
     */
    FORMAT_VALIDATE("1"),
    /**
     * 业务校验
     */
    BUSINESS_VALIDATE("2");


    private String code;

    ValidateTypeEnum(String code){
        this.code=code;
    }
    public String getCode(){
        return code;
    }

}
