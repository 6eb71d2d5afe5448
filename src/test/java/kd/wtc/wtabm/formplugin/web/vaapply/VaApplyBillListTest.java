/*
 * Exercises the leave bill list as user 1: its newest-first order, the leave-date filter and its
 * three-month limit, the change-history popup with its changenum labels, and list operations that
 * open, change, delete or resubmit bills and then refresh the rows. Each test starts with the
 * example data loaded and the wtabm_vaapply list open. ids() reads the primary keys of the shown
 * rows in order.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Console;
import kd.bos.standin.Store;

/** The leave bill list jobs (VaApplyBillList, VaApplyListProvider) and their harmless mistakes. */
class VaApplyBillListTest {

    private final Console c = new Console(new PrintStream(new ByteArrayOutputStream()));

    @BeforeEach
    void load() {
        c.run("load data/example.json");
        c.run("user 1");
        c.run("list wtabm_vaapply");
    }

    private List<Long> ids() {
        return ((ListView) c.page()).getRows().stream().map(row -> DynamicObject.toLong(row.getPkValue())).collect(Collectors.toList());
    }

    @Test
    void currentBillsNewestFirstAndLeaveDateSearch() {
        // Only current bills are listed: 5201 and 5202 are earlier links in 5203's change chain,
        // and 5203 is labelled as the second change.
        assertEquals(List.of(5207L, 5206L, 5205L, 5204L, 5203L, 5001L), ids());
        assertTrue(c.run("show").contains("#5203 billno=VA-0203 | billstatus=C | attfile=张三#1001"));
        assertTrue(c.run("show").contains("changenum=第2次变更 | listoperationcolumnap=[spread]"));
        // The filter keeps bills whose leave falls in the range; an empty filter brings back all
        // six.
        c.run("filter vadate 2026-11-25 2026-12-08");
        assertEquals(List.of(5205L, 5204L), ids());
        c.run("filter vadate 2026-12-20 2026-12-31");
        assertEquals(List.of(5001L), ids());
        c.run("filter vadate");
        assertEquals(6, ids().size());
    }

    @Test
    void historyChangeAndOperationsOnTheBillsOwnForm() {
        c.run("select 5203");
        // spread opens the history as a modal list, newest first, with the original labelled 原单信息.
        String history = c.run("op spread");
        assertTrue(history.contains("opened: page 2 bos_list (Modal)") && history.contains("休假变更历史"), history);
        assertEquals(List.of(5203L, 5202L, 5201L), ids());
        assertTrue(history.contains("#5201 billno=VA-0201 | edit=原单信息"), history);
        c.run("close");
        c.run("select 5203");
        // The saved change takes 5203's place at the top, and the selection is cleared on return.
        // Deleting the change brings 5203 back.
        assertTrue(c.run("op update").contains("wtabm_vaupdate 为他人申请休假变更 (ADDNEW) params={parentid=5203}"));
        c.run("op save");
        long change = DynamicObject.toLong(c.page().getModel().getDataEntity().getPkValue());
        c.run("close");
        assertTrue(((ListView) c.page()).getSelectedRows().isEmpty());
        assertEquals(List.of(change, 5207L, 5206L, 5205L, 5204L, 5001L), ids());
        c.run("select " + change);
        assertTrue(c.run("op delete").contains("success: 休假单删除成功。"));
        assertEquals(List.of(5207L, 5206L, 5205L, 5204L, 5203L, 5001L), ids());
        c.run("select 5206");
        assertTrue(c.run("op unsubmit").contains("success: 休假单撤销成功。"));
        assertEquals("A", Store.get().read("wtabm_vaapply", 5206L).getString("billstatus"));
        // To set up an overlap, 5205's entry end is moved onto 5206's start directly in the store,
        // so resubmitting 5206 is refused.
        DynamicObject other = Store.get().read("wtabm_vaapply", 5205L);
        other.getDynamicObjectCollection("entryentity").get(0).set("entryenddate",
                Store.get().read("wtabm_vaapply", 5206L).getDynamicObjectCollection("entryentity").get(0).getDate("entrystartdate"));
        Store.get().save(other);
        c.run("select 5206");
        assertTrue(c.run("op submit").contains("休假时间与单据VA-0205重叠。"));
    }

    @Test
    void harmlessMistakes() {
        // A full-year range is over the three-month limit. The flow chart needs one row, and
        // update needs exactly one, rejecting both two rows and none.
        assertTrue(c.run("filter vadate 2026-01-01 2026-12-31").contains("tip: 最大可查询日期范围为3个月。"));
        c.run("select 5203 5204");
        assertTrue(c.run("op viewflowchart").contains("tip: 请选择一行数据，您当前选择了[2]行。"));
        assertTrue(c.run("op update").contains("tip: 请选择一条单据变更。"));
        c.run("select");
        assertTrue(c.run("op update").contains("tip: 请选择一条单据变更。"));
    }
}
