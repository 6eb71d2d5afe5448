/*
 * Fills the quota popup's entry grid from a JSON list that the opening form passes under the
 * custom parameter QUOTA_INFO. Before data binding, each parsed UsableQuotaInfo becomes one new
 * row of "entryentity", carrying its type, value columns, unit, usage window and description. The
 * six numeric value columns then get their display scale set through VaScaleUtils. The form only
 * reads its show parameter, so the caller must put the serialized list there before opening it.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * 展示假期额度信息 弹框
 */
public final class VaQuotaInfoEdit extends HRDataBaseEdit {

    /**
     * Custom parameter key under which the opening form passes the quota list as a JSON array
     * string.
     */
    private static final String QUOTA_INFO = "QUOTA_INFO";
    /**
     * 额度类型
     */
    private static final String FIELD_QTTYPE = "qttype";
    /**
     * 拥有值
     */
    private static final String FIELD_OWNVALUE = "ownvalue";
    /**
     * 可用值
     */
    private static final String FIELD_USABLEVALUE = "usablevalue";
    /**
     * 冻结值
     */
    private static final String FIELD_FREEZEVALUE = "freezevalue";
    /**
     * 已使用值
     */
    private static final String FIELD_USEDVALUE = "usedvalue";
    /**
     * 可透支值
     */
    private static final String FIELD_CANBEODVALUE = "canbeodvalue";
    /**
     * 已透支值
     */
    private static final String FIELD_USEODVALUE = "useodvalue";
    /**
     * 单位
     */
    private static final String FIELD_UNIT = "unit";
    /**
     * 使用开始日期
     */
    private static final String FIELD_USESTARTDATE = "usestartdate";
    /**
     * 使用结束日期
     */
    private static final String FIELD_USEENDDATE = "useenddate";
    /**
     * 描述
     */
    private static final String FIELD_DESC = "desc";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String quotaInfos = formShowParameter.getCustomParam(QUOTA_INFO);
        // A missing or blank parameter leaves the grid empty and also skips the scale setup below,
        // so the form opens with no rows.
        if (StringUtils.isBlank(quotaInfos)) {
            return;
        }
        // Each array element maps to one UsableQuotaInfo; an array of three quotas yields three
        // rows, in array order.
        List<UsableQuotaInfo> usableQuotaInfos = JSON.parseArray(quotaInfos, UsableQuotaInfo.class);
        for (UsableQuotaInfo quotaInfo : usableQuotaInfos) {
            // createNewEntryRow returns the new row's index, and every setValue below writes into
            // that same row, so one quota's values never land in another row.
            int index = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue(FIELD_QTTYPE, quotaInfo.getQtTypeId(), index);
            this.getModel().setValue(FIELD_OWNVALUE, quotaInfo.getOwnValue(), index);
            this.getModel().setValue(FIELD_USABLEVALUE, quotaInfo.getUsableValue(), index);
            this.getModel().setValue(FIELD_FREEZEVALUE, quotaInfo.getFreezeValue(), index);
            this.getModel().setValue(FIELD_USEDVALUE, quotaInfo.getUsedValue(), index);
            this.getModel().setValue(FIELD_CANBEODVALUE, quotaInfo.getCanBeOdValue(), index);
            this.getModel().setValue(FIELD_USEODVALUE, quotaInfo.getUseOdValue(), index);
            this.getModel().setValue(FIELD_UNIT, quotaInfo.getUnit(), index);
            this.getModel().setValue(FIELD_USESTARTDATE, quotaInfo.getUseStartDate(), index);
            this.getModel().setValue(FIELD_USEENDDATE, quotaInfo.getUseEndDate(), index);
            this.getModel().setValue(FIELD_DESC, quotaInfo.getDesc(), index);
        }
        // Scale is applied after the rows are filled and only to the numeric value columns; unit,
        // dates, type and description are left as bound.
        VaScaleUtils.setFieldScale(getView(), "entryentity", FIELD_OWNVALUE);
        VaScaleUtils.setFieldScale(getView(), "entryentity", FIELD_USABLEVALUE);
        VaScaleUtils.setFieldScale(getView(), "entryentity", FIELD_FREEZEVALUE);
        VaScaleUtils.setFieldScale(getView(), "entryentity", FIELD_USEDVALUE);
        VaScaleUtils.setFieldScale(getView(), "entryentity", FIELD_CANBEODVALUE);
        VaScaleUtils.setFieldScale(getView(), "entryentity", FIELD_USEODVALUE);
    }
}
