/*
 * Shared constants for the gbs modules: default collection capacities, separators, field keys used
 * on data records, status codes, module names for resource lookups, and a page identifier.
 */
package kd.bd.gbs.core.common.constants;

public interface BizCommonConstants {
    /**
     * 集合默认容量
     */
    int INITCAPACITY_ARRAYLIST = 10;
    /**
     * The three capacities below match the defaults of the JDK collections they are named after.
     */
    int INITCAPACITY_HASHMAP = 16;
    int INITCAPACITY_HSAHSET = 16;
    int INITCAPACITY_HASHTABLE = 11;

    String COMMA_SYMBOL = ",";
    String EMPTY = "";
    String NAME = "name";
    String NUMBER = "number";
    String MODIFIER = "modifier";
    String MODIFYTIME = "modifytime";
    
    String ENTITY = "entity";
    String GROUP = "group";
    String IS_SYSPRESET = "issyspreset";


    String STATUS = "status";
    /**
     * Status codes A, B and C are stored in the field keyed by STATUS.
     */
    String STATUS_A = "A";
    String STATUS_B = "B";
    String STATUS_C = "C";
    String ID = "id";
    String BOID = "boid";
    String ENABLE = "enable";
    String ZERO = "0";
    String ONE = "1";
    String TWO = "2";
    String ENTITY_NAME = "entity.number";
    String ENTRYENTITY = "entryentity";
    String GROUP_NUMBER = "groupNumber";

    String BD_GBS_CORE = "bd-gbs-core";
    String BD_GBS_FORMPLUGIN = "bd-gbs-formplugin";
    String VERTICAL_LINE = "|";


    String EXTENDTABPAGE = "extendtabpage";


    /**
     * 页面标识
     */
    String PAGE_GBS_CARDDATASETCONFIG = "gbs_carddatasetconfig";
    
}
