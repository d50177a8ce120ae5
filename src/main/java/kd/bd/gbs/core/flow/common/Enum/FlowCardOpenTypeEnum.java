/*
 * Lists the modes a flow card page can be opened in, each with the string code sent to the front
 * end.
 */
package kd.bd.gbs.core.flow.common.Enum;

/**
 *
 *  流程卡片前端打开类型
 **/

public enum FlowCardOpenTypeEnum {

    /**
     * 浏览
     */
    VIEW("view"),
    /**
     * 新建
     */
    NEW("new"),
    /**
     * 编辑
     */
    EDIT("edit");



    private String openType;

    FlowCardOpenTypeEnum(String openType) {
        this.openType = openType;
    }

    public String getOpenType() {
        return openType;
    }

}
