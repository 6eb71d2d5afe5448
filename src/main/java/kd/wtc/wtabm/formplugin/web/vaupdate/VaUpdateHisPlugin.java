/*
 * Shows, on a mobile card list, the change history of the leave bill whose id comes in as the pkId
 * custom parameter. preOpenForm sets the caption. beforeBindData loads the bill from
 * wtabm_vaupdate and collects its history, then writes one card row per bill. The history is built
 * from all bills that share the bill's originalid: starting at the current bill, it follows
 * parentid links upward and sorts the result newest first by createtime. Each row gets a change
 * label, a title, formatted dates, the total leave time and the submit time.
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

/**
 * 休假或销假历史plugin
 */
public final class VaUpdateHisPlugin extends AbstractMobFormPlugin implements VaApplyMobConstants, VaApplyConstants {

    /**
     * Shared helper; here it only builds the total-leave-time text for each card row.
     */
    private VaApplyMobBusiness vaApplyMobBusiness = VaApplyMobBusiness.getInstance();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取休假或销假单ID
        Long pkId = this.getView().getFormShowParameter().getCustomParam("pkId");
        // With no pkId the card entry stays empty.
        if (pkId == null) {
            // 直接返回
            return;
        }
        // 获取当前休假或销假单
        DynamicObject vaBill = new HRBaseServiceHelper("wtabm_vaupdate").loadSingle(pkId);
        List<DynamicObject> billHistoryList = getBillHistory(vaBill);
        setCardEntry(billHistoryList);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) evt.getFormShowParameter();
        formShowParameter.setCaption(ResManager.loadKDString("变更历史", "VaUpdateHisPlugin_4", "wtc-wtabm-formplugin"));
    }

    private void setCardEntry(List<DynamicObject> billHistoryList) {
        IDataModel model = this.getModel();
        for (int i = 0; i < billHistoryList.size(); i++) {
            DynamicObject billDy = billHistoryList.get(i);
            // 第几次变更
            int changeCount = billHistoryList.size() - i - 1;
            // 新增一行获取行
            int rowIndex = model.createNewEntryRow("entryentity");
            // 获取申请人
            String name = billDy.getString("attfilebasef7.textname");
            String applyType = billDy.getString("applytyperadio");
            String applyTypeOther = "";
            // Only the OTHER apply type adds the "for others" text; otherwise an empty string goes
            // between the name and the title suffix.
            if (BillApplyTypeEnum.OTHER.getCode().equals(applyType)) {
                applyTypeOther = ResManager.loadKDString("为他人申请", "VaUpdateHisPlugin_5", "wtc-wtabm-formplugin");
            }
            // 变更单号
            String changeTitle;
            // 如果为原单--变更次数=0
            if (changeCount == 0) {
                model.setValue("changenum", ResManager.loadKDString("【原单】", "VaUpdateHisPlugin_0", "wtc-wtabm-formplugin"), rowIndex);
                changeTitle = ResManager.loadKDString("%1$s的%2$s休假单", "VaUpdateHisPlugin_2", "wtc-wtabm-formplugin", name, applyTypeOther);
                //隐藏休假方式
                CardEntry cardEntry = this.getView().getControl("entryentity");
                // Only the original-bill row hides the trestmethodflex child.
                cardEntry.setChildVisible(false, rowIndex, new String[] {"trestmethodflex"});
            } else {
                model.setValue("changenum", ResManager.loadKDString("“第%s次变更”", "VaUpdateHisPlugin_1", "wtc-wtabm-formplugin",
                        changeCount), rowIndex);
                changeTitle = ResManager.loadKDString("%1$s的%2$s休假变更单", "VaUpdateHisPlugin_3", "wtc-wtabm-formplugin", name, applyTypeOther);
            }
            model.setValue("changetitle", changeTitle, rowIndex);
            // 获取用户设置的时间格式
            SimpleDateFormat simpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
            // 判断开始日期不为空
            if (billDy.getDate("startdate") != null) {
                // Start and end dates use the user's date format. A null date leaves that field
                // blank.
                String sdate = simpleDateFormat.format(billDy.getDate("startdate"));
                // 放入开始日期
                model.setValue("entrystarttimetext", sdate, rowIndex);
            }
            // 判断结束日期不为空
            if (billDy.getDate("enddate") != null) {
                String edate = simpleDateFormat.format(billDy.getDate("enddate"));
                // 放入结束日期
                model.setValue("entryendtimetext", edate, rowIndex);
            }
            // 休假总时长
            String vaTotalTimeStr = vaApplyMobBusiness.getVaTotalTimeStr(billDy);
            // Commas become line breaks, so a value such as "a,b" shows on two lines in the card.
            if (vaTotalTimeStr.indexOf(',') != -1) {
                vaTotalTimeStr = vaTotalTimeStr.replace(',', '\n');
            }
            model.setValue("vasumflex", vaTotalTimeStr, rowIndex);

            // 申请时间
            if (null != billDy.get("submitdate")) {
                // The submit time goes through the system time zone as well as the user's format,
                // unlike the start and end dates.
                String applydate = WTCInteDateUtil.formatBySysTzAndUserFmt(billDy.getDate("submitdate"));
                model.setValue("submitdate", applydate, rowIndex);
            }

        }
    }

    /**
     * 将当前单据所有历史单据放入集合
     *
     * @param vaBillDy 当前休假或销假单
     *
     * @return 当前休假或销假单所有历史单据
     */
    private List<DynamicObject> getBillHistory(final DynamicObject vaBillDy) {
        // 获取当前休假或销假单的作废单和有效单
        QFilter filter = new QFilter("originalid", "=", vaBillDy.getLong("originalid"));
        // Loads every bill sharing the current bill's originalid; the parent walk below searches
        // only this set.
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtabm_vaupdate");
        DynamicObject[] vaBillDys = serviceHelper.loadDynamicObjectArray(filter.toArray());
        List<DynamicObject> vaBillAllHistoryList = Lists.newArrayList(vaBillDys);
        List<DynamicObject> matchResult = new ArrayList<>(10);
        // The current bill goes in first, so it appears even when no parent is found.
        matchResult.add(vaBillDy);
        getLinkDy(vaBillDy, vaBillAllHistoryList, matchResult);
        // Sorts newest first by createtime. A null date is replaced with
        // WTCDateUtils.getMinEndDate() so the compare never sees null.
        matchResult.sort((o1, o2) -> {
            // 按创建日期倒序排列
            Date date1 = o1.getDate("createtime");
            Date date2 = o2.getDate("createtime");
            date1 = date1 == null ? WTCDateUtils.getMinEndDate() : date1;
            date2 = date2 == null ? WTCDateUtils.getMinEndDate() : date2;
            return date2.compareTo(date1);
        });
        return matchResult;
    }

    /**
     * 获取当前单据的衍生变更单据
     *
     * @param rootDy 当前单据
     * @param allDy 全部单据
     * @param matchDy 匹配结果
     */
    private void getLinkDy(final DynamicObject rootDy, final List<DynamicObject> allDy, final List<DynamicObject> matchDy) {
        // Stops once more than 50 bills are collected, which bounds the recursion if the parentid
        // links go on that long or loop.
        if (matchDy.size() > 50) {
            return;
        }
        // Matching is by this bill's parentid; every loaded bill whose id equals it is added.
        long parentId = WTCDynamicObjectUtils.getBaseDataId(rootDy, "parentid");
        for (DynamicObject dynamicObject : allDy) {
            long id = dynamicObject.getLong("id");
            // 查找父节点
            if (id != parentId) {
                continue;
            }
            matchDy.add(dynamicObject);
            // 如果是非撤销单，那么获取其临时的单据
            boolean isChange = dynamicObject.getBoolean("ischange");
            // A parent that is not a change bill is still added, but the walk stops there and goes
            // no further up.
            if (isChange) {
                getLinkDy(dynamicObject, allDy, matchDy);
            }
        }
    }
}
