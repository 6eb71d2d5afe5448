/* Replacement for the WTC base services' bill row checks: the attendance file, the date range and the row's plan setting. */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class BillEntityCheckService {

    protected long attFileBoId;
    protected ApplyBillCheckEnum checkEnum;
    /** The row checked: a bill row (VACATION) or the leave-entry page's data (VACATIONFORM); null for file checks. */
    protected DynamicObject entryDy;
    protected boolean needCheckAttFileAuth;
    protected UnifyBillApplyAttr applyAttr;
    private BillValidationResult baseSetResult;

    protected void init(long attFileBoId, ApplyBillCheckEnum checkEnum, DynamicObject entryDy, boolean needCheckAttFileAuth,
            UnifyBillApplyAttr applyAttr) {
        this.attFileBoId = attFileBoId;
        this.checkEnum = checkEnum;
        this.entryDy = entryDy;
        this.needCheckAttFileAuth = needCheckAttFileAuth;
        this.applyAttr = applyAttr;
    }

    public abstract WtcAbstractUnityBillAutoOperator getBillAutoOperator();

    /** The plan setting of the row's type at its own date; null when the file's plan has none. */
    protected abstract DynamicObject findBaseSet();

    protected static String text(String text, String key, Object... args) {
        return String.format(ResManager.loadKDString(text, key, "wtc-wtbs-business"), args);
    }

    protected Date getStartDate() {
        return entryDy.getDate(checkEnum.getStartDate());
    }

    protected Date getEndDate() {
        return entryDy.getDate(checkEnum.getEndDate());
    }

    protected String getStartMethod() {
        return entryDy.getString(checkEnum.getStartMethod());
    }

    protected String getEndMethod() {
        return entryDy.getString(checkEnum.getEndMethod());
    }

    protected long getTypeId() {
        return entryDy == null ? 0L : entryDy.getLong(checkEnum.getVaType() + ".id");
    }

    /** The date the row belongs to: its own date, else the day of its start, else today. */
    protected Date getOwnDate() {
        Date ownDate = entryDy == null ? null : entryDy.getDate(checkEnum.getOwndate());
        Date start = entryDy == null ? null : getStartDate();
        return WTCDateUtils.getDayStart(ownDate != null ? ownDate : start != null ? start : new Date());
    }

    /** Whether the user may apply for others on a file: its org is among the user's apply orgs. */
    public static boolean hasApplyRight(DynamicObject attFile) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").loadSingle(RequestContext.get().getCurrUserId());
        String orgs = user == null ? null : user.getString("permorgs");
        return orgs != null && attFile.getDynamicObject("org") != null
                && Arrays.asList(orgs.split(",")).contains(String.valueOf(attFile.getLong("org.id")));
    }

    /** The file exists, is in use, and, when applying for others, the user may apply on it; no file chosen (0) passes. */
    public BillResponse checkAttfile() {
        if (attFileBoId == 0L) {
            return BillResponse.success();
        }
        DynamicObject attFile = new HRBaseServiceHelper("wtp_attfilebase").loadSingle(attFileBoId);
        if (attFile == null) {
            return BillResponse.error(text("考勤档案不存在。", "BillEntityCheckService_1"));
        }
        if (!"1".equals(attFile.getString("enable"))) {
            return BillResponse.error(text("考勤档案%s已停用。", "BillEntityCheckService_2", attFile.getString("name")));
        }
        if (needCheckAttFileAuth && !hasApplyRight(attFile)) {
            return BillResponse.error(text("您没有考勤档案%s的代申请权限。", "BillEntityCheckService_3", attFile.getString("name")));
        }
        return BillResponse.success();
    }

    /** Both dates are set, the end is not before the start, and the file is in effect on the start day; data: the own date. */
    public BillResponse checkStartDateAndEndDate() {
        Date start = getStartDate();
        Date end = getEndDate();
        if (start == null || end == null) {
            return BillResponse.error(text("请填写开始时间和结束时间。", "BillEntityCheckService_4"));
        }
        if (end.before(start)) {
            return BillResponse.error(text("结束时间不能早于开始时间。", "BillEntityCheckService_5"));
        }
        if (getBillAutoOperator().getFileVersion(attFileBoId, start) == null) {
            return BillResponse.error(text("考勤档案在%s未生效。", "BillEntityCheckService_6", WTCDateUtils.date2Str(start, "yyyy-MM-dd")));
        }
        BillResponse response = BillResponse.success();
        response.setData(WTCDateUtils.getDayStart(start));
        return response;
    }

    /** The row's type has a plan setting at its date; the result is kept for getBaseSetResult. */
    public BillResponse checkBaseSetBaseInfo() {
        DynamicObject baseSet = findBaseSet();
        String message = text("未设置休假方案，无法申请休假。", "BillEntityCheckService_7");
        baseSetResult = baseSet == null ? BillValidationResult.error(message) : BillValidationResult.success(baseSet);
        return baseSet == null ? BillResponse.error(message) : BillResponse.success();
    }

    public BillValidationResult getBaseSetResult() {
        if (baseSetResult == null) {
            checkBaseSetBaseInfo();
        }
        return baseSetResult;
    }

    /** The row fields the plan setting makes required. */
    public List<String> getMustInput() {
        DynamicObject baseSet = findBaseSet();
        return baseSet != null && baseSet.getBoolean("reasonmustinput") ? Collections.singletonList("entryreason")
                : Collections.emptyList();
    }
}
