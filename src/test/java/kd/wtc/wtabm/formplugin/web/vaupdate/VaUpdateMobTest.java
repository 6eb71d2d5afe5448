/*
 * Tests the mobile change bill against data/example.json, reloaded before each test. change() sets
 * the user and businessKey, opens a bill's view form and clicks tblchange. It returns the change
 * page that click left current. run() executes a sequence of console lines and keeps their joined
 * output in out. Tests assert on that text, on model values, on visibility, on client states
 * pushed to controls and on records read through Store.get(). Saving moves the console to a view
 * page, so tests use "page" or "close" to get back before the next command.
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Console;
import kd.bos.standin.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The mobile change bill jobs (change page, view page, history cards) and their harmless mistakes. */
class VaUpdateMobTest {

    /**
     * Output goes to a discarded buffer; run returns what each command printed.
     */
    private final Console c = new Console(new PrintStream(new ByteArrayOutputStream()));
    /**
     * Overwritten by every run call, so a message is only checkable right after the sequence that
     * printed it.
     */
    private String out;

    @BeforeEach
    void load() {
        c.run("load data/example.json");
    }

    /**
     * Concatenates the outputs in order. A tip printed by any line of the sequence is found by
     * contains, and the result is also kept in out.
     */
    private String run(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(c.run(line));
        }
        return out = sb.toString();
    }

    /** The change page of a stored bill, from the bill's view page (tblchange); what it showed stays in out. */
    private FormView change(String user, long billId, String viewForm) {
        // The user must be set before opening, because the view form and the change page it opens
        // depend on who acts, for example user 2 on the self form.
        run("user " + user, "param businessKey " + billId, "open " + viewForm, "click tblchange");
        return c.page();
    }

    private static DynamicObject row(FormView view, int i) {
        return view.getModel().getEntryEntity("entryentity").get(i);
    }

    /**
     * Looks up the state map pushed to one control, then one property of it. The control key must
     * be present, or the second get runs on null.
     */
    private static Object state(FormView view, String key, String prop) {
        return view.getClientStates().get(key).get(prop);
    }

    private static long id(FormView view) {
        return view.getModel().getDataEntity().getLong("id");
    }

    private static String day(DynamicObject row, String field) {
        return String.format("%tF", row.getDate(field));
    }

    /**
     * User 1 changing 5204 gets wtabm_vaupdate_change with applytyperadio 1. Its rows are split at
     * the archived period as on the PC, and the second row has entryparentid 5214. The attachment
     * shows in attachmentpanel and is copied with fbilltype wtabm_vaupdate. User 2 from the self
     * view of 5207 gets wtabm_vaupdateself_change with applytyperadio 0. Its row carries two
     * vadetailentry rows and "2.00小时".
     */
    @Test
    void newChangeCopiesTheBillSplitByArchivePeriod() {
        FormView page = change("1", 5204, "wtabm_vaapplyappro");
        assertTrue(out.contains("tip: 2026-11-27~2026-11-30的休假所在考勤期间已归档，不能修改。"), out);
        assertEquals("wtabm_vaupdate_change 5204 5204 1", page.getFormId() + " " + page.getModel().getValue("parentid") + " "
                + page.getModel().getValue("originalid") + " " + page.getModel().getValue("applytyperadio"));
        assertEquals("2026-11-27 2026-11-30 2026-12-01 2026-12-02 5214", day(row(page, 0), "entrystartdate") + " " + day(row(page, 0), "entryenddate")
                + " " + day(row(page, 1), "entrystartdate") + " " + day(row(page, 1), "entryenddate") + " " + row(page, 1).getLong("entryparentid"));
        assertTrue(state(page, "attachmentpanel", "attachments").toString().contains("name=病历.pdf"));
        DynamicObject copy = Store.get().query("bos_attachment", new QFilter("finterid", "=", String.valueOf(id(page)))).get(0);
        assertEquals("病历.pdf wtabm_vaupdate", copy.getString("name") + " " + copy.getString("fbilltype"));
        FormView self = change("2", 5207, "wtabm_vaapplyappro_self");
        assertEquals("wtabm_vaupdateself_change 0", self.getFormId() + " " + self.getModel().getValue("applytyperadio"));
        assertEquals(2, row(self, 0).getDynamicObjectCollection("vadetailentry").size());
        assertEquals("2.00小时", row(self, 0).getString("entryapplytimetext"));
    }

    /**
     * Mode 1 shows adjustflex and handflex with the adjust tip. Mode 2 sets isnotleave, zeroes the
     * row hours, swaps in invalidflex and shows "0小时". Back in mode 1 the total is 16小时 again. On
     * the self page, flexpanelap71 is hidden and mode 2 hides entrystarttimetext1 in row 0.
     */
    @Test
    void modeOneAdjustsModeTwoRecordsNoLeave() {
        FormView page = change("1", 5206, "wtabm_vaapplyappro");
        assertEquals("实际休假时间与原休假单申请的时间不一致，请填写实际休假时间。", state(page, "treatmethodtips", "text"));
        assertTrue(page.isVisible("adjustflex") && !page.isVisible("invalidflex") && page.isVisible("handflex"));
        run("set billstate 2");
        assertEquals(true, page.getModel().getValue("isnotleave"));
        assertEquals(0, row(page, 0).getBigDecimal("entryvatimehour").signum());
        assertEquals("实际没有休假，无需维护休假信息，原休假单做失效处理。", state(page, "treatmethodtips", "text"));
        assertTrue(!page.isVisible("adjustflex") && page.isVisible("invalidflex") && !page.isVisible("handflex"));
        assertEquals("0小时", state(page, "vasumflex", "text"));
        run("set billstate 1");
        assertEquals("false 16小时", page.getModel().getValue("isnotleave") + " " + state(page, "vasumtimeflex", "text"));
        FormView self = change("2", 5207, "wtabm_vaapplyappro_self");
        assertFalse(self.isVisible("flexpanelap71"));
        run("set billstate 2");
        // childVisible0 maps field keys to visibility for row 0 of the entry.
        assertEquals(false, ((Map<?, ?>) state(self, "entryentity", "childVisible0")).get("entrystarttimetext1"));
    }

    /**
     * mob_deleteentry cancels row 0 and swaps that row's buttons to revokecancel only. The record
     * page is closed before revokecancel restores 16 hours. flexchangever lists change set 331
     * (CS01). Selecting row 0 and clicking the entry stores 331 in entrychangeset.
     */
    @Test
    void cancelRestoreCheckVersionAndRecordOfARow() {
        FormView page = change("1", 5206, "wtabm_vaapplyappro");
        run("rows entryentity 0", "op mob_deleteentry");
        assertTrue(row(page, 0).getBoolean("cancelstatus"));
        assertEquals("{mob_deleteentry=false, revokecancel=true}", state(page, "entryentity", "childVisible0").toString());
        assertTrue(run("op changeddetail").contains("[0] fieldname=已撤销 | oldvalue=否 | newvalue=是"), out);
        run("close", "op revokecancel");
        assertEquals("false 16小时", row(page, 0).getBoolean("cancelstatus") + " " + state(page, "vasumtimeflex", "text"));
        assertTrue(run("click flexchangever").contains("selcusstyle=[{id=331, number=CS01, name=可变更}]"), out);
        run("rows entryentity 0", "click entryentity");
        assertEquals(331L, row(page, 0).getLong("entrychangeset.id"));
    }

    /**
     * Saving in mode 2 moves the console onto wtabm_vaupdateappro in VIEW. The record is stored
     * with ischange, isnotleave and status A, and 5206 is flagged ishavechange. Exactly one
     * attachment, 诊断书.pdf, is cloned to the new key.
     */
    @Test
    void saveOpensTheViewPageSubmitTheSuccessPage() {
        FormView page = change("1", 5206, "wtabm_vaapplyappro");
        run("set billstate 2", "op save");
        assertEquals("wtabm_vaupdateappro VIEW", c.page().getFormId() + " " + c.page().getFormShowParameter().getStatus());
        DynamicObject stored = Store.get().read("wtabm_vaapply", id(page));
        assertEquals("true true A", stored.getBoolean("ischange") + " " + stored.getBoolean("isnotleave") + " " + stored.getString("billstatus"));
        assertTrue(Store.get().read("wtabm_vaapply", 5206L).getBoolean("ishavechange"));
        List<DynamicObject> clones = Store.get().query("bos_attachment", new QFilter("finterid", "=", String.valueOf(id(page))));
        assertEquals("1 诊断书.pdf", clones.size() + " " + clones.get(0).getString("name"));
        // Going back to the change page and submitting opens wtbs_mobsuccess and leaves status B,
        // not the C that the PC submiteffect sets.
        assertTrue(run("page " + page.getPageId(), "op submit").contains("wtbs_mobsuccess 休假变更申请提交成功"), out);
        assertEquals("B", Store.get().read("wtabm_vaapply", id(page)).getString("billstatus"));
    }

    /**
     * The saved, unsubmitted change's view shows buttonflex, hides approvalflex, and toggles
     * panelup to paneldown on click. Its history lists 2 rows. tblmodity reopens it in EDIT with
     * changeId set to its key.
     */
    @Test
    void viewPagePanelsPagingModifyAndMovesOn() {
        change("1", 5204, "wtabm_vaapplyappro");
        run("op save");
        FormView view = c.page();
        long id = id(view);
        assertTrue(view.isVisible("buttonflex") && !view.isVisible("approvalflex") && view.isVisible("panelup"));
        run("click panelup");
        assertTrue(view.isVisible("paneldown") && !view.isVisible("panelup"));
        assertTrue(run("click historyflex").contains("entryentity: 2 rows"), out);
        assertTrue(run("close", "click tblmodity").contains("wtabm_vaupdate_change 变更申请 (EDIT) params={changeId=" + id + "}"), out);
        // Submit then unsubmit opens a page with flagWorkFlow=false and flagFromMyBill=true.
        // Deleting there closes it and removes the record.
        assertTrue(run("close", "op submit", "close", "op unsubmit").contains("params={flagWorkFlow=false, flagFromMyBill=true}"), out);
        FormView detail = c.page();
        run("op delete");
        assertTrue(detail.isClosed() && Store.get().read("wtabm_vaapply", id) == null);
        // The view of change 5203 shows changebuttonflex instead of buttonflex, and tblchange
        // starts a new change in ADDNEW with changeId=5203.
        run("param businessKey 5203", "open wtabm_vaupdateappro");
        assertTrue(c.page().isVisible("changebuttonflex") && !c.page().isVisible("buttonflex"));
        assertTrue(run("click tblchange").contains("wtabm_vaupdate_change 变更申请 (ADDNEW) params={changeId=5203}"), out);
        change("2", 5207, "wtabm_vaapplyappro_self");
        run("op save");
        assertTrue("wtabm_vaupdateappro_self".equals(c.page().getFormId()) && !c.page().isVisible("flexpanelap821"));
    }

    /**
     * History cards come newest first and end with the original, shown with 【原单】 and
     * trestmethodflex hidden. For 5203 that is [0] second change on 2026-11-24 for 8小时, [1] first
     * change, [2] original. Saving another change of 5203 pushes the original to [3], dated
     * 2026-11-23. After submit, the saved bill's view shows approinfo text starting "变更已于".
     */
    @Test
    void historyCardsFromTheOriginalNewestFirst() {
        run("user 1", "param businessKey 5203", "open wtabm_vaupdateappro", "click historyflex");
        assertTrue(out.matches("(?s).*\\[0] changenum=“第2次变更” \\| changetitle=张三的为他人申请休假变更单 \\| entrystarttimetext=2026-11-24 "
                + "\\| entryendtimetext=2026-11-24 \\| vasumflex=8小时\n.*\\[1] changenum=“第1次变更”.*\\[2] changenum=【原单】 \\| "
                + "changetitle=张三的为他人申请休假单 .*"), out);
        assertEquals(false, ((Map<?, ?>) state(c.page(), "entryentity", "childVisible2")).get("trestmethodflex"));
        run("close", "click tblchange", "op save");
        long saved = id(c.page());
        assertTrue(run("click historyflex").contains("[3] changenum=【原单】 | changetitle=张三的为他人申请休假单 "
                + "| entrystarttimetext=2026-11-23 | entryendtimetext=2026-11-23"), out);
        assertTrue(run("close", "op submit", "param businessKey " + saved, "open wtabm_vaupdateappro").contains("approinfo.text = 变更已于"), out);
        FormView page = change("1", 5206, "wtabm_vaapplyappro");
        // History opened from a change page of 5206 passes type=update and pkId=5206 and lists one
        // row. After submit, the first card on the new bill's view is the first change, with
        // submitdate in yyyy-MM-dd HH:mm.
        assertTrue(run("click historyflex", "close").contains("params={type=update, pkId=5206}\n  entryentity: 1 rows"), out);
        run("op submit", "param businessKey " + id(page), "open wtabm_vaupdateappro", "click historyflex");
        DynamicObject card = row(c.page(), 0);
        assertTrue(card.getString("changenum").equals("“第1次变更”") && card.getString("submitdate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    void harmlessMistakes() {
        // A change page opened straight under wtabm_vaapply_change with changeId 5206 throws
        // KDBizException with the unsupported-apply-type message.
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.setFormId("wtabm_vaapply_change");
        param.setBillStatus(BillOperationStatus.ADDNEW);
        param.setCustomParam("changeId", 5206L);
        assertEquals("不支持的申请类型。", assertThrows(KDBizException.class, () -> Session.get().open(param, null)).getMessage());
        FormView self = change("2", 5207, "wtabm_vaapplyappro_self");
        // A rule that forbids change, on 5207 for user 2, refuses the cancel and leaves
        // cancelstatus false.
        assertTrue(run("rows entryentity 0", "op mob_deleteentry").contains("tip: 休假规则不允许变更。"), out);
        assertFalse(row(self, 0).getBoolean("cancelstatus"));
        // Bill 5205 has no leave rule: the change-set click reports no check data, and the cancel
        // is refused with the row untouched.
        FormView noRule = change("1", 5205, "wtabm_vaapplyappro");
        assertTrue(run("rows entryentity 0", "click flexchangever").contains("tip: 无变更校验数据。"), out);
        assertTrue(run("op mob_deleteentry").contains("tip: 未找到休假规则，不能变更。") && !row(noRule, 0).getBoolean("cancelstatus"), out);
        // On 5203 both the mode switch and the cancel hit the archived-period tip, so billstate
        // stays 1 and the row stays uncancelled. Its view then refuses tblmodity with the
        // bill-status tip.
        FormView locked = change("1", 5203, "wtabm_vaupdateappro");
        assertTrue(run("set billstate 2").contains("tip: 2026-11-24的休假所在考勤期间已归档，不能修改。"), out);
        assertTrue(run("rows entryentity 0", "op mob_deleteentry").contains("tip: 2026-11-24的休假所在考勤期间已归档"), out);
        assertEquals("1 false", locked.getModel().getValue("billstate") + " " + row(locked, 0).getBoolean("cancelstatus"));
        assertTrue(run("close", "click tblmodity").contains("tip: 单据状态已变化，不能执行该操作"), out);
        change("1", 5206, "wtabm_vaapplyappro");
        // With isneedhand set, save asks first for handperson and then for handreason. Only with
        // both filled does it save and move to the view page.
        assertTrue(run("set isneedhand true", "op save").contains("tip: 请填写工作交接人。"), out);
        assertTrue(run("set handperson 王五", "op save").contains("tip: 请填写交接事项。"), out);
        run("set handreason 交接病历", "op save");
        FormView saved = c.page();
        // User 2 lacks proxy-apply permission for the employee's attendance file, so tblmodity is
        // refused.
        assertTrue(run("user 2", "click tblmodity").contains("tip: 您没有考勤档案李四的代申请权限。"), out);
        // Deleting the bill from a second view page makes tblmodity on the first view page report
        // missing data.
        run("user 1", "param businessKey " + id(saved), "open wtabm_vaupdateappro", "op delete", "page " + saved.getPageId());
        assertTrue(run("click tblmodity").contains("error: 数据不存在，可能已被删除。"), out);
        // Opened on its own by the console, the history page prints its header in ADDNEW and no
        // entryentity rows.
        assertTrue(run("open wtabm_vaupdate_his").contains("wtabm_vaupdate_his 变更历史 (ADDNEW)\n") && !out.contains("entryentity:"), out);
    }
}
