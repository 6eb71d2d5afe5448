/*
 * Drives the list of leave and leave-change bills. After binding, it hides four toolbar items. It
 * drops the main-org and custom filters and sorts by id ascending, which is the order
 * VaUpdateListChangeProvider expects when it labels rows. Custom sums are turned off and the
 * applytime column gets a display scale. Clicking a bill number replaces the default open: the
 * plugin queries the bill, picks the form to show from its ischange and applytyperadio values, and
 * opens that form in a new tab with view rights taken from this page or its parent.
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * 休假或销假列表单据Plugin
 *
 */
public final class VaUpdateBillList extends HRCoreBaseBillList
{

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        this.getView().setVisible(Boolean.FALSE, "tblsubmiteffect", "tbldel", "viewflowchart", "baritemap");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        event.setMainOrgQFilter(null);
        event.setCustomQFilters(Lists.newArrayList());
        // Ascending id order matters because the provider treats the first row of the list as the
        // original bill and only then reverses the rows for display.
        event.setOrderBy("id asc");
    }

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        args.setEnableCustomSum(false);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The provider fills the edit column with original or change-number labels and returns the
        // rows newest first.
        args.setListDataProvider(new VaUpdateListChangeProvider());
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        VaScaleUtils.setFieldScale(args, "applytime");
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if ("billno".equals(args.getFieldName())) {
            // Cancelling stops the platform's own hyperlink handling, so the only form opened is
            // the one built below.
            args.setCancel(true);
            BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            Object pkId = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();

            VaApplyServiceHelper vaApplyServiceHelper = VaApplyServiceHelper.INSTANCE;
            String projectFields = String.join(",",
                    // 是否撤销
                    "ischange",
                    // 单据编号
                    "billno",
                    // 申请方式
                    "applytyperadio");
            DynamicObject[] billDyns = vaApplyServiceHelper
                    .query(projectFields, new QFilter[]{new QFilter("id", "=", pkId)});
            // When the query returns nothing this becomes null, and the user gets a data-not-exist
            // tip instead of a form.
            DynamicObject billDyn = WTCCollectionIndexUtil.getEleFromArr(billDyns, 0).orElse(null);
            if (billDyn == null) {
                this.getView().showTipNotification(VaKDStringHelper.dataNotExistFail());
                return;
            }

            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(pkId);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            //非撤销
            if (billDyn.getBoolean("ischange")) {
                // 设置默认直接休假
                String pageId = "wtabm_vaupdateself";
                // 为他人申请
                if (StringUtils.equals("1",
                        billDyn.getString("applytyperadio"))) {
                    // For a change bill, applytyperadio "1" opens wtabm_vaupdate; any other value
                    // keeps wtabm_vaupdateself.
                    pageId = "wtabm_vaupdate";
                }
                showParameter.setFormId(pageId);
            } else {
                //0=直接休假 2=补历史假
                if (StringUtils.equals("0",
                        billDyn.getString("applytyperadio"))) {
                    // For a bill that is not a change, only applytyperadio "0" opens
                    // wtabm_vaapplyself; every other value, including "2", opens wtabm_vaapply.
                    showParameter.setFormId("wtabm_vaapplyself");
                } else {
                    showParameter.setFormId("wtabm_vaapply");
                }
            }

            String curBillNo = billDyn.getString("billno");
            // The billno custom parameter is the bill this list was opened from. Clicking that
            // same number only shows a repeat notice, so that bill is never opened twice.
            String billNo = this.getView().getFormShowParameter().getCustomParam("billno");
            // 如果重复不允许打开原因：多人协助支持不好，直接重复打开
            if (StringUtils.equals(curBillNo, billNo)) {
                this.getView().showTipNotification(BillUnifyKDStringHelper.repeat(curBillNo));
                args.setCancel(true);
                return;
            }

            IFormView parentView = this.getView().getViewNoPlugin(
                    this.getView().getFormShowParameter().getParentPageId());
            // Without a parent page the click ends silently, because the default open was already
            // cancelled and no form is shown.
            if (parentView == null) {
                return;
            }

            // 如果上级打开，有权限的话，那么当前也带上权限
            String parentHasRight = parentView.getFormShowParameter().getCustomParam("wtcbill_hasright");
            String ownHasRight = this.getView().getFormShowParameter().getCustomParam("wtcbill_hasright");
            // A "1" on either side is enough. For example, a parent with "1" and this page with
            // null still opens the bill as a view with rights granted.
            if (StringUtils.equals("1", parentHasRight) || StringUtils.equals("1", ownHasRight)) {
                showParameter.setCustomParam("wtcbill_hasright", "1");
                showParameter.setBillStatus(BillOperationStatus.VIEW);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setHasRight(true);
            }
            // billopenfrom is always taken from the parent page, even when no rights flag is
            // passed on.
            showParameter.setCustomParam("billopenfrom", parentView.getFormShowParameter().getCustomParam("billopenfrom"));
            this.getView().showForm(showParameter);
        }
    }


}
