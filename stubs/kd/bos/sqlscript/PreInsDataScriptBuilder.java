/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.sqlscript;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DataStore;

/**
 * Writes INSERT statements for the rows of the in-memory store; it runs no SQL. Table t_<entity> holds
 * the rows of <entity>, t_<entity>_l one row per row and language of its multilingual fields (fpkid, fid,
 * flocaleid, then the texts). Column f<x> is field <x>, or the id of reference <x less a trailing id>.
 * The where text is conditions "col = v" or "col in ('a','b')" joined by "and".
 */
public class PreInsDataScriptBuilder {
    private static final Pattern CONDITION = Pattern.compile("(?i)\\s*(\\w+)\\s*(=|in)\\s*(.*?)\\s*");

    public Map<String, Object> genInsertSQLScript(DBRoute route, String table, String fields, String where,
            Object pkField, Object orderBy) {
        boolean langTable = table.endsWith("_l");
        String entity = table.substring("t_".length(), table.length() - (langTable ? "_l".length() : 0));
        String[] columns = fields.split(",");
        StringBuilder sql = new StringBuilder();
        for (DynamicObject row : DataStore.table(entity).values()) {
            List<Map<String, Object>> records = new ArrayList<>();
            if (langTable) {
                for (String lang : languages(row, columns)) {
                    records.add(record(row, columns, lang));
                }
            } else {
                records.add(record(row, columns, null));
            }
            for (Map<String, Object> record : records) {
                if (matches(record, where)) {
                    sql.append(sql.length() == 0 ? "" : "\n").append(insert(table, columns, record));
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("sql", sql.toString());
        return result;
    }

    private static Set<String> languages(DynamicObject row, String[] columns) {
        Set<String> langs = new LinkedHashSet<>();
        for (String column : Arrays.copyOfRange(columns, 3, columns.length)) {
            Object value = row.get(column.substring(1));
            if (value instanceof LocaleString) {
                langs.addAll(((LocaleString) value).getTexts().keySet());
            } else if (value != null) {
                langs.add(LocaleString.CURRENT_LANG);
            }
        }
        return langs;
    }

    /** A row's column values; with a language, those of its row in the language table. */
    private static Map<String, Object> record(DynamicObject row, String[] columns, String lang) {
        Map<String, Object> record = new LinkedHashMap<>();
        Object[] langKeys = {row.get("id") + "_" + lang, row.get("id"), lang};
        for (int i = 0; i < columns.length; i++) {
            String field = columns[i].substring(1);
            Object value;
            if (lang != null && i < langKeys.length) {
                value = langKeys[i];
            } else if (!row.getValues().containsKey(field) && field.endsWith("id") && !"id".equals(field)) {
                String ref = field.substring(0, field.length() - 2);
                value = row.get(ref) != null ? row.get(ref) : row.get(ref + "_id");
                value = value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
            } else {
                value = row.get(field);
            }
            if (value instanceof LocaleString) {
                value = lang == null ? value.toString() : ((LocaleString) value).get(lang);
            } else if (lang != null && i >= langKeys.length && !LocaleString.CURRENT_LANG.equals(lang)) {
                value = null;
            }
            record.put(columns[i], value);
        }
        return record;
    }

    private static boolean matches(Map<String, Object> record, String where) {
        for (String condition : where.split("(?i)\\s+and\\s+")) {
            Matcher matcher = CONDITION.matcher(condition);
            if (!matcher.matches() || !record.containsKey(matcher.group(1))) {
                return false;
            }
            List<String> values = new ArrayList<>();
            for (String value : matcher.group(3).replaceAll("^\\(|\\)$", "").split(",")) {
                values.add(value.trim().replaceAll("^'|'$", ""));
            }
            if (!values.contains(String.valueOf(record.get(matcher.group(1))))) {
                return false;
            }
        }
        return true;
    }

    private static String insert(String table, String[] columns, Map<String, Object> record) {
        List<String> values = new ArrayList<>();
        for (Object value : record.values()) {
            if (value == null) {
                values.add("NULL");
            } else {
                String text = value instanceof Date
                        ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value.toString();
                values.add("'" + text.replace("'", "''") + "'");
            }
        }
        return "INSERT INTO " + table + " (" + String.join(",", columns) + ") VALUES (" + String.join(",", values) + ");";
    }
}
