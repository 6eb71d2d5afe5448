/*
 * Walks the lactation-leave entry page that opens from a leave bill row, from choosing the type to
 * writing the generated rows back into the bill. Each test loads the example data as user 1, then
 * the lactation helper opens a new bill, picks file 1002, opens the entry page and sets the leave
 * type, the period and the method. The bill field keeps the outer bill page so tests can read its
 * rows once the entry page is closed. The custom helper adds two daily slots and generates the
 * details, and the tests then edit slots, change the period or confirm.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Console;
import kd.bos.standin.FormView;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** The lactation leave jobs of the leave-entry page (VaInfoTimeFieldEdit with VaInfoEdit) and the bill's row details. */
class VaInfoTimeFieldEditTest {

    /**
     * The output stream is never read; tests use the text returned by run.
     */
    private final Console c = new Console(new PrintStream(new ByteArrayOutputStream()));
    private FormView bill;

    @BeforeEach
    void load() {
        c.run("load data/example.json");
        c.run("user 1");
    }

    /** The leave-entry page of a new bill row of 李四's file: lactation leave over the period, with the method. */
    private FormView lactation(String start, String end, String method) {
        c.run("open wtabm_vaapply");
        // Saved before the entry page opens, because c.page() later returns that entry page
        // instead.
        bill = c.page();
        // The file must be set before opaddnewpage, and type 703 before the lactation fields, or
        // those fields are not shown.
        c.run("set attfile 1002");
        c.run("op opaddnewpage");
        c.run("set vacationtype 703");
        c.run("set lactatstart " + start);
        c.run("set lactatend " + end);
        c.run("set valactattype " + method);
        return c.page();
    }

    /** Custom method over 21-23 Dec 2026 with the slots 10:00-10:30 and 15:00-15:30, generated. */
    private FormView customGenerated() {
        FormView page = lactation("2026-12-21", "2026-12-23", "3");
        // Slot times are seconds after midnight: 36000 to 37800 is 10:00 to 10:30 and 54000 to
        // 55800 is 15:00 to 15:30.
        slot(1, 36000, 37800);
        // The second slot's fields only exist after newtimefield adds them, so it must run before
        // slot 2 is set.
        c.run("op newtimefield");
        slot(2, 54000, 55800);
        c.run("op lactatcreate");
        return page;
    }

    private void slot(int n, int start, int end) {
        c.run("set timerangefieldstart" + n + " " + start);
        c.run("set timerangefieldend" + n + " " + end);
    }

    private static DynamicObjectCollection details(FormView page) {
        return page.getModel().getEntryEntity("entryentity");
    }

    /**
     * intValue drops the fraction, so only whole-hour results can be checked this way.
     */
    private static int hours(Object value) {
        return ((BigDecimal) value).intValue();
    }

    @Test
    void lactationTypeLoadsFertilityAndDefaultsRangeAndChangeBillKeepsKind() throws java.io.IOException {
        // The fertility record's dates are relative to today, so the test can expect the period to
        // start today and end on the record's lactation end date.
        LocalDate end = LocalDate.now().plusDays(300);
        java.nio.file.Path file = java.nio.file.Files.createTempFile("fertility", ".json");
        java.nio.file.Files.write(file, ("{\"hrpi_fertility\": [{\"id\": 801, \"employee\": 502, \"fetuses\": 1, \"borndate\": \""
                + LocalDate.now().minusDays(60) + "\", \"lactationenddate\": \"" + end + "\"}]}").getBytes("UTF-8"));
        c.run("load " + file);
        c.run("open wtabm_vaapply");
        c.run("set attfile 1002");
        c.run("op opaddnewpage");
        c.run("set vacationtype 703");
        FormView page = c.page();
        assertEquals("1", page.getModel().getValue("spvacationtype"));
        assertEquals(WTCDateUtils.toDate(LocalDate.now()), page.getModel().getValue("lactatstart"));
        assertEquals(end, WTCDateUtils.toLocalDate((java.util.Date) page.getModel().getValue("lactatend")));
        assertTrue(((String) page.getModel().getValue("lactationtimejson")).contains("\"offTimePerDay\":60"));
        assertTrue(page.isVisible("valactattype") && !page.isVisible("wtctimerange"));
        // Switching to a non-lactation type brings the normal time range back and stops the method
        // from being required.
        c.run("set vacationtype 701");
        assertTrue(page.isVisible("wtctimerange") && page.isVisible("reasontext") && !page.isVisible("valactattype"));
        assertEquals(false, page.getClientStates().get("valactattype").get("mustInput"));
        c.run("close");
        // Setting a parent id turns the bill into a change bill, and a row that was not lactation
        // leave cannot become one: the type is refused and left empty.
        c.run("set parentid 5001");
        c.run("op opaddnewpage");
        assertTrue(c.run("set vacationtype 703").contains("tip: 非哺乳假不可变更为哺乳假。"));
        assertNull(c.page().getModel().getValue("vacationtype"));
    }

    @Test
    void comeLateGeneratesAtOnceCustomWaitsForSlots() {
        FormView page = lactation("2026-12-21", "2026-12-25", "1");
        assertTrue(c.run("f7 valactattype").contains("3 rows"));
        c.run("close");
        // Come-late generates at once, one detail row per day of the five-day period, at one hour
        // a day, which gives 5.00 hours.
        assertEquals(5, details(page).size());
        assertEquals(32400, details(page).get(0).getInt("timerangefieldstart6"));
        assertEquals("5.00小时", page.getModel().getValue("applytime"));
        // Switching to the custom method clears the generated rows and marks needCheck in the page
        // cache until details are generated again.
        c.run("set valactattype 3");
        assertEquals(0, details(page).size());
        assertEquals("needCheck", page.getPageCache().get("needCheck"));
    }

    @Test
    void slotsAddRemoveAndGenerateDetails() {
        lactation("2026-12-21", "2026-12-23", "3");
        // Four more slots on top of the first make five, the limit, so the sixth add is refused.
        for (int i = 0; i < 4; i++) {
            c.run("op newtimefield");
        }
        assertTrue(c.page().isVisible("timerangefieldstart5"));
        assertTrue(c.run("op newtimefield").contains("tip: 最多增加5个时间范围设置。"));
        for (int i = 0; i < 4; i++) {
            c.run("op deltimefield");
        }
        assertFalse(c.page().isVisible("timerangefieldstart2"));
        assertTrue(c.run("op deltimefield").contains("tip: 请至少保留1个时间范围配置。"));
        c.run("close");
        FormView page = customGenerated();
        // Three days with two 30-minute slots each give three detail rows and 3 × 1 = 3.00 hours.
        assertEquals(3, details(page).size());
        assertEquals(55800, details(page).get(2).getInt("timerangefieldend7"));
        assertFalse(page.isVisible("timerangefieldstart8"));
        assertEquals("3.00小时", page.getModel().getValue("applytime"));
        assertNull(page.getPageCache().get("needCheck"));
    }

    @Test
    void editingOneDayRecomputesItAndTheTotals() throws java.io.IOException {
        FormView page = customGenerated();
        // The trailing 1 targets detail row 1; 54900 is 15:15, so that day's second slot shrinks
        // to 15 minutes: 0.5 + 0.25 = 0.75 hours, and the total falls from 3 to 2.75.
        c.run("set timerangefieldend7 54900 1");
        assertEquals(0, new BigDecimal("0.75").compareTo((BigDecimal) details(page).get(1).get("perapplytime")));
        assertTrue(page.getPageCache().get("vaLactationApplyTimes").contains("\"applyTimeHour\":0.75"));
        assertEquals("2.75小时 B", page.getModel().getValue("applytime") + " " + page.getModel().getValue("unit"));
        // After this edit and confirming, the bill row holds 2.25 hours, half an hour less, so day
        // one's first slot no longer counts.
        c.run("set timerangefieldstart6 -1 0");
        c.run("click btnok");
        assertEquals(0, new BigDecimal("2.25").compareTo(bill.getModel().getEntryEntity("entryentity").get(0).getBigDecimal("entryvatimehour")));
        java.nio.file.Path file = java.nio.file.Files.createTempFile("baseset", ".json");
        // Loading a base setting with unit A for type 703 changes the unit, so the same edit is
        // then shown as 0.34 days.
        java.nio.file.Files.write(file, ("{\"wtp_vabaseset\": [{\"id\": 413, \"vaplan\": 401, \"vatype\": 703, \"unit\": \"A\", \"isspecialholiday\": true,"
                + " \"specialdaytype\": \"1\", \"breastdaytypes\": \"1,2,3\", \"offtimeperday\": 60}]}").getBytes("UTF-8"));
        c.run("load " + file);
        page = customGenerated();
        c.run("set timerangefieldend7 54900 1");
        assertEquals("0.34天 A", page.getModel().getValue("applytime") + " " + page.getModel().getValue("unit"));
    }

    @Test
    void periodChangeAsksForDetailsAgainThenEnsureReturnsRow() {
        FormView page = customGenerated();
        c.run("set lactatend \"\"");
        // Choosing a method while the end date is empty must not raise an error.
        String noEnd = c.run("set valactattype 2");
        assertFalse(noEnd.contains("error:"), noEnd);
        // A new end date is copied to enddate and clears the method, so one must be chosen again,
        // and confirming is refused until details are regenerated.
        c.run("set lactatend 2026-12-22");
        assertEquals(LocalDate.of(2026, 12, 22), WTCDateUtils.toLocalDate((java.util.Date) page.getModel().getValue("enddate")));
        assertNull(page.getModel().getValue("valactattype"));
        c.run("set valactattype 3");
        slot(1, 36000, 37800);
        assertTrue(c.run("click btnok").contains("tip: 检测到日期范围或时间范围变动，请生成休假明细。"));
        c.run("op lactatcreate");
        c.run("click btnok");
        assertTrue(page.isClosed());
        DynamicObject row = bill.getModel().getEntryEntity("entryentity").get(0);
        // Two days with one 30-minute slot each give 1 hour, two detail rows and two date-split
        // rows in the bill.
        assertEquals(1, hours(row.get("entryvatimehour")));
        assertEquals(60, row.getInt("offtimeperday"));
        assertEquals(2, row.getDynamicObjectCollection("vadetailentry").size());
        assertEquals(37800, row.getDynamicObjectCollection("vadetailentry").get(1).getInt("vaentryendtime"));
        assertEquals(2, bill.getModel().getEntryEntity("datesplitentry").size());
    }

    @Test
    void billDetailButtonOnCustomRowsOpensTheDetails() {
        customGenerated();
        c.run("click btnok");
        c.run("op save");
        c.run("close");
        String shown = c.run("open wtabm_vaapply " + bill.getModel().getDataEntity().getPkValue());
        assertEquals(3, hours(c.page().getModel().getEntryEntity("entryentity").get(0).get("entryvatimehour")));
        // A custom-method row offers the vadetail operation; the method-2 row added at the end
        // only offers editrow.
        assertTrue(shown.contains("ops=[vadetail,editrow]") && shown.contains("offtimeperday=60"), shown);
        c.run("rows entryentity 0");
        c.run("op vadetail");
        FormView detail = c.page();
        assertEquals("VIEW", detail.getFormShowParameter().getStatus().name());
        assertEquals(3, details(detail).size());
        assertEquals(54000, details(detail).get(0).getInt("timerangefieldstart7"));
        assertEquals("3.00小时", detail.getModel().getValue("applytime"));
        c.run("close");
        lactation("2026-12-24", "2026-12-24", "2");
        c.run("click btnok");
        assertTrue(c.run("show").contains("ops=[editrow]"));
    }

    @Test
    void harmlessMistakesGiveTips() {
        c.run("open wtabm_vaapply");
        c.run("set attfile 1001");
        c.run("op opaddnewpage");
        assertTrue(c.run("set vacationtype 703").contains("tip: 核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。"));
        assertFalse(c.page().isVisible("flexpanelap11"));
        c.run("close");
        FormView page = lactation("2026-12-21", "2026-12-23", "3");
        slot(1, 36000, 41400);
        // 36000 to 41400 is 90 minutes on one day, more than the 60 minutes allowed.
        assertTrue(c.run("op lactatcreate").contains("tip: 2026-12-21的哺乳时长超过每日可休的60分钟。"));
        slot(1, 36000, 37800);
        c.run("op newtimefield");
        // 37000 to 38000 starts inside the first slot, which runs to 37800.
        slot(2, 37000, 38000);
        assertTrue(c.run("op lactatcreate").contains("tip: 时间范围不能重叠。"));
        assertTrue(c.run("click btnok").contains("tip: 时间范围不能重叠。"));
        slot(2, 54000, 55800);
        assertTrue(c.run("click btnok").contains("tip: 检测到日期范围或时间范围变动，请生成休假明细。"));
        c.run("set lactatend 2027-07-01");
        // An end date past the lactation period is refused both when a method is chosen and when
        // details are generated, and no detail rows are kept.
        assertTrue(c.run("set valactattype 1").contains("tip: 休假日期须在哺乳期（2026-06-01 ~ 2027-06-01）内。"));
        c.run("set valactattype 3");
        slot(1, 36000, 37800);
        assertTrue(c.run("op lactatcreate").contains("tip: 休假日期须在哺乳期（2026-06-01 ~ 2027-06-01）内。"));
        assertEquals(0, details(page).size());
    }
}
