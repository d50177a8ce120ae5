/*
 * Lists the page kinds a flow card node can jump to, each paired with the short string code
 * exchanged with the front end.
 */
package kd.bd.gbs.core.flow.common.Enum;

/**
 * 流程卡片跳转页面类型
 **/

public enum FlowCardJumpTypeEnum {

    /**
     * 应用跳转
     */
    APP("app"),
    /**
     * 单据跳转
     */
    RECEIPT("receipt"),
    /**
     * 报表跳转
     */
    REPORT("report"),
    /**
     * 其他表单跳转
     */
    OTHER("form"),
    /**
     * 外部链接跳转
     */
    LINK("link"),
    /**
     * 基础资料跳转
     */
    BASE("base");

    private String jumpType;

    FlowCardJumpTypeEnum(String jumpType) {
        this.jumpType = jumpType;
    }

    /**
     * OTHER answers "form", not "other".
     */
    public String getJumpType() {
        return jumpType;
    }

}
