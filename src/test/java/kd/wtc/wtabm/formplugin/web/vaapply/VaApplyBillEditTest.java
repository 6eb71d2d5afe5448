/*
 * Drives the leave bill edit pages end to end through a command console. Each test loads the
 * example data and logs in as user 1, then opens forms, sets fields, runs operations and asserts
 * on page models, client states, tips and stored records. The helpers bill and addRow do the
 * common steps: opening a for-others bill on an attendance file, then adding a leave row through
 * the leave-entry page. Console output goes to a buffer nobody reads; the asserts check the text
 * each c.run call returns.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Console;
import kd.bos.standin.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The leave bill jobs (VaApplyBillEdit, VaApplySingleEdit, VaInfoEdit, VaTypeList) and their harmless mistakes. */
class VaApplyBillEditTest {

    /**
     * The print stream is discarded, but every c.run still returns its output, which the tests
     * search for tips and confirms.
     */
    private final Console c = new Console(new PrintStream(new ByteArrayOutputStream()));

    @BeforeEach
    void load() {
        c.run("load data/example.json");
        c.run("user 1");
    }

    /** A new bill for others on the file. */
    private FormView bill(String file) {
        c.run("open wtabm_vaapply");
        c.run("set attfile " + file);
        return c.page();
    }

    /** Adds a leave row through the leave-entry page; returns what ensure shows. */
    private String addRow(String type, String times) {
        // opaddnewpage opens the leave-entry page over the bill, and the type and time are set on
        // that page. The text from clicking btnok carries any tip that kept the row off the bill.
        c.run("op opaddnewpage");
        c.run("set vacationtype " + type);
        // time takes a start and an end day, optionally followed by am/pm half-day markers, or
        // quoted date-times for hour ranges, as the tests below use.
        c.run("time " + times);
        return c.run("click btnok");
    }

    private static DynamicObjectCollection rows(FormView view) {
        return view.getModel().getEntryEntity("entryentity");
    }

    @Test
    void openNewAndStoredBillsAndChooseFile() {
        c.run("open wtabm_vaapply");
        // A new for-others bill starts with applytyperadio "1"; the self form opened later starts
        // at "0".
        assertEquals("1", c.page().getModel().getValue("applytyperadio"));
        c.run("set org 100");
        // With org 100 chosen, the file lookup lists two rows, including #1002 but not #1003.
        // Setting 1003 directly is refused with a no-permission tip.
        String lookup = c.run("f7 attfilebasef7");
        assertTrue(lookup.contains("2 rows") && lookup.contains("#1002") && !lookup.contains("#1003"), lookup);
        c.run("close");
        assertTrue(c.run("set attfile 1003").contains("tip: 您没有考勤档案王五的代申请权限。"));
        c.run("set attfile 1001");
        assertEquals(true, c.page().getModel().getValue("hasvaplan"));
        // Ticking isneedhand shows handperson and makes both handperson and handreason required,
        // as the show output lists.
        c.run("set isneedhand true");
        assertTrue(c.page().isVisible("handperson"));
        assertTrue(c.run("show").contains("required: handperson, handreason"));
        // A stored bill opens with a caption built from the apply type and the person, and with
        // its one saved row.
        c.run("open wtabm_vaapply 5001");
        assertEquals("为他人申请休假-张三", c.page().getFormShowParameter().getCaption());
        assertEquals(1, rows(c.page()).size());
        c.run("open wtabm_vaapplyself");
        assertEquals("0", c.page().getModel().getValue("applytyperadio"));
        assertEquals("1", c.page().getModel().getValue("billstyle"));
    }

    @Test
    void assistantParamsReplaceRowsOfDraft() {
        bill("1001");
        addRow("701", "2026-12-21 2026-12-21");
        c.run("op save");
        Object pk = c.page().getModel().getDataEntity().getPkValue();
        c.run("close");
        // Params queued with sourceKey HRAIC take effect on the next open. The reopened draft's
        // rows are replaced by one row built from them: the reason, the start day text and an
        // apply time of 2 days, from a morning start to an evening end on the next day.
        for (String p : new String[] {"sourceKey HRAIC", "startdate '2026-12-23 09:00'", "enddate '2026-12-24 18:00'",
                "startmethod 2", "endmethod 2", "applyreason 回家", "applytype 701"}) {
            c.run("param " + p);
        }
        c.run("open wtabm_vaapply " + pk);
        DynamicObject row = rows(c.page()).get(0);
        assertEquals(1, rows(c.page()).size());
        assertEquals("回家", row.getString("entryreason"));
        assertEquals("2026-12-23", row.getString("entrystarttimetext"));
        assertEquals(0, row.getBigDecimal("entryapplytime").compareTo(java.math.BigDecimal.valueOf(2)));
    }

    @Test
    void addRowComputesDurationSplitAndTotals() {
        FormView bill = bill("1001");
        c.run("op opaddnewpage");
        // The type lookup lists three types, shows annual leave with its 6 remaining days in the
        // name, and hides type 704.
        String types = c.run("f7 vacationtype");
        assertTrue(types.contains("3 rows") && types.contains("name=年假（剩余6天）") && !types.contains("#704"), types);
        c.run("pick 701");
        // Two whole days give "2.00天" and one day-split row per day; on the bill row they become
        // 16 hours, 8 per day.
        c.run("time 2026-12-21 2026-12-22");
        FormView page = c.page();
        assertEquals("2.00天", page.getModel().getValue("applytime"));
        assertEquals(2, page.getModel().getEntryEntity("datesplitentry").size());
        c.run("click btnok");
        assertTrue(page.isClosed());
        DynamicObject row = rows(bill).get(0);
        assertEquals(16, row.getBigDecimal("entryvatimehour").intValue());
        assertEquals("2026-12-22", row.getString("entryendtimetext"));
        // sumstr totals the bill by type. After the unsaved row is added, the lookup shows 4 days
        // left instead of 6, so rows still on the page already count against quota.
        assertEquals("年假2天", bill.getClientStates().get("sumstr").get("text"));
        assertEquals(2, bill.getModel().getEntryEntity("datesplitentry").size());
        c.run("op opaddnewpage");
        assertTrue(c.run("f7 vacationtype").contains("name=年假（剩余4天）"));
    }

    @Test
    void editAndDeleteRows() {
        FormView bill = bill("1001");
        addRow("701", "2026-12-21 2026-12-21");
        // Rows: one full day plus one afternoon half day, 1.5 days in all.
        addRow("701", "2026-12-29 2026-12-29 pm pm");
        c.run("rows entryentity 1");
        c.run("op editrow");
        assertEquals("0.50天", c.page().getModel().getValue("applytime"));
        // While row 1 is edited, the lookup shows 5 left: 6 minus row 0's 1 day, so the edited
        // row's own 0.5 is left out.
        assertTrue(c.run("f7 vacationtype").contains("name=年假（剩余5天）"));
        c.run("close");
        // Morning of one day to morning of the next is 1.5 days, so the total becomes 1 + 1.5 =
        // 2.5. Deleting row 0 leaves 1.5 and the edited row's two day-split rows.
        c.run("time 2026-12-29 2026-12-30 am am");
        c.run("click btnok");
        assertEquals("2026-12-30 上午", rows(bill).get(1).getString("entryendtimetext"));
        assertEquals("年假2.5天", bill.getClientStates().get("sumstr").get("text"));
        c.run("rows entryentity 0");
        c.run("op deleteentry");
        assertEquals(1, rows(bill).size());
        assertEquals("年假1.5天", bill.getClientStates().get("sumstr").get("text"));
        assertEquals(2, bill.getModel().getEntryEntity("datesplitentry").size());
    }

    @Test
    void saveAndSubmitStoreBillWithStatus() {
        FormView draft = bill("1001");
        addRow("701", "2026-12-21 2026-12-22");
        c.run("op save");
        c.run("open wtabm_vaapply " + draft.getModel().getDataEntity().getPkValue());
        FormView bill = c.page();
        // Submit stores status B, a submit date, an originalid equal to the bill's own id, the
        // entry ids seen on the page, employee 501 taken from the file, and two day-split rows. No
        // wtabm_vainfo page is left open.
        assertTrue(c.run("op submit").contains("success: 提交成功"));
        DynamicObject stored = Store.get().read("wtabm_vaapply", bill.getModel().getDataEntity().getPkValue());
        assertEquals("B true " + stored.getLong("id"), stored.getString("billstatus") + " " + (stored.getDate("submitdate") != null)
                + " " + stored.getLong("originalid"));
        assertEquals(rows(bill).get(0).getLong("id"), stored.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
        assertEquals(501L, stored.getLong("employee.id"));
        assertEquals(2, stored.getDynamicObjectCollection("datesplitentry").size());
        assertTrue(bill.isVisible("quotainfodetail"));
        assertTrue(Session.get().pages().stream().noneMatch(p -> "wtabm_vainfo".equals(p.getFormId())));
    }

    @Test
    void singleStyleEnsuresOnSubmitAndAsksBeforeClosing() {
        c.run("open wtabm_vaapplyself");
        FormView bill = c.page();
        // The self form uses the single style: there is no entry grid, only an embedded page whose
        // id sits in the page cache under singlePageId, and its fields are set by switching to
        // that page.
        assertTrue(bill.isVisible("single_flex") && !bill.isVisible("entryentity"));
        c.run("set attfile 1001");
        c.run("page " + bill.getPageCache().get("singlePageId"));
        c.run("set vacationtype 701");
        c.run("time 2026-12-21 2026-12-22");
        c.run("page " + bill.getPageId());
        // Saving copies the single page's values into one entry row of 2 days.
        c.run("op save");
        assertEquals(2, rows(bill).get(0).getBigDecimal("entryvatimeday").intValue());
        FormView single = Session.get().page(bill.getPageCache().get("singlePageId"));
        c.run("page " + single.getPageId());
        // Changing the single page to one day without saving makes close ask for confirmation.
        // Answering no keeps the bill; submit then writes the one-day row and puts the single page
        // in VIEW.
        c.run("time 2026-12-23 2026-12-23");
        c.run("page " + bill.getPageId());
        assertTrue(c.run("close").contains("confirm: 检测到您有更改内容。"));
        c.run("answer no");
        c.run("op submit");
        assertEquals("B", bill.getModel().getValue("billstatus"));
        assertEquals(1, rows(bill).size());
        assertEquals(1, rows(bill).get(0).getBigDecimal("entryvatimeday").intValue());
        assertEquals("VIEW", Session.get().page(bill.getPageCache().get("singlePageId")).getFormShowParameter().getStatus().name());
        c.run("close");
        c.run("open wtabm_vaapplyself");
        FormView other = c.page();
        c.run("set attfile 1002");
        c.run("page " + other.getPageCache().get("singlePageId"));
        c.run("set vacationtype 702");
        c.run("page " + other.getPageId());
        // On another bill with an unsaved type change, the close prompt names the changed field.
        // Answering yes closes it, and all three pages end closed.
        assertTrue(c.run("close").contains("已修改：休假类型"));
        c.run("answer yes");
        assertTrue(bill.isClosed() && single.isClosed() && other.isClosed());
    }

    @Test
    void changeFormAndQuotaPopups() {
        FormView bill = bill("1001");
        addRow("701", "2026-12-21 2026-12-22");
        c.run("op submit");
        // After submit, update opens wtabm_vaupdate with the bill's pk as parentid.
        c.run("op update");
        assertEquals("wtabm_vaupdate", c.page().getFormId());
        assertEquals(bill.getModel().getDataEntity().getPkValue(), c.page().getFormShowParameter().getCustomParam("parentid"));
        c.run("close");
        // The quota detail shows 4 usable and 2 frozen: the two submitted days are held out of the
        // 6.
        c.run("op quotainfodetail");
        DynamicObject quota = c.page().getModel().getEntryEntity("entryentity").get(0);
        assertEquals(4, quota.getBigDecimal("usablevalue").intValue());
        assertEquals(2, quota.getBigDecimal("freezevalue").intValue());
        c.run("close");
        c.run("op opaddnewpage");
        c.run("set vacationtype 701");
        // The quotainfo button on the entry page opens wtabm_vaquotainfo with the same 4 usable
        // days.
        c.run("click quotainfo");
        assertEquals("wtabm_vaquotainfo", c.page().getFormId());
        assertEquals(4, c.page().getModel().getEntryEntity("entryentity").get(0).getBigDecimal("usablevalue").intValue());
    }

    @Test
    void lastRowAndEmptyBillCannotBeSaved() {
        FormView bill = bill("1001");
        // Saving a bill with no rows and deleting its only row give the same keep-one tip. A bill
        // without a file cannot be saved at all.
        assertTrue(c.run("op save").contains("tip: 最少需要保留1条休假信息。"));
        addRow("701", "2026-12-21 2026-12-21");
        c.run("rows entryentity 0");
        assertTrue(c.run("op deleteentry").contains("tip: 最少需要保留1条休假信息。"));
        assertEquals(1, rows(bill).size());
        c.run("open wtabm_vaapply");
        assertTrue(c.run("op save").contains("tip: 请先选择考勤档案。"));
    }

    @Test
    void typeWithoutPlanAndEndBeforeStartGiveTips() {
        c.run("open wtabm_vaapplyself");
        FormView bill = c.page();
        c.run("set attfile 1003");
        c.run("page " + bill.getPageCache().get("singlePageId"));
        c.run("set vacationtype 704");
        // Type 704 on file 1003 has no leave plan, so entering times is refused; for type 702, an
        // end before the start is refused.
        assertTrue(c.run("time 2026-12-21 2026-12-22").contains("tip: 未设置休假方案，无法申请休假。"));
        c.run("set vacationtype 702");
        assertTrue(c.run("time 2026-12-22 2026-12-21").contains("tip: 结束时间不能早于开始时间。"));
    }

    @Test
    void overlapQuotaAndRequiredReasonStopTheRow() {
        FormView bill = bill("1001");
        // A row that overlaps stored bill VA-0001 is refused, while a morning half day and an
        // afternoon half day on the same day fit side by side.
        assertTrue(addRow("701", "2026-12-28 2026-12-28").contains("tip: 休假时间与单据VA-0001重叠。"));
        c.run("close");
        addRow("701", "2026-12-21 2026-12-21 am am");
        addRow("701", "2026-12-21 2026-12-21 pm pm");
        assertEquals(2, rows(bill).size());
        c.run("op opaddnewpage");
        c.run("set vacationtype 702");
        // An hour range inside the afternoon half day overlaps row 2 of this bill. Moved to the
        // next day, the row is then stopped only for its missing reason.
        assertTrue(c.run("time '2026-12-21 16:00' '2026-12-21 17:00'").contains("tip: 休假时间与本单第2条休假信息重叠。"));
        c.run("time '2026-12-22 16:00' '2026-12-22 17:00'");
        assertTrue(c.run("click btnok").contains("tip: 请填写休假事由。"));
        c.run("set reasontext 感冒");
        c.run("click btnok");
        assertEquals(3, rows(bill).size());
        bill("1002");
        // File 1002 has 1 day usable, so a 2-day row is refused and the entry page stays open.
        // After two half days, the first row is widened to a full day, and save then reports 0
        // usable against 0.5 requested.
        assertTrue(addRow("701", "2026-12-21 2026-12-22").contains("tip: 年假额度不足，可用1天，本次申请2天。"));
        assertEquals("wtabm_vainfo", c.page().getFormId());
        c.run("time 2026-12-21 2026-12-21 am am");
        c.run("click btnok");
        addRow("701", "2026-12-22 2026-12-22 am am");
        c.run("rows entryentity 0");
        c.run("op editrow");
        c.run("time 2026-12-21 2026-12-21");
        c.run("click btnok");
        assertTrue(c.run("op save").contains("年假额度不足，可用0天，本次申请0.5天。"));
    }
}
