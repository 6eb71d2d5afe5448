/*
 * Defines how the batch leave info page's fields map to the batch leave bill's fields.
 * BatchVaInfoService reads the map backwards to fill the page from one bill row: it splits each
 * bill path on dots, so a two-part path reads the row itself and a three-part path reads the row's
 * first detail row.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 批量休假信息页到批量休假单的字段对应：页面的每个考勤档案成为单据的一行，页面的休假信息成为该行的休假明细。
 */
public final class BatchVaPropertyHelper {

    private static final String ROW = "entryentity.";
    private static final String SUB_ROW = "entryentity.subentryentity.";

    private BatchVaPropertyHelper() {
    }

    /** Child page property (header field, or "entryentity." row field) to bill property (row, or its first detail row). */
    public static Map<String, String> getBillModelPropertyMap() {
        // LinkedHashMap keeps the put order, so callers that iterate the map set the page's file
        // fields before its leave fields.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(ROW + "attfilebasef7", ROW + "attfilebasef7");
        map.put(ROW + "attfile", ROW + "attfile");
        map.put("parentid", ROW + "entryparent");
        map.put("vacationtype", SUB_ROW + "entryvacationtype");
        map.put("startdate", SUB_ROW + "entrystartdate");
        map.put("enddate", SUB_ROW + "entryenddate");
        map.put("startmethod", SUB_ROW + "entrystartmethod");
        map.put("endmethod", SUB_ROW + "entryendmethod");
        map.put("reason", SUB_ROW + "entryreason");
        map.put("entryparentid", SUB_ROW + "entryparentid");
        return map;
    }
}
