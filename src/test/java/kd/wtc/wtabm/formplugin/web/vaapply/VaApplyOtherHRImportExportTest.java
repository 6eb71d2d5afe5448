/*
 * Runs the leave bill import and export through the text console and checks both the printed log
 * and the bills read back from storage. The console prints into an in-memory buffer, and the run
 * helper clears that buffer first, so each returned string holds one command's output only. The
 * import tests load the example data and choose user 1 before importing, then look up saved bills
 * by person number. The export test loads the change data, filters the list to one bill number and
 * exports that bill's versions.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Console;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class VaApplyOtherHRImportExportTest {

    /** The console's output: import and export print their log and rows there. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Console console = new Console(new PrintStream(printed, true, StandardCharsets.UTF_8));

    /**
     * Resetting before the command keeps earlier setup output out of the result; commands sent
     * straight to console.run still write to the buffer until the next reset.
     */
    private String run(String line) {
        printed.reset();
        console.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * The steps must stay in this order: the data and the current user have to be set before the
     * import runs, and only the import's output is returned.
     */
    private String importFile() {
        console.run("load data/example.json");
        console.run("user 1");
        return run("import wtabm_vaapply data/import-vaapply.json");
    }

    /**
     * Returns null when no bill with that person number was saved, which the failure tests rely
     * on.
     */
    private static DynamicObject bill(String personNumber) {
        return new HRBaseServiceHelper("wtabm_vaapply").loadDynamicObject(new QFilter("personnumber", "=", personNumber));
    }

    @Test
    void importSavesMatchedBillsWithFileAndLeaveTimes() {
        // Only two bills are expected to pass, because rows 4 to 11 of the file each fail one
        // check.
        assertTrue(importFile().contains("成功2张"));
        DynamicObject li = bill("E002");
        assertEquals(1002L, li.getLong("attfile.id"));
        assertEquals(1002L, li.getLong("attfilebasef7.id"));
        assertEquals(502L, li.getLong("employee.id"));
        assertEquals(li.getLong("id"), li.getLong("originalid"));
        assertEquals("张三", li.getString("handperson"));
        DynamicObject row = li.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(row.getDate("vaentrystartdate"), row.getDate("entrystartdate"));
        assertNotNull(row.getDate("owndate"));
        // compareTo ignores scale, so a stored 3.00 still matches 3, which equals would reject.
        assertEquals(0, row.getBigDecimal("entryvatimehour").compareTo(BigDecimal.valueOf(3)));
        assertEquals(2, li.getDynamicObjectCollection("datesplitentry").size());
        DynamicObject zhang = bill("E001");
        assertNull(zhang.get("handperson"));
        assertEquals(0, zhang.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("entryvatimeday").compareTo(BigDecimal.valueOf(2)));
        assertEquals("年假 2 2026-12-22", zhang.getString("vacationtypelist") + " " + zhang.getBigDecimal("applytime").intValue() + " " + zhang.getString("enddatestr"));
    }

    @Test
    void harmlessMistakesAreLoggedOncePerBill() {
        String out = importFile();
        assertTrue(out.contains("第4行：工号E999在该日期没有生效的考勤档案。"), out);
        assertTrue(out.contains("第5行：您没有该工号考勤档案的休假单代申请权限。"), out);
        assertTrue(out.contains("第6行：休假单没有填写日期，无法匹配考勤档案。"), out);
        assertTrue(out.contains("第7行：考勤档案张三不属于考勤管理组织SZ，不能申请休假单。"), out);
        assertTrue(out.contains("第8行：申请时长为0，无需申请。"), out);
        assertTrue(out.contains("第9行：“休假类型”的值不存在：{\"number\":\"XX\"}"), out);
        assertTrue(out.contains("第10行：休假时间与单据VA-0001重叠。"), out);
        assertTrue(out.contains("第11行：年假额度不足，可用1天，本次申请2天。"), out);
        // Splitting on the row marker gives one more piece than there are matches, so exactly
        // eight messages must appear, one for each failing row above.
        assertEquals(8, out.split("行：").length - 1, out);
        assertNull(bill("E999"));
        assertNull(bill("E003"));
    }

    @Test
    void exportLabelsChangeChainAndTimes() {
        console.run("load data/example.json");
        console.run("load data/vaapply-changes.json");
        console.run("list wtabm_vaapply");
        console.run("filter billno VA-0103");
        String out = run("export wtabm_vaapply");
        // The (?s) flag lets .* cross line breaks, so the pattern only checks order: second change
        // first, then the first change, then the original.
        assertTrue(out.matches("(?s)#5203 .*changenum=第2次变更.*#5202 .*changenum=第1次变更.*#5201 .*changenum=原单.*"), out);
        assertTrue(out.contains("entryapplytime=2.01 | entrystarttimetext=2026-11-02 09:00"), out);
        assertTrue(out.contains("entrystarttimetext=2026-11-02 上午"), out);
        assertTrue(out.contains("导出完成：3行。"), out);
    }
}
