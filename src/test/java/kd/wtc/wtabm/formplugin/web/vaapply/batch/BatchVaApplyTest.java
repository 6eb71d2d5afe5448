/*
 * Exercises the batch leave bill forms through the console: adding rows for several files, editing
 * one row, save and submit checks, change bills, the history list and the mobile pages. Each test
 * loads the example data and sets user 1 first. Adding rows opens a picker and then a leave page;
 * ensure checks each picked file and lists the failed ones on a check-result page, and closing
 * that page merges the passed files into the bill's grid. Change bills are opened with a parent
 * parameter and lock the parent while their page stays open.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Console;
import kd.bos.standin.FormView;
import kd.bos.standin.Session;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;

/** The batch leave bill jobs: rows, edit, checks, changes, the history list, mobile pages; then the harmless mistakes. */
class BatchVaApplyTest {

    /**
     * Output is discarded; assertions use the text that run returns.
     */
    private final Console c = new Console(new PrintStream(new ByteArrayOutputStream()));

    @BeforeEach
    void load() {
        c.run("load data/example.json");
        c.run("user 1");
    }

    private DynamicObjectCollection rows() {
        return c.page().getModel().getEntryEntity("entryentity");
    }

    /** Fills the open add/edit page's leave and returns what ensure shows. */
    private String leave(String type, String start, String end) {
        c.run("set vacationtype " + type);
        c.run("set startdate " + start);
        c.run("set enddate " + end);
        return c.run("op ensure");
    }

    @Test
    void addRowsMergesPassedFilesAndListsFailedOnes() {
        c.run("open wtabm_batchvaapply");
        c.run("set adminorg 100");
        c.run("set org 100");
        c.run("op addentry");
        c.run("op addentry");
        // Both files fail the first try, so nothing is added; on the second try only file 1002
        // fails and file 1001 is merged after the close.
        c.run("pick 1001 1002");
        assertTrue(leave("701", "2026-03-02", "2026-03-03").contains("rowno=1 | title=KQ001 张三 | message=休假时间与单据BVA-0001重叠。"));
        c.run("close");
        String shown = leave("701", "2026-03-16", "2026-03-17");
        assertTrue(shown.contains("wtbs_batchbillcheckresult") && shown.contains("rowno=2 | title=KQ002 李四 | message=年假额度不足，可用1天，本次申请2天。"), shown);
        shown = c.run("close");
        assertEquals(1, rows().size());
        DynamicObject row = rows().get(0);
        assertEquals(1001L, row.getLong("attfile.id"));
        assertEquals("年假", row.getString("vacationtypelist"));
        assertEquals(0, row.getBigDecimal("applytime").compareTo(new java.math.BigDecimal(2)));
        assertTrue(shown.contains("summary=共1人，合计2天") && shown.contains("startdatestr=2026-03-16"), shown);
        c.run("op addentry");
        c.run("op addentry");
        c.run("pick 1002");
        // Type 702 needs a reason; the leave page stays open, so setting the reason and running
        // ensure again adds the row, giving 2 days plus 8 hours.
        assertTrue(leave("702", "2026-03-05", "2026-03-05").contains("message=请填写休假事由。"));
        c.run("close");
        c.run("set reason 就医");
        shown = c.run("op ensure");
        assertEquals(2, rows().size());
        assertTrue(shown.contains("summary=共2人，合计2天8小时"), shown);
    }

    @Test
    void editOneRowWritesBackThatRow() {
        c.run("open wtabm_batchvaapply 8001");
        c.run("rows entryentity 0");
        // rows selects row 0 first, and modifyentry edits only that row; ensure writes 3 days back
        // to it and leaves row 1 at 8 hours.
        String shown = c.run("op modifyentry");
        assertTrue(shown.contains("applytimetxt=2天") && shown.contains("hidden: advconap"), shown);
        assertTrue(c.run("time 2026-03-02 2026-03-04").contains("applytimetxt=3天"));
        shown = c.run("op ensure");
        assertEquals("wtabm_batchvaapply", c.page().getFormId());
        assertEquals(0, rows().get(0).getBigDecimal("applytime").compareTo(new java.math.BigDecimal(3)));
        assertEquals(0, rows().get(1).getBigDecimal("applytime").compareTo(new java.math.BigDecimal(8)));
        assertTrue(shown.contains("summary=共2人，合计3天8小时") && shown.contains("enddatestr=2026-03-04"), shown);
    }

    @Test
    void failedSaveOrListSubmitShowsRowCheckResult() {
        c.run("open wtabm_batchvaapply 8002");
        String shown = c.run("op save");
        assertTrue(shown.contains("保存校验结果") && shown.contains("title=KQ002 李四 | message=年假额度不足"), shown);
        // Two closes: first the check-result page, then the bill.
        c.run("close");
        c.run("close");
        c.run("list wtabm_batchvaapply");
        c.run("select 8002");
        shown = c.run("op submit");
        // A failed list submit leaves the bill in status A; discard then moves it to F.
        assertTrue(shown.contains("提交校验结果") && shown.contains("共1行，1行未通过校验。"), shown);
        c.run("close");
        assertTrue(c.run("show").contains("#8002 billno=BVA-0002 | billstatus=A"));
        c.run("open wtabm_batchvaapply 8002");
        assertTrue(c.run("op discard").contains("billstatus=F"));
        c.run("open wtabm_batchvaapply");
        assertTrue(c.run("op save").contains("tip: 请添加休假人员。"));
    }

    @Test
    void changeBillCancelsAndRestoresRows() {
        // The parent parameter must be set before each open of the change form, and its rows point
        // to the parent's rows through entryparent.
        c.run("param parent 8001");
        c.run("open wtabm_batchvaupdate");
        assertTrue(c.page().getModel().getDataEntity().getBoolean("ischangebill"));
        assertEquals(8101L, rows().get(0).getLong("entryparent"));
        // Change type 2 marks every row as not taken, showing 0 days against the earlier 2 days 8
        // hours; type 1 clears the mark again.
        assertTrue(c.run("set changetype 2").contains("summary=共0人，合计0天（变更前2天8小时）"));
        assertTrue(rows().stream().allMatch(r -> r.getBoolean("isnotleave")));
        c.run("set changetype 1");
        assertTrue(rows().stream().noneMatch(r -> r.getBoolean("isnotleave")));
        c.run("rows entryentity 1");
        String shown = c.run("op cancelentry");
        assertTrue(shown.contains("summary=共1人，合计2天（变更前2天8小时）") && shown.contains("ops=[uncancelentry,changedetail]"), shown);
        assertTrue(c.run("op changedetail").contains("fieldname=已撤销 | oldvalue=否 | newvalue=是"));
        c.run("close");
        shown = c.run("op uncancelentry");
        assertFalse(rows().get(1).getBoolean("isnotleave"));
        assertTrue(shown.contains("summary=共2人，合计2天8小时") && !shown.contains("uncancelentry"), shown);
        c.run("op changedetail");
        assertEquals("wtbs_showchangedetail", c.page().getFormId());
        assertEquals("wtabm_batchvaupdate", c.page().getFormShowParameter().getCustomParam("entityName"));
        assertEquals(8001L, (long) c.page().getFormShowParameter().getCustomParam("parentid"));
    }

    @Test
    void historyListOpensEachBillReadOnlyAndCloseFreesTheLock() {
        c.run("param parent 8001");
        c.run("open wtabm_batchvaupdate");
        c.run("rows entryentity 0");
        c.run("op cancelentry");
        // Submitting the change bill opens the history list, which the test finds among the
        // session's pages by form id.
        c.run("op submit");
        FormView change = c.page();
        String list = Session.get().pages().stream().filter(p -> "bos_list".equals(p.getFormId())).findFirst().orElseThrow().getPageId();
        String shown = c.run("page " + list);
        int change1 = shown.indexOf("changenum=第1次变更");
        assertTrue(change1 > 0 && change1 < shown.indexOf("#8001 billno=BVA-0001 | changenum=原单信息"), shown);
        assertTrue(c.run("filter billstatus B").contains("changenum=第1次变更"));
        c.run("filter billstatus");
        // Linking to the change bill's own number only gives a tip; linking to the original opens
        // it read-only.
        assertTrue(c.run("link billno " + change.getModel().getDataEntity().getPkValue()).contains("tip: "
                + BillUnifyKDStringHelper.repeat(change.getModel().getDataEntity().getString("billno"))));
        c.run("link billno 8001");
        assertEquals("wtabm_batchvaapply", c.page().getFormId());
        assertEquals(OperationStatus.VIEW, c.page().getFormShowParameter().getStatus());
        c.run("page " + change.getPageId());
        // Closing the change page frees the lock, so the change form opens again with both rows.
        c.run("close");
        c.run("param parent 8001");
        c.run("open wtabm_batchvaupdate");
        assertEquals(2, rows().size());
    }

    @Test
    void mobileBillAndEntrySearch() {
        String shown = c.run("open wtabm_batchvaapplymob 8001");
        assertTrue(shown.contains("summary=共2人，合计2天8小时") && shown.contains("hidden: flexchangetype"), shown);
        c.run("click searchimage");
        assertEquals("wtabm_batchvaentrymob", c.page().getFormId());
        assertEquals(2, rows().size());
        c.run("search mobilesearchap KQ001");
        assertEquals(1, rows().size());
        assertFalse(c.page().isVisible("flexpanelap1"));
        // An empty search goes back to the mobile bill page.
        c.run("search mobilesearchap");
        assertEquals("wtabm_batchvaapplymob", c.page().getFormId());
    }

    @Test
    void harmlessMistakes() {
        c.run("open wtabm_batchvaapply");
        // Adding rows before the organisation is chosen is refused.
        assertTrue(c.run("op addentry").contains("tip: 请先选择"));
        c.run("close");
        c.run("open wtabm_batchvaapply 8001");
        c.run("op addentry");
        c.run("op addentry");
        c.run("pick 1001");
        assertTrue(leave("701", "2026-03-05", "2026-03-04").contains("tip: 结束时间不能早于开始时间。"));
        // A one-day April leave still hits the 31-day limit, so the span counts bill 8001's
        // existing rows too; the leave page stays open.
        assertTrue(leave("701", "2026-04-10", "2026-04-10").contains("tip: 一张批量休假单的休假日期跨度不能超过31天。"));
        assertEquals("wtabm_batchvainfo", c.page().getFormId());
        c.run("close");
        c.run("param parent 8001");
        c.run("open wtabm_batchvaupdate");
        c.run("param parent 8001");
        // While the first change page is open, a second open of the same parent is refused.
        assertTrue(c.run("open wtabm_batchvaupdate").contains("单据正在被管理员变更，请稍后再试。"));
        c.run("rows entryentity 1");
        c.run("op cancelentry");
        c.run("load src/test/resources/data/batch-overlap.json");
        // After overlap data is loaded, restoring the row fails and the row stays cancelled, with
        // zero time and a cancelled sub-row.
        assertTrue(c.run("op uncancelentry").contains("error: 休假时间与单据VA-0301重叠。"));
        assertTrue(rows().get(1).getBoolean("isnotleave"));
        assertTrue(rows().get(1).getBigDecimal("applytime").signum() == 0 && rows().get(1).getDynamicObjectCollection("subentryentity").get(0).getBoolean("cancelstatus"));
        c.run("open wtabm_batchvaapplymob 8001");
        c.run("click searchimage");
        c.run("search mobilesearchap 王五");
        // A search with no match empties the list and shows the empty-result panel.
        assertTrue(rows().isEmpty() && c.page().isVisible("flexpanelap1"));
    }
}
