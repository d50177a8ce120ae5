/*
 * Tests the flow-scheme SQL export and the zip helpers. The first test saves two schemes from one
 * config and exports one with its node rows and one with an empty node list. It counts INSERT
 * lines per table in each script, checks a scheme text row and a node row, and checks both zip
 * names. The second test writes archives in a temp directory and checks several things: later
 * calls append after existing entries, a direct folder prefixes the entry name, and a missing file
 * gets a new archive.
 */
package kd.bd.gbs.core.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bd.gbs.core.flow.business.BusinessFlowCardServiceHelper;
import kd.bd.gbs.core.flow.common.util.FlowSchemeExportUtil;
import kd.bd.gbs.core.flow.common.util.ZipTools;
import kd.bd.gbs.example.HostExample;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

class ExportTest {

    /**
     * The trailing space keeps lines for t_gbs_flowscheme_l from counting toward t_gbs_flowscheme.
     */
    private static long countOf(String sql, String table) {
        return Arrays.stream(sql.split("\n")).filter(line -> line.startsWith("INSERT INTO " + table + " ")).count();
    }

    @Test
    void exportWritesEachSchemesRowsAndItsZhCnTexts() {
        DataStore.clear();
        RequestContext.set(new RequestContext(1L, "t1", "a1"));
        // The icon is null, so n1 carries no uploaded icon.
        long withNodes = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", HostExample.flowConfig("甲", null));
        long withoutNodes = BusinessFlowCardServiceHelper.saveFlowConfig(null, "gbs_app", HostExample.flowConfig("乙", null));
        // Adding an en_US value still yields a single scheme text row, holding the zh_CN name.
        BusinessDataServiceHelper.loadSingle(withNodes, "gbs_flowscheme", "")
                .set("name", new LocaleString("甲").setItem("en_US", "A"));
        List<String> nodeIds = Arrays.stream(BusinessDataServiceHelper.load("gbs_flownode", "",
                new QFilter("flowscheme_id", "=", withNodes).toArray())).map(n -> n.getString("id")).collect(Collectors.toList());
        Map<Long, List<String>> nodeMap = new HashMap<>();
        nodeMap.put(withNodes, nodeIds);
        // With an empty list, the second scheme's script has no node rows even though the scheme
        // was saved with nodes.
        nodeMap.put(withoutNodes, new ArrayList<>());

        Map<String, Map<String, Object>> scripts = FlowSchemeExportUtil.expSql(Arrays.asList(withNodes, withoutNodes), nodeMap);
        String sql = (String) scripts.get(String.valueOf(withNodes)).get("sql");
        assertEquals(Arrays.asList(1L, 1L, 4L, 4L), Arrays.asList(countOf(sql, "t_gbs_flowscheme"),
                countOf(sql, "t_gbs_flowscheme_l"), countOf(sql, "t_gbs_flownode"), countOf(sql, "t_gbs_flownode_l")));
        // The text row's id is the scheme id plus _zh_CN, so id 5 would give 5_zh_CN.
        assertTrue(sql.contains("VALUES ('" + withNodes + "_zh_CN','" + withNodes + "','zh_CN','甲');"), sql);
        // Node n1's row carries its name, the scheme id, the node id and its tip.
        assertTrue(sql.contains("'采购申请','" + withNodes + "','n1','提交申请');"), sql);
        String other = (String) scripts.get(String.valueOf(withoutNodes)).get("sql");
        assertEquals(Arrays.asList(1L, 1L, 0L, 0L), Arrays.asList(countOf(other, "t_gbs_flowscheme"),
                countOf(other, "t_gbs_flowscheme_l"), countOf(other, "t_gbs_flownode"), countOf(other, "t_gbs_flownode_l")));

        // With true the name is the number plus .zip. With false the name is fixed whatever the
        // number.
        assertEquals("LCDH-1.zip", FlowSchemeExportUtil.getZipName("LCDH-1", true));
        assertEquals("gbs_flow_preinsdata.zip", FlowSchemeExportUtil.getZipName("LCDH-1", false));
    }

    private static ZipTools.ZipParam param(String name, String direct, String text) {
        ZipTools.ZipParam param = new ZipTools.ZipParam();
        param.name = name;
        param.direct = direct;
        param.stream = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        return param;
    }

    private static List<String> entries(File zip) throws Exception {
        try (ZipFile zipFile = new ZipFile(zip)) {
            return zipFile.stream().map(e -> e.getName()).collect(Collectors.toList());
        }
    }

    @Test
    void zipToolsWriteNewArchivesAndAppendToExistingOnes(@TempDir Path dir) throws Exception {
        File zip = dir.resolve("a.zip").toFile();
        // A null direct keeps readme.txt at the root, while sql gives sql/1.sql.
        ZipTools.zipStreams(Arrays.asList(param("1.sql", "sql", "one"), param("readme.txt", null, "r")), zip);
        assertEquals(Arrays.asList("sql/1.sql", "readme.txt"), entries(zip));
        // Calls on an existing archive append after its entries instead of replacing them.
        ZipTools.zipStreams(Collections.singletonList(param("2.sql", "sql", "two")), zip);
        ZipTools.zip(zip, param("3.sql", null, "three"));
        File source = dir.resolve("4.sql").toFile();
        Files.write(source.toPath(), "four".getBytes(StandardCharsets.UTF_8));
        ZipTools.zip(zip, source);
        assertEquals(Arrays.asList("sql/1.sql", "readme.txt", "sql/2.sql", "3.sql", "4.sql"), entries(zip));
        try (ZipFile zipFile = new ZipFile(zip)) {
            byte[] buffer = new byte[16];
            // The 16-byte buffer holds all five bytes of three in one read.
            int length = zipFile.getInputStream(zipFile.getEntry("3.sql")).read(buffer);
            assertEquals("three", new String(buffer, 0, length, StandardCharsets.UTF_8));
        }

        File fresh = dir.resolve("b.zip").toFile();
        // On a missing file, both zip forms create an archive that holds just the one entry.
        ZipTools.zip(fresh, source);
        ZipTools.zip(dir.resolve("c.zip").toFile(), param("5.sql", null, "five"));
        assertEquals(Collections.singletonList("4.sql"), entries(fresh));
        assertEquals(Collections.singletonList("5.sql"), entries(dir.resolve("c.zip").toFile()));
    }
}
