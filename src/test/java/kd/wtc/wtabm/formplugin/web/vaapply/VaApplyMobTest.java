/*
 * Runs the mobile leave pages through the console: the own-bill and for-others edit forms, the
 * leave type chooser, the date page, the lactation time-frame popup and the approval view. The
 * helpers pick the user and open a form (bill), run several commands and join their output (run),
 * load extra JSON rows from a temp file (load), and pick and confirm times on the date page
 * (dates). Tests assert on the bill's model and client states, the store and the data mutex.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mutex.DataMutex;
import kd.bos.standin.Console;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

/** The mobile leave bill jobs (edit, view, type chooser, date page, lactation time popup) and their harmless mistakes. */
class VaApplyMobTest {

    private final Console c = new Console(new PrintStream(new ByteArrayOutputStream()));

    @BeforeEach
    void load() {
        c.run("load data/example.json");
    }

    private String run(String... lines) {
        // Joining each command's returned text lets one contains check catch a tip from any step.
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(c.run(line));
        }
        return out.toString();
    }

    /** A new bill of the user: for others (user 1) on the file of the person row picked, or the user's own. */
    private FormView bill(String user, Integer personRow) {
        // With no person row, the user's own form opens and fills the file from the user.
        // Otherwise the for-others form opens, and the person is picked by row index in the
        // selection list.
        run("user " + user, personRow == null ? "open wtabm_vaapplymob_self" : "open wtabm_vaapplymob");
        FormView bill = c.page();
        if (personRow != null) {
            run("op openselectperson", "rows entryentity " + personRow, "click entryentity");
        }
        return bill;
    }

    /** Loads rows given as JSON, e.g. dates relative to today. */
    private void load(String json) {
        try {
            // Rows go through a temp file because load takes a path; this lets a test build dates
            // relative to today.
            java.nio.file.Path file = java.nio.file.Files.createTempFile("rows", ".json");
            java.nio.file.Files.write(file, json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            c.run("load " + file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The date page of the current card: times picked, then confirmed. */
    private String dates(String times) {
        // Opens the date page from the current card, enters the times and confirms; the joined
        // text carries any tip the confirm raised.
        return run("click startdateflex", "time " + times, "click btndetermine");
    }

    private static DynamicObject row(FormView view, int i) {
        return view.getModel().getEntryEntity("entryentity").get(i);
    }

    private static Object text(FormView view, String key) {
        // The text a page sent to the client for a control, such as the total in vasumtimeflex.
        return view.getClientStates().get(key).get("text");
    }

    @Test
    void newBillFillsTheUsersFile() {
        FormView self = bill("2", null);
        assertEquals("0", self.getModel().getValue("applytyperadio"));
        // User 2's own bill gets a VAAPPLYSELF- number and is filled with file 1002, employee 502
        // and org 100, with flexpanelap7 disabled.
        assertTrue(self.getModel().getDataEntity().getString("billno").startsWith("VAAPPLYSELF-"));
        assertEquals(1002L, self.getModel().getDataEntity().getLong("attfile.id"));
        assertEquals(502L, self.getModel().getDataEntity().getLong("employee.id"));
        assertEquals(100L, self.getModel().getDataEntity().getLong("org.id"));
        assertEquals(false, self.getClientStates().get("flexpanelap7").get("enable"));
        assertEquals("1", self.getModel().getValue("billstyle"));
        // A user with no employee and a user whose file is disabled both get a tip on open;
        // without an employee, flexpanelap1 stays hidden.
        assertTrue(run("user 6003", "open wtabm_vaapplymob_self").contains("tip: 当前用户未关联员工，无法申请。"));
        assertFalse(c.page().isVisible("flexpanelap1"));
        assertTrue(run("user 6002", "open wtabm_vaapplymob_self").contains("tip: 考勤档案孙七已停用。"));
    }

    @Test
    void pickPersonThenOrgClearsBill() {
        run("user 1", "open wtabm_vaapplymob");
        FormView bill = c.page();
        String persons = run("f7 attfilebasef7");
        // The person list shows KQ001 and KQ002 but not KQ003, and it is a mobile list, not
        // bos_listf7.
        assertTrue(persons.contains("typename=张三 KQ001") && persons.contains("typename=李四 KQ002") && !persons.contains("KQ003")
                && !persons.contains("bos_listf7"), persons);
        run("rows entryentity 1", "click entryentity");
        assertEquals(502L, bill.getModel().getDataEntity().getLong("employee.id"));
        assertEquals(1002L, bill.getModel().getDataEntity().getLong("attfilebasef7.id"));
        // Changing the org asks first because it clears the bill. After org 200, the employee is
        // gone and one empty entry row remains.
        assertTrue(run("f7 org").contains("组织切换，将清除单据信息"));
        assertTrue(run("answer yes").contains("#200 number=SZ"));
        run("pick 200");
        assertEquals(200L, bill.getModel().getDataEntity().getLong("org.id"));
        assertNull(bill.getModel().getValue("employee"));
        assertEquals(1, bill.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void typeAndDatesComputeTheRow() {
        FormView bill = bill("1", 0);
        run("click flexentryvacationtype", "rows entryentity 0", "click entryentity");
        // Picking type 701 writes its 6 remaining days onto the row. Two whole days then give
        // 2.00天, 16 hours and two day-split rows.
        assertEquals("年假剩余6.00天", row(bill, 0).getString("entryquotainfo"));
        dates("2026-12-21 2026-12-22");
        DynamicObject row = row(bill, 0);
        assertEquals("2.00天", row.getString("entryapplytimetext"));
        assertEquals(16, row.getBigDecimal("entryvatimehour").intValue());
        assertEquals("2026-12-22", row.getString("entryendtimetext"));
        assertEquals(2, bill.getModel().getEntryEntity("datesplitentry").size());
        assertEquals("2天", text(bill, "vasumtimeflex"));
        // Opening and closing the date page raises no error and leaves the row unchanged.
        assertFalse(run("click startdateflex", "close").contains("error:"));
        assertEquals("2026-12-22", row(bill, 0).getString("entryendtimetext"));
        run("op newentry", "set entryvacationtype 702 1");
        dates("2026-12-23 2026-12-23");
        run("op newentry", "set entryvacationtype 701 2");
        // With 2 days of 701 already on row 0, a 5-day 701 row is refused against 4 usable: 6
        // minus 2.
        assertTrue(dates("2027-01-04 2027-01-08").contains("tip: 年假额度不足，可用4天，本次申请5天。"));
    }

    @Test
    void lactationMethodAndTimeFrames() {
        FormView bill = bill("2", null);
        run("set entryvacationtype 703 0");
        // Type 703 sets specialvatype to "1" and shows the flexpanelbreleave panel.
        assertEquals("1", row(bill, 0).getString("specialvatype"));
        assertTrue(bill.isVisible("flexpanelbreleave"));
        dates("2026-12-21 2026-12-25");
        assertTrue(run("click flexentryspemeth").contains("typename=自定义时段"));
        // Range values are seconds from midnight, as the later "08:00-08:30" shows: 28800 is 08:00
        // and 30600 is 08:30.
        run("rows entryentity 2", "click entryentity", "click flexentrytimeframe", "set timerangestart 28800 0", "set timerangeend 30600 0");
        // Cancelling the time-frame popup still sets the method to 自定义时段 (#3), but the row gets no
        // apply time.
        assertTrue(run("click btn_cancel").contains("specialvamethod=自定义时段#3"));
        assertNull(row(bill, 0).getString("entryapplytimetext"));
        run("click flexentrytimeframe", "set timerangestart 28800 0", "set timerangeend 30600 0", "click btn_ok");
        DynamicObject row = row(bill, 0);
        // Half an hour on each of the 5 days gives 2.50小时 and 5 vadetailentry rows.
        assertEquals("08:00-08:30", row.getString("timeframeshow"));
        assertEquals("2.50小时", row.getString("entryapplytimetext"));
        assertEquals(5, row.getDynamicObjectCollection("vadetailentry").size());
        assertEquals("2.5小时", text(bill, "vasumtimeflex"));
    }

    @Test
    void rowsSaveSubmitAndFileVersion() {
        FormView bill = bill("2", null);
        run("set entryvacationtype 702 0");
        dates("2026-12-21 2026-12-21");
        // A row is added and deleted again, so save works on the one filled row and opens the self
        // approval view. The store holds status A with originalid equal to the pk.
        run("set entryreason 看病 0", "op newentry", "op mob_deleteentry", "op save");
        Object pk = bill.getModel().getDataEntity().getPkValue();
        assertEquals("wtabm_vaapplyappro_self", c.page().getFormId());
        DynamicObject saved = Store.get().read("wtabm_vaapply", pk);
        assertEquals("A " + pk, saved.getString("billstatus") + " " + saved.getLong("originalid"));
        run("open wtabm_vaapplymob_self " + pk);
        // Reopening for edit makes user 2 the holder of the modify lock on the pk, and saving
        // releases it.
        assertEquals(2L, (long) DataMutex.create().getHolder(pk.toString(), "wtabm_vaapplyself", "modify"));
        run("op save");
        assertNull(DataMutex.create().getHolder(pk.toString(), "wtabm_vaapplyself", "modify"));
        // Submit shows the mobile success page and stores status B.
        assertTrue(run("open wtabm_vaapplymob_self " + pk, "op submit").contains("wtbs_mobsuccess"));
        assertEquals("休假申请提交成功", c.page().getFormShowParameter().getCaption());
        assertEquals("B", Store.get().read("wtabm_vaapply", pk).getString("billstatus"));
        LocalDate change = LocalDate.now().plusDays(10);
        // The leave day is ten days ahead, moved forward to the following Monday if it falls on
        // Friday to Sunday, so it is never before the version change.
        LocalDate leave = change.plusDays(change.getDayOfWeek().getValue() >= 5 ? 8 - change.getDayOfWeek().getValue() : 0);
        // These are two versions of file 6101: the first, marked current, ends the day before the
        // change, and the second starts on it. Saving leave on the new version asks first, and yes
        // moves the bill to 6102.
        load("{\"wtp_attfilebase\": [{\"id\": 6101, \"boid\": 6101, \"name\": \"赵六\", \"employee\": 6501, \"org\": 200, "
                + "\"bsed\": \"2025-01-01\", \"bsled\": \"" + change.minusDays(1) + "\", \"iscurrentversion\": true, \"vaplan\": 401, "
                + "\"varule\": 421, \"shift\": 601}, {\"id\": 6102, \"boid\": 6101, \"name\": \"赵六\", \"employee\": 6501, \"org\": 200, "
                + "\"bsed\": \"" + change + "\", \"vaplan\": 401, \"varule\": 421, \"shift\": 601}]}");
        FormView other = bill("6001", null);
        run("set entryvacationtype 702 0");
        dates(leave + " " + leave);
        assertTrue(run("set entryreason 看病 0", "op save").contains("confirm: 休假日期的考勤档案版本（" + change + "起生效）与单据的不同"));
        run("answer yes");
        assertEquals(6102L, Store.get().read("wtabm_vaapply", other.getModel().getDataEntity().getPkValue()).getLong("attfilebasef7.id"));
    }

    @Test
    void viewPageFoldsModifiesAndMovesOn() {
        bill("2", null);
        run("set entryvacationtype 702 0");
        dates("2026-12-21 2026-12-21");
        run("set entryreason 看病 0", "op newentry", "set entryvacationtype 702 1");
        dates("2026-12-22 2026-12-22");
        run("set entryreason 复诊 1", "op save");
        FormView view = c.page();
        // Saving two rows opens the view in VIEW status. panelup folds the cards and swaps in
        // paneldown, and tblmodity reopens the bill for edit.
        assertEquals("VIEW", view.getFormShowParameter().getStatus().name());
        assertTrue(view.isVisible("buttonflex") && !view.isVisible("approvalflex") && view.isVisible("panelup"));
        run("click panelup");
        assertEquals(false, ((java.util.Map<?, ?>) view.getClientStates().get("entryentity").get("childVisible1")).get("cardflex"));
        assertTrue(view.isVisible("paneldown") && !view.isVisible("panelup"));
        assertTrue(run("click tblmodity").contains("wtabm_vaapplymob_self 休假申请 (EDIT)"));
        run("close", "op submit", "close");
        // After submit, unsubmit passes flagWorkFlow=false and flagFromMyBill=true, and delete
        // removes the bill from the store.
        assertTrue(run("op unsubmit").contains("params={flagWorkFlow=false, flagFromMyBill=true}"));
        run("op delete");
        assertTrue(c.page() != null && Store.get().read("wtabm_vaapply", view.getModel().getDataEntity().getPkValue()) == null);
        run("user 1", "param businessKey 5001", "open wtabm_vaapplyappro");
        // Bill 5001, opened through the approval form, shows the change buttons. Modify is refused
        // on its status, and change opens wtabm_vaupdate_change with changeId 5001.
        assertTrue(c.page().isVisible("changebuttonflex") && !c.page().isVisible("buttonflex"));
        assertTrue(run("click tblmodity").contains("tip: 单据状态已变化，不能执行该操作"));
        assertTrue(run("click tblchange").contains("wtabm_vaupdate_change 变更申请 (ADDNEW) params={changeId=5001}"));
    }

    @Test
    void typeChooserRows() {
        FormView bill = bill("1", 0);
        run("click flexentryvacationtype");
        DynamicObjectCollection rows = c.page().getModel().getEntryEntity("entryentity");
        // The chooser lists three types with a deduction flag, remaining time and unit, and gives
        // an apply-mode text with the minimum; row 2 shows "-" for its minimum.
        assertEquals(3, rows.size());
        assertEquals(true, rows.get(0).getBoolean("isdeduction"));
        assertEquals("6.00", rows.get(0).getString("remaintime"));
        assertEquals("天", rows.get(0).getString("unit"));
        assertEquals("按天请假，0.50天起申请。", rows.get(0).getString("voapplymode"));
        assertEquals("按小时请假，-小时起申请。", rows.get(2).getString("voapplymode"));
        assertEquals("共1 小时。", rows.get(1).getString("totaltime"));
        run("rows entryentity 1", "click entryentity");
        assertEquals(702L, row(bill, 0).getLong("entryvacationtype.id"));
    }

    @Test
    void harmlessMistakesOnTheBill() {
        // The date page checks for a person first, then for a leave type.
        assertTrue(run("user 1", "open wtabm_vaapplymob", "click startdateflex").contains("tip: 请选择休假人员。"));
        run("op openselectperson", "rows entryentity 0", "click entryentity");
        assertTrue(run("click startdateflex").contains("tip: 请先选择休假单的类型，再选择时间。"));
        assertTrue(run("op mob_deleteentry").contains("tip: 请至少保留一条记录。"));
        run("set entryvacationtype 702 0");
        dates("2026-12-21 2026-12-21");
        // Save checks the reason per row, and submit checks the one-hour minimum. An overlap with
        // VA-0001 keeps the mobile form open.
        assertTrue(run("op save").contains("tip: 第1条休假：请填写休假事由。"));
        dates("'2026-12-21 09:00' '2026-12-21 09:30'");
        assertTrue(run("set entryreason 看病 0", "op submit").contains("tip: 第1条休假：单次申请时长不能少于1小时。"));
        run("set entryvacationtype 701 0");
        dates("2026-12-28 2026-12-28");
        assertTrue(run("op save").contains("tip: 第1条休假：休假时间与单据VA-0001重叠。"));
        assertEquals("wtabm_vaapplymob", c.page().getFormId());
        bill("2", null);
        run("set entryvacationtype 701 0");
        // On user 2's file with 1 day usable, a 2-day row is refused and the row is left without
        // an apply time.
        assertTrue(dates("2026-12-21 2026-12-22").contains("tip: 年假额度不足，可用1天，本次申请2天。"));
        assertNull(row(c.page(), 0).getString("entryapplytimetext"));
    }

    @Test
    void harmlessMistakesOnTimeFrames() {
        bill("2", null);
        run("set entryvacationtype 703 0", "click flexentryspemeth", "rows entryentity 2", "click entryentity", "click flexentrytimeframe");
        run("op newentry", "op newentry", "op newentry");
        // Adding past five time ranges gives a tip, and the popup keeps five rows.
        assertTrue(run("op newentry").contains("tip: 最多增加5个时间范围设置。"));
        assertEquals(5, c.page().getModel().getEntryEntity("entryentity").size());
        run("set timerangestart 28800 0", "set timerangeend 30600 0", "set timerangestart 30000 1", "set timerangeend 31000 1");
        // 30000 falls inside 28800–30600, so the ranges overlap, confirm is refused and the popup
        // stays open.
        assertTrue(run("click btn_ok").contains("tip: 时间范围不能重叠。"));
        assertEquals("wtabm_vaapplymobtime", c.page().getFormId());
    }
}
