/*
 * Names each call the flow card front end can make, each holding the method string that travels in
 * request and response payloads.
 */
package kd.bd.gbs.core.flow.common.Enum;

/**
 *  流程卡片前端调用类型
 **/

public enum FlowCardMethodTypeEnum {

    /**
     * 保存流程
     */
    SAVEGRAPH("saveGraph"),
    /**
     * 初始化流程
     */
    INITGRAPH("initGraph"),
    /**
     * 打开业务节点f7选择页面
     */
    OPENF7("openF7"),
    /**
     * 打开节点图标编辑f7选择页面
     */
    OPENF7ICON("openF7Icon"),
    /**
     * 取消编辑流程卡片
     */
    CANCELEDIT("cancelEdit"),
    /**
     * 上传附件
     */
    FILEUPLOAD("fileupload");

    private String methodType;

    FlowCardMethodTypeEnum(String methodType) {
        this.methodType = methodType;
    }

    /**
     * setDataToCustomCtl writes this value under the method key.
     */
    public String getmethodType() {
        return methodType;
    }

}
