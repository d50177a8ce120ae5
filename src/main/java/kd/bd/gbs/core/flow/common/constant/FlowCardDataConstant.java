/*
 * Holds the JSON key names used in payloads between the flow card page and its custom control,
 * split into top-level request keys and keys found inside the data and graph objects.
 */
package kd.bd.gbs.core.flow.common.constant;

/**
 * 流程方案卡片页面传递数据
 **/
public class FlowCardDataConstant {

    /**
     *  请求参数
     */
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_DATA = "data";
    /**
     * setDataToCustomCtl always writes the success flag and method, while errorMessage goes in
     * only when a non-empty message is given.
     */
    public static final String PARAM_ISSUCCESS = "success";
    public static final String PARAM_ERRORMSG = "errorMessage";
    public static final String PARAM_ACTIVEID = "activeId";
    public static final String PARAM_OPENTYPE = "openType";
    /**
     * isExsitScheme reads the flow name from data.graphData using DATA_FLOWNAME.
     */
    public static final String PARAM_GRAPHDATA = "graphData";
    /**
     * Holds the current time in milliseconds on every push, so two otherwise equal payloads still
     * differ.
     */
    public static final String PARAM_SYSTIME = "v";
    public static final String PARAM_FLOWID = "flowId";
    public static final String PARAM_ISCHANGE = "isChange";
    public static final String PARAM_NODEID = "nodeId";
    public static final String PARAM_FILEINFO = "fileInfo";
    public static final String PARAM_FILEPATH = "filepath";
    public static final String PARAM_OPENF7_JUMPTYPE = "jumpType";
    public static final String PARAM_JUMPID = "jumpId";
    public static final String PARAM_OPENF7_APPID = "appId";
    public static final String PARAM_OPENF7_CUSPARAM = "cusParam";
    public static final String PARAM_OPENF7_FORMID = "formId";
    public static final String PARAM_OPENF7_FORMNAME = "formName";
    /**
     * Written inside the data object rather than at the top level of the payload.
     */
    public static final String PARAM_GLOBALID = "globalId";

    /**
     * 请求参数中data数据标志
     */
    public static final String DATA_CONFIG = "config";
    public static final String DATA_CONFIGINFO = "configInfo";
    public static final String DATA_FLOWNAME = "name";
    public static final String DATA_NODES = "nodes";
    public static final String DATA_EDGES = "edges";
    public static final String DATA_NODETEXT = "node-text";
    public static final String DATA_TEXT = "text";
    public static final String DATA_NODEITEM = "node-item";
    public static final String DATA_NODEJUDGE = "node-judge";
    public static final String DATA_NODEID = "id";
    public static final String DATA_NODETYPE = "type";
    public static final String DATA_NODEPROP = "properties";
    /**
     * Same value as DATA_FLOWNAME, so the flow and its nodes use one key for their names.
     */
    public static final String DATA_NODENAME = "name";
    public static final String DATA_NODEDISABLED = "disabled";
    /**
     * 流程节点上备注对应的内容
     */
    public static final String DATA_NODETIPTEXT = "tipText";
    public static final String DATA_NODETIP = "tip";
    public static final String DATA_NODETENT = "content";
    public static final String DATA_NODEICON = "icon";

}
