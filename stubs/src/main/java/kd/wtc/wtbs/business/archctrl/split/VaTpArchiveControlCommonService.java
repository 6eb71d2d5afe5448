/* Replacement for the WTC base services' archive control of leave bills: archive periods (wtbs_archiveperiod) of an org cut a leave row at their boundaries, and rows in a locked period may not change. */
package kd.wtc.wtbs.business.archctrl.split;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class VaTpArchiveControlCommonService {

    private static final VaTpArchiveControlCommonService INSTANCE = new VaTpArchiveControlCommonService();

    public static VaTpArchiveControlCommonService getInstance() {
        return INSTANCE;
    }

    /** A stored bill's rows are split again while it may still be edited: status A or G, not opened read-only. */
    public boolean needSplitEntryData(String billStatus, BillOperationStatus status) {
        return status != BillOperationStatus.VIEW && StringUtils.equalsAny(billStatus, "A", "G");
    }

    public boolean needSplitEntryData(String billStatus, OperationStatus status) {
        return status != OperationStatus.VIEW && StringUtils.equalsAny(billStatus, "A", "G");
    }

    /**
     * The pieces of the bill's rows (only row entryIndex when it is not negative), by row index: a row
     * within one archive period of the bill's org (or none) is one piece; a row crossing a period's
     * first or last day is cut there, the earlier piece ending with that whole day, the next starting
     * with the following whole day.
     */
    public List<ArchiveControlSplitData> getSplitDataListFormBill(DynamicObject billDy, int entryIndex, VaBillEntityProp entityProp,
            Map<String, Object> paramMap) {
        TreeSet<LocalDate> lastDays = new TreeSet<>();
        for (DynamicObject period : periods(billDy.getLong("org.id"))) {
            lastDays.add(WTCDateUtils.toLocalDate(period.getDate("startdate")).minusDays(1));
            lastDays.add(WTCDateUtils.toLocalDate(period.getDate("enddate")));
        }
        String day = WtcTimeRangeBtnTypeEnum.DAY.value;
        DynamicObjectCollection rows = billDy.getDynamicObjectCollection(entityProp.getEntryKey());
        List<ArchiveControlSplitData> pieces = new ArrayList<>();
        for (int i = Math.max(entryIndex, 0); i < (entryIndex < 0 ? rows.size() : entryIndex + 1); i++) {
            DynamicObject row = rows.get(i);
            Date start = row.getDate(entityProp.getStartDate());
            Date end = row.getDate(entityProp.getEndDate());
            if (start == null || end == null) {
                continue;
            }
            String startMethod = row.getString(entityProp.getStartMethod());
            for (LocalDate cut : lastDays.subSet(WTCDateUtils.toLocalDate(start), true, WTCDateUtils.toLocalDate(end), false)) {
                pieces.add(new ArchiveControlSplitData(i, start, WTCDateUtils.toDate(cut), startMethod, day));
                start = WTCDateUtils.toDate(cut.plusDays(1));
                startMethod = day;
            }
            pieces.add(new ArchiveControlSplitData(i, start, end, startMethod, row.getString(entityProp.getEndMethod())));
        }
        return pieces;
    }

    /** Tells which pieces lie in a locked archive period of the bill's org. */
    public void showEntryStorageInfo(IFormView view, List<ArchiveControlSplitData> splitDataList) {
        String tip = getLockedTip(view.getModel().getDataEntity().getLong("org.id"), splitDataList);
        if (tip != null) {
            view.showTipNotification(tip);
        }
    }

    /** The message naming the pieces that touch a locked archive period of the org; null when none does. */
    public String getLockedTip(long orgId, List<ArchiveControlSplitData> pieces) {
        StringJoiner locked = new StringJoiner(ResManager.loadKDString("、", "VaTpArchiveControlCommonService_0", "wtc-wtbs-business"));
        List<DynamicObject> periods = Arrays.asList(periods(orgId));
        for (ArchiveControlSplitData piece : pieces) {
            LocalDate first = WTCDateUtils.toLocalDate(piece.getStartDate());
            LocalDate last = WTCDateUtils.toLocalDate(piece.getEndDate());
            if (periods.stream().anyMatch(p -> p.getBoolean("locked") && !WTCDateUtils.toLocalDate(p.getDate("startdate")).isAfter(last)
                    && !WTCDateUtils.toLocalDate(p.getDate("enddate")).isBefore(first))) {
                locked.add(first.equals(last) ? first.toString() : first + "~" + last);
            }
        }
        return locked.length() == 0 ? null : ResManager.loadKDString("%s的休假所在考勤期间已归档，不能修改。", "VaTpArchiveControlCommonService_1",
                "wtc-wtbs-business", locked.toString());
    }

    private static DynamicObject[] periods(long orgId) {
        return new HRBaseServiceHelper("wtbs_archiveperiod").query("org,startdate,enddate,locked", new QFilter("org", "=", orgId).toArray());
    }
}
