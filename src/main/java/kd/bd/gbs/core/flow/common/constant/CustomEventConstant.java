package kd.bd.gbs.core.flow.common.constant;

/**
 * 自定义控件事件Key
 *
 */
public class CustomEventConstant {


    /**
     * 打开业务节点f7选择页面
     */
    public static final String EVENTKEY_OPENF7 = "openF7";
    /**
     * 打开节点图标f7选择页面
     */
    public static final String EVENTKEY_OPENF7ICON = "openF7Icon";
    /**
     * 节点点击切换事件Key
     */
    public static final String EVENTKEY_CLICKNODE = "clickNode";
    /**
     * 保存事件Key
     */
    public static final String EVENTKEY_SAVEGRAPH = "saveGraph";
    /**
     * 取消编辑流程图事件Key
     */
    public static final String EVENTKEY_CANCELEDIT = "cancelEdit";
    /**
     * 重新初始化图事件Key
     */
    public static final String EVENTKEY_REFRESH = "refresh";
    /**
     * 节点名称修改
     */
    public static final String EVENTKEY_CHANGELABEL = "changeLabel";
    /**
     * 上传完附件后触发的事件
     */
    public static final String EVENTKEY_FILEUPLOAD = "fileupload";
    /**
     *  删除已上传附件触发的事件
     */
    public static final String EVENTKEY_FILEDELETE = "filedelete";


    /**
     *  文件名称
     */
    public static final String PARAM_FIELNAME = "filename";
    /**
     *  文件路径
     */
    public static final String PARAM_FIELPATH = "filepath";

    /**
     * 前端图传递过来节点ID
     */
    public static final String PARAM_NODEID = "nodeId";

    /**
     * F7选择界面传递过来的跳转类型
     */
    public static final String PARAM_JUMPTYPE = "jumpType";

}
