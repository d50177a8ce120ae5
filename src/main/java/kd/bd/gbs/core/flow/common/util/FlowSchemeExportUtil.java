/*
 * Builds preset-data insert scripts for flow schemes so they can be exported. For each scheme id,
 * expSql asks the platform script builder for insert statements covering the scheme table, its
 * localized table and the node tables, joins the statements into one text and keeps the returned
 * xml; getZipName names the archive the scripts go into.
 */
package kd.bd.gbs.core.flow.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.common.constants.BizCommonConstants;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.sqlscript.PreInsDataScriptBuilder;

public class FlowSchemeExportUtil {
    /**
     * Maps each exported table to its comma-separated column list; as a HashMap it does not keep
     * insertion order, so scripts follow the map's iteration order.
     */
    public static final Map<String, String> TABLE_FIELDMAP = new HashMap<>();

    /**
     * 静态初始化TABLE_FIELDMAP
     */
    static {
        TABLE_FIELDMAP.put("t_gbs_flowscheme", "fid,fnumber,fname,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fconfig,fconfig_tag,fispreset,fbizappid");
        TABLE_FIELDMAP.put("t_gbs_flowscheme_l", "fpkid,fid,flocaleid,fname");
        TABLE_FIELDMAP.put("t_gbs_flownode", "fid,fname,fflowschemeid,fnodeid,ftip");
        TABLE_FIELDMAP.put("t_gbs_flownode_l", "fpkid,fid,flocaleid,fname,ftip");
    }

    /**
     * 导出Sql脚本，将导出的ID对应的插入语句生成对应的Ksql脚本
     *
     * @param infoIdList 要导出的方案ID集合
     * @param nodeMap    方案ID对应节点ID
     * @return ksql脚本，由方案ID对应
     */
    public static Map<String, Map<String, Object>> expSql(List<Long> infoIdList, Map<Long, List<String>> nodeMap) {
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
        // 方案需导出的表与对应字段
        Map<String, String> tableFieldMap = FlowSchemeExportUtil.TABLE_FIELDMAP;
        Map<String, Map<String, Object>> resultSqlMap = new HashMap<>(BizCommonConstants.INITCAPACITY_HASHMAP);
        for (Long infoId :infoIdList) {
            StringBuilder resultSqlBuilder = new StringBuilder();
            // Keeps the xml of the last table whose result had one, so an earlier table's xml is
            // overwritten.
            Object xmlObj = null;
            Iterator<Map.Entry<String, String>> iterator = tableFieldMap.entrySet().iterator();
            // 遍历方案所有要导出的表与字段
            while (iterator.hasNext()) {
                // 拼接insert 表与字段
                Map.Entry<String, String> tableFieldEntry = iterator.next();
                String tableName = tableFieldEntry.getKey();
                String selectFields = tableFieldEntry.getValue();
                // 拼接where 条件，查找方案相关数据
                StringBuilder whereSqlBuilder = new StringBuilder();
                whereSqlBuilder.append("fid ");
                // Both scheme tables contain this text, so each is filtered by scheme id, for
                // example "fid = 100" for scheme 100.
                if (tableName.contains("t_gbs_flowscheme")) {
                    whereSqlBuilder.append("= ");
                    whereSqlBuilder.append(infoId);
                } else {
                    /* 以下是节点相关 */
                    List<String> nodeIdList = nodeMap.get(infoId);
                    // nodeMap must hold an entry for every scheme id; an empty list skips both
                    // node tables for that scheme.
                    if (nodeIdList.isEmpty()) {
                        continue;
                    }
                    whereSqlBuilder.append("in (");
                    for (String nodeId:nodeIdList) {
                        whereSqlBuilder.append("'");
                        whereSqlBuilder.append(nodeId);
                        whereSqlBuilder.append("'");
                        whereSqlBuilder.append(',');
                    }
                    // Drops the trailing comma before closing the list; nodes n1 and n2 give "fid
                    // in ('n1','n2')".
                    whereSqlBuilder = new StringBuilder(whereSqlBuilder.substring(0, whereSqlBuilder.length() - 1));
                    whereSqlBuilder.append(')');
                }
                if (tableName.equals("t_gbs_flownode_l") || tableName.equals("t_gbs_flowscheme_l")) {
                    // Only zh_CN rows of the localized tables are exported.
                    whereSqlBuilder.append(" and flocaleid = 'zh_CN'");
                }
                Map<String, Object> map;
                try {
                    // Reads from the sys route; the result map is read for its sql and xml
                    // entries.
                    map = builder.genInsertSQLScript(DBRoute.of("sys"), tableName, selectFields, whereSqlBuilder.toString(), null, null);
                }catch (Exception e) {
                    // Any builder failure stops the whole export as a business exception carrying
                    // the message.
                    throw new KDBizException(e, BosErrorCode.bOS, String.format("KSQLExpPlugin Error:%s.", e.getMessage()));
                }
                // 拼接sql
                if (resultSqlBuilder.length() < 1) {
                    // Statements are joined by newlines with none before the first.
                    resultSqlBuilder.append(map.get("sql"));
                } else {
                    resultSqlBuilder.append("\n");
                    resultSqlBuilder.append(map.get("sql"));
                }
                // 获取xml
                if (map.get("xml") != null) {
                    xmlObj = map.get("xml");
                }
            }
            // 填充返回数据
            Map<String, Object> sqlValueMap = new HashMap<>(BizCommonConstants.INITCAPACITY_HASHMAP);
            sqlValueMap.put("sql", resultSqlBuilder.toString());
            sqlValueMap.put("xml", xmlObj);
            // Results are keyed by the scheme id as a string, for example "100".
            resultSqlMap.put(String.valueOf(infoId), sqlValueMap);
        }
        return resultSqlMap;
    }

    /**
     * 获取zip包压缩文件名
     *
     * @param flowNumber 方案编码
     * @param isSingle   是否为单个导出
     * @return
     */
    public static String getZipName(String flowNumber, boolean isSingle) {
        StringBuilder zipNameBuilder = new StringBuilder();
        // A single export names the zip after the scheme number, like "FS001.zip"; otherwise it is
        // "gbs_flow_preinsdata.zip".
        if (isSingle) zipNameBuilder.append(flowNumber);
        else zipNameBuilder.append("gbs_flow_preinsdata");
        zipNameBuilder.append(".zip");
        return zipNameBuilder.toString();
    }
}
