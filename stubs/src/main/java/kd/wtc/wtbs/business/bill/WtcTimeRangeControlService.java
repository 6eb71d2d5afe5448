/* Replacement for the WTC base services' time-range control service: the window a leave may start in ("vabackdays" days back at most; unset: no limit) and a type's apply time settings. */
package kd.wtc.wtbs.business.bill;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WtcTimeRangeControlService {

    private static final WtcTimeRangeControlService INSTANCE = new WtcTimeRangeControlService();
    private static final String PARAM_BACK_DAYS = "vabackdays";
    private static final String PROJECT = "wtc-wtbs-business";

    public static WtcTimeRangeControlService getInstance() {
        return INSTANCE;
    }

    /** The first day a leave may start on, or null without a limit. */
    private static Date firstDay() {
        int days = Integer.parseInt(SystemParamQueryUtil.getParam(PARAM_BACK_DAYS, "-1"));
        return days < 0 ? null : WTCDateUtils.toDate(LocalDate.now().minusDays(days));
    }

    /** Whether the row's start lies in the window; false with the tip. A row without a start passes. */
    public Tuples.Tuple2<Boolean, String> passCheckTime(DynamicObject dataEntity, ApplyBillCheckEnum checkEnum, String billName) {
        Date start = dataEntity.getDate(checkEnum.getStartDate());
        Date first = firstDay();
        if (start == null || first == null || !start.before(first)) {
            return new Tuples.Tuple2<>(Boolean.TRUE, null);
        }
        return new Tuples.Tuple2<>(Boolean.FALSE, String.format(ResManager.loadKDString("%s的开始时间不能早于%s。", "WtcTimeRangeControlService_1",
                PROJECT), billName, WTCDateUtils.date2Str(first, "yyyy-MM-dd")));
    }

    /** The tip the control shows while it is disabled: the bill's type must be chosen before its times. */
    public String getDisableTip(String billName) {
        return String.format(ResManager.loadKDString("请先选择%s的类型，再选择时间。", "WtcTimeRangeControlService_2", PROJECT), billName);
    }

    /** The control's arguments for a type: its apply time type and minute step, and the row's current times and methods. */
    public void setApplyTimeTypeData(ApplyTimeTypeParam param, WtcTimeRangeArgsModel argsModel) {
        DynamicObject type = param.getTypeId() == null ? null : new HRBaseServiceHelper(param.getEntity()).loadSingle(param.getTypeId());
        if (type != null) {
            argsModel.setApplyTimeType(type.getString(param.getApplyTimeTypeField()));
            argsModel.setMinuteStep(type.getInt(param.getJumpStepField()));
        }
        WtcTimeRangeBtnTypeEnum start = param.getOriStartBtnTypeEnum();
        WtcTimeRangeBtnTypeEnum end = param.getOriEndBtnTypeEnum();
        argsModel.setStartMethod((start == null ? WtcTimeRangeBtnTypeEnum.DAY : start).code);
        argsModel.setEndMethod((end == null ? WtcTimeRangeBtnTypeEnum.DAY : end).code);
        argsModel.setDefaultStartTime(param.getOriStartTime());
        argsModel.setDefaultEndTime(param.getOriEndTime());
    }
}
