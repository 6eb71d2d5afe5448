/*
 * Runs the list of batch vacation change bills: it supplies its own list data provider and the
 * change-bill caption. A click on a "billno" link is replaced by custom handling. That handling
 * loads the clicked bill and refuses to reopen the bill the list was opened for. Otherwise it
 * opens the bill read-only in a new main tab, using the change form or the apply form depending on
 * "ischangebill". The right flag and the "billopenfrom" value are carried over from the parent
 * page.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.formplugin.web.batchbill.BatchBillTplChangeList;

public final class BatchVaApplyBillUpdateList extends BatchBillTplChangeList {
    public BatchVaApplyBillUpdateList() {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new BatchVaUpdateListProvider());
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        e.getFormShowParameter().setCaption(BatchBillKDString.vaUpdateBillCaption());
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if ("billno".equals(fieldName)) {
            // Cancels the default hyperlink handling at once, so only the custom opening below
            // happens, even on the early returns.
            args.setCancel(true);
            BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            Object primaryKeyValue = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            BatchVaApplyService batchVaApplyServiceHelper = BatchVaApplyService.getInstance();
            DynamicObject billDyn = batchVaApplyServiceHelper.queryOne(primaryKeyValue);
            // A key that no longer resolves to a bill ends the click silently.
            if (billDyn == null) {
                return;
            }

            String curBillNo = billDyn.getString("billno");
            String billNo = this.getView().getFormShowParameter().getCustomParam("billno");
            // The list's custom param "billno" holds the bill that opened it; clicking that same
            // number shows a repeat tip instead of opening a second copy.
            if (StringUtils.equals(curBillNo, billNo)) {
                this.getView().showTipNotification(BillUnifyKDStringHelper.repeat(curBillNo));
                args.setCancel(true);
                return;
            }

            // The parent page supplies the right flag and "billopenfrom"; without it nothing is
            // opened.
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (parentView == null) {
                return;
            }

            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(primaryKeyValue);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            if (billDyn.getBoolean("ischangebill")) {
                showParameter.setFormId("wtabm_batchvaupdate");
            } else {
                showParameter.setFormId("wtabm_batchvaapply");
            }

            String parentHasRight = parentView.getFormShowParameter().getCustomParam("wtcbill_hasright");
            String ownHasRight = this.getView().getFormShowParameter().getCustomParam("wtcbill_hasright");
            // If either the parent page or this list carries "wtcbill_hasright" = "1", the flag is
            // passed on and the bill opens in view status with right set.
            if (StringUtils.equals("1", parentHasRight) || StringUtils.equals("1", ownHasRight)) {
                showParameter.setCustomParam("wtcbill_hasright", "1");
                showParameter.setBillStatus(BillOperationStatus.VIEW);
                showParameter.setHasRight(true);
            }

            showParameter.setCustomParam("billopenfrom", parentView.getFormShowParameter().getCustomParam("billopenfrom"));
            this.getView().showForm(showParameter);
        }

    }
}
