/*
 * Collects entity IDs, form parameter keys, the custom control key and scheme field IDs shared by
 * the flow card forms and utilities.
 */
package kd.bd.gbs.core.flow.common.constant;

/**
 *  流程编辑卡片常量实体
 **/
public class FlowCardFormConstant {

    /**
     *  实体ID
     */
    public static final String ENTITY_FLOWSCHEME = "gbs_flowscheme";
    /**
     * ENTITY_FLOWSCHEME is the entity queried when checking whether a scheme name is already
     * taken.
     */
    public static final String ENTITY_FLOWEDIT = "gbs_flowedit";
    public static final String ENTITY_FLOWCARD = "gbs_flowcard";
    public static final String ENTITY_FLOWNODE = "gbs_flownode";
    public static final String ENTITY_FLOWSORT = "gbs_flowsort";

    /**
     *  字段ID 或者标识
     */
    public static final String FIELD_FLOWSCHEME = "flowscheme";

    /**
     *  编辑流程卡片页面传递参数字段ID
     */
    public static final String FORMPARAM_TOEDITCONFIG = "toeditconfig";
    /**
     * Keys for parameters passed when opening the flow card edit form.
     */
    public static final String FORMPARAM_ISCARDEDIT = "iscardedit";
    public static final String FORMPARAM_FLOWID = "flowid";
    public static final String FORMPARAM_ISCOPY = "iscopy";
    public static final String FORMPARAM_ISPERSET = "ispreset";

    /**
     * 自定义控件key
     */
    public static final String CTLKEY_CUSFLOW = "cusflow";

    /**
     * 流程方案字段ID
     */
    public static final String FIELD_NUMBER = "number";
    /**
     * isExsitScheme matches scheme names on this field, excluding the edited scheme by id.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TIP = "tip";
    public static final String FIELD_CONFIG_TAG = "config_tag";

}
