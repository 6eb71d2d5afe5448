/*
 * Tests the PC change bill against data/example.json, reloaded before each test with user 1
 * acting. change() lists wtabm_vaapply, selects a bill and runs op update. It keeps what that
 * printed in opened and returns the new change page. Tests then drive that page with console
 * commands such as set, rows, op, answer, page, close and link. They assert on printed tips, model
 * values and records read through Store.get(). Some tests switch pages with "page" because several
 * commands leave a newly opened page current.
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Console;
import kd.bos.standin.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The change bill jobs (VaUpdateBillEdit, VaUpdateBillList, VaUpdateListChangeProvider) and their harmless mistakes. */
class VaUpdateBillEditTest {

    /**
     * Output goes to a discarded buffer; run returns the text a command printed, which the tests
     * match.
     */
    private final Console c = new Console(new PrintStream(new ByteArrayOutputStream()));
    /**
     * Holds the text printed while the change page opened, such as the archived-period tip.
     */
    private String opened;

    @BeforeEach
    void load() {
        c.run("load data/example.json");
        c.run("user 1");
    }

    /** Opens the change form of a listed bill (op update on the list); keeps what it shows. */
    private FormView change(String billId) {
        c.run("list wtabm_vaapply");
        c.run("select " + billId);
        opened = c.run("op update");
        return c.page();
    }

    private DynamicObjectCollection rows(FormView page) {
        return page.getModel().getEntryEntity("entryentity");
    }

    private static String day(DynamicObject row, String field) {
        // %tF prints a Date as yyyy-MM-dd, so whole date sequences can be compared as one string.
        return String.format("%tF", row.getDate(field));
    }

    /**
     * Bill 5204 is split into two rows. The first keeps 2026-11-27..30, which lies in an archived
     * period and draws the tip. The second runs 2026-12-01..02 with owndate 12-01, entryparentid
     * 5214 and 16 hours. parentid and originalid are both 5204. The attachment is copied as a
     * bos_attachment whose finterid is the new page's key and whose fbilltype is wtabm_vaupdate.
     */
    @Test
    void openLocksCopiesAndSplits() {
        FormView page = change("5204");
        assertTrue(opened.contains("tip: 2026-11-27~2026-11-30的休假所在考勤期间已归档，不能修改。"), opened);
        assertEquals(5204L, page.getModel().getValue("parentid"));
        assertEquals(5204L, page.getModel().getValue("originalid"));
        assertEquals("李四", page.getModel().getDataEntity().getString("employee.name"));
        assertEquals("0", page.getModel().getValue("billstyle"));
        DynamicObjectCollection rows = rows(page);
        assertEquals(2, rows.size());
        assertEquals("2026-11-27 2026-11-30 2026-12-01 2026-12-02 2026-12-01", day(rows.get(0), "entrystartdate") + " " + day(rows.get(0), "entryenddate")
                + " " + day(rows.get(1), "entrystartdate") + " " + day(rows.get(1), "entryenddate") + " " + day(rows.get(1), "owndate"));
        assertEquals(5214L, rows.get(1).getLong("entryparentid"));
        assertEquals(0, new BigDecimal(16).compareTo(rows.get(1).getBigDecimal("entryvatimehour")));
        DynamicObject copy = Store.get().query("bos_attachment", new QFilter("finterid", "=",
                String.valueOf(page.getModel().getDataEntity().getPkValue()))).get(0);
        assertEquals("病历.pdf wtabm_vaupdate", copy.getString("name") + " " + copy.getString("fbilltype"));
        // While the change page is open, op update from the list page refuses with the "being
        // changed" tip. After close, it opens a fresh wtabm_vaupdate in ADDNEW with parentid=5204.
        c.run("page 1");
        assertTrue(c.run("op update").contains("tip: 单据正在被管理员变更，请稍后再试。"));
        c.run("page " + page.getPageId());
        c.run("close");
        c.run("select 5204");
        assertTrue(c.run("op update").contains("wtabm_vaupdate 为他人申请休假变更 (ADDNEW) params={parentid=5204}"));
    }

    /**
     * Mode 2 on bill 5206 sets isnotleave and zeroes the row hours, and mode 1 brings back 16
     * hours. Once a row is deleted, switching modes asks to clear the operation records; answering
     * no keeps billstate 1 and isnotleave false.
     */
    @Test
    void keepOrNotTakenLeave() {
        FormView page = change("5206");
        c.run("set billstate 2");
        assertEquals(true, page.getModel().getValue("isnotleave"));
        assertEquals(0, BigDecimal.ZERO.compareTo(rows(page).get(0).getBigDecimal("entryvatimehour")));
        assertTrue(c.run("set billstate 1").contains("entryvatimehour=16"));
        assertEquals(5216L, rows(page).get(0).getLong("entryparentid"));
        c.run("rows entryentity 0");
        c.run("op deleterow");
        assertTrue(c.run("set billstate 2").contains("confirm: 更改变更处理方式，会清空操作记录，是否继续"));
        c.run("answer no");
        assertEquals("1", page.getModel().getValue("billstate"));
        assertEquals(false, page.getModel().getValue("isnotleave"));
    }

    /**
     * deleterow marks row 0 as cancelled instead of removing it, offers revokecancel and
     * changeddetail, and empties datesplitentry. The record page shows the cancel flag going from
     * 否 to 是. It is closed before revokecancel so the op runs on the change page, which restores
     * 16 hours.
     */
    @Test
    void cancelRestoreAndChangeRecordOfARow() {
        FormView page = change("5206");
        c.run("rows entryentity 0");
        assertTrue(c.run("op deleterow").contains("cancelstatus=true ops=[revokecancel,changeddetail]"));
        assertTrue(page.getModel().getDataEntity().getDynamicObjectCollection("datesplitentry").isEmpty());
        assertTrue(c.run("op changeddetail").contains("[0] fieldname=已撤销 | oldvalue=否 | newvalue=是"));
        c.run("close");
        assertTrue(c.run("op revokecancel").contains("entryvatimehour=16"));
        assertEquals(false, rows(page).get(0).getBoolean("cancelstatus"));
    }

    @Test
    void saveSubmitAndChainOfChanges() {
        // Moving bill 5001's start onto this row's start makes save fail with the overlap tip.
        // Once 5001 is deleted, save stores the change of 5203 with parentid 5203, originalid 5201
        // and status A, and flags 5203 ishavechange. submiteffect sets status C and a submit date.
        FormView page = change("5203");
        DynamicObject other = Store.get().read("wtabm_vaapply", 5001L);
        other.getDynamicObjectCollection("entryentity").get(0).set("entrystartdate", rows(page).get(0).getDate("entrystartdate"));
        Store.get().save(other);
        assertTrue(c.run("op save").contains("休假时间与单据VA-0001重叠。"));
        Store.get().delete("wtabm_vaapply", 5001L);
        assertTrue(c.run("op save").contains("success: 保存成功"));
        long id = DynamicObject.toLong(page.getModel().getDataEntity().getPkValue());
        DynamicObject stored = Store.get().read("wtabm_vaapply", id);
        assertEquals("true 5203 5201 A", stored.getBoolean("ischange") + " " + stored.getLong("parentid") + " "
                + stored.getLong("originalid") + " " + stored.getString("billstatus"));
        assertTrue(Store.get().read("wtabm_vaapply", 5203L).getBoolean("ishavechange"));
        c.run("op submiteffect");
        assertEquals("C true", Store.get().read("wtabm_vaapply", id).getString("billstatus") + " "
                + (Store.get().read("wtabm_vaapply", id).getDate("submitdate") != null));
        // submiteffect opens exactly one wtbs_rimlesslist page, listing the chain newest first
        // from the third change back to original 5201.
        assertEquals(1, Session.get().pages().stream().filter(p -> "wtbs_rimlesslist".equals(p.getFormId())).count());
        FormView his = Session.get().pages().stream().filter(p -> "wtbs_rimlesslist".equals(p.getFormId())).reduce((a, b) -> b).get();
        String chain = c.run("page " + his.getPageId());
        assertTrue(chain.matches("(?s).*#" + id + " [^\n]*edit=第3次变更.*#5203 [^\n]*edit=第2次变更.*#5202 [^\n]*edit=第1次变更"
                + ".*#5201 [^\n]*edit=原单信息.*"), chain);
        // Over the four chain ids, getData(2, 2) yields 5202 then 5201, the last two in
        // newest-first order, despite the "id asc" order string.
        VaUpdateListChangeProvider provider = new VaUpdateListChangeProvider();
        provider.setQuery("wtabm_vaupdate", List.of(new QFilter("id", "in", List.of(id, 5203L, 5202L, 5201L))), "id asc");
        assertEquals("5202 第1次变更, 5201 原单信息", provider.getData(2, 2).stream()
                .map(row -> row.getPkValue() + " " + row.getString("edit")).collect(Collectors.joining(", ")));
        // Each link opens a page, so the history page is made current again before the next link.
        // Linking the bill already open gives a tip instead.
        assertTrue(c.run("link billno 5202").contains("wtabm_vaupdate 为他人申请休假变更-张三 (VIEW)"));
        c.run("page " + his.getPageId());
        assertTrue(c.run("link billno 5201").contains("wtabm_vaapply 为他人申请休假-张三 (VIEW)"));
        c.run("page " + his.getPageId());
        assertTrue(c.run("link billno " + id).contains("tip: 单据" + stored.getString("billno") + "已在当前页面打开。"));
    }

    /**
     * Bill 5205 has no leave rule. Unsubmit before save asks for a save, and deleterow is refused
     * with the row left uncancelled. On 5203, both editrow and a mode switch hit the
     * archived-period tip for 2026-11-24, and billstate stays 1.
     */
    @Test
    void harmlessMistakes() {
        change("5205");
        assertTrue(c.run("op unsubmit").contains("tip: 请先保存单据。"));
        c.run("rows entryentity 0");
        assertTrue(c.run("op deleterow").contains("tip: 未找到休假规则，不能变更。"));
        assertEquals(false, rows(c.page()).get(0).getBoolean("cancelstatus"));
        FormView locked = change("5203");
        c.run("rows entryentity 0");
        assertTrue(c.run("op editrow").contains("tip: 2026-11-24的休假所在考勤期间已归档，不能修改。"));
        assertTrue(c.run("set billstate 2").contains("tip: 2026-11-24的休假所在考勤期间已归档，不能修改。"));
        assertEquals("1", locked.getModel().getValue("billstate"));
    }
}
