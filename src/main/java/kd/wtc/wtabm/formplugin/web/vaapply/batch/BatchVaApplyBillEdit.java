/*
 * Edit page of the batch leave application bill that opens a child form to collect new entry rows
 * and merges what it hands back into the "entryentity" grid. The "addentry" operation is stopped
 * unless an admin org is chosen; otherwise the child form opens with close callback "addentry".
 * The child's result is read from this page's cache under "vaReturnToParentData" as a
 * Base64-serialized BatchBillCheckResult. It is copied into the model through the property map
 * from BatchVaPropertyHelper and then removed from the cache. After each bind or merge, entry date
 * info and the summary are refreshed through BatchVaApplyService.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaPropertyHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaApplyConstants;
import kd.wtc.wtbs.business.bill.batchbill.BillPropertyHelper;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description:批量休假申请单据编辑页
 */
public final class BatchVaApplyBillEdit extends HRCoreBaseBillEdit implements BatchVaApplyConstants {


    /**
     * Service that builds the child form and fills derived entry data and the summary; the hooks
     * below delegate to it.
     */
    private BatchVaApplyService batchVaApplyService = WTCAppContextHelper.getBean(BatchVaApplyService.class);

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Index -1 is passed here and after merging rows, where all entries are processed together
        // rather than a single row.
        batchVaApplyService.fillVaEntryDateInfo(getView(), -1);
        getView().updateView("entryentity");
        batchVaApplyService.refreshVaInfoSummary(getView());
        // Filling derived data writes to the model, so the changed flag is cleared to keep a
        // freshly opened bill from looking edited.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (WTCStringUtils.equals(operateKey, "addentry")) {
            // A zero id means no admin org is selected on the header; the operation is then
            // cancelled with a tip and no child form opens.
            long adminOrgId = dataEntity.getLong("adminorg.id");
            if (adminOrgId == 0) {
                this.getView().showTipNotification(VaKDStringHelper.chooseAdminOrg());
                args.setCancel(true);
                return;
            }
            showAddNewPage();
        }
    }

    private void showAddNewPage() {
        FormShowParameter batchVaInfoForm = batchVaApplyService.getBatchVaInfoForm(false);
        // 监听弹窗关闭事件-分录
        batchVaInfoForm.setCloseCallBack(new CloseCallBack(this, "addentry"));
        getView().showForm(batchVaInfoForm);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // For "addentry", rows are merged only when every checked row succeeded; otherwise nothing
        // is added and the cached result is kept.
        if (WTCStringUtils.equals(actionId, "addentry")) {
            BatchBillCheckResult batchBillCheckResult = getVaInfoReturnData();
            if (batchBillCheckResult != null && batchBillCheckResult.isAllSuccess()) {
                addEntryRows((DynamicObject) batchBillCheckResult.getData());
                // 清空缓存
                clearVaInfoReturnDataCache();
            }
        } else if (!WTCStringUtils.equals(actionId, "modifyentry")) {
            // A "modifyentry" callback takes no action on this page; an "ensure" callback merges
            // the cached result whenever one exists, without requiring all rows to succeed.
            if ("ensure".equals(actionId)) {
                BatchBillCheckResult batchBillCheckResult = getVaInfoReturnData();
                if (batchBillCheckResult != null) {
                    addEntryRows((DynamicObject) batchBillCheckResult.getData());
                    // 清空缓存
                    clearVaInfoReturnDataCache();
                }
            }
        }
    }

    /**
     * 填充行数据
     */
    private void addEntryRows(DynamicObject batchVaInfoDyn) {
        if (batchVaInfoDyn != null) {
            DynamicObjectCollection entryColl = batchVaInfoDyn.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(entryColl)) {
                return;
            }
            IDataModel model = this.getModel();
            // The copy, updateCache and both fill calls all run between beginInit and endInit, and
            // the grid is redrawn just before endInit.
            model.beginInit();
            Map<String, String> billModelPropertyMap = BatchVaPropertyHelper.getBillModelPropertyMap();

            BillPropertyHelper billPropertyHelper = new BillPropertyHelper(model, batchVaInfoDyn);
            billPropertyHelper.setPropertyMap(billModelPropertyMap);
            // The property map decides which fields of the returned object land in which model
            // fields; no write index is set here, unlike the template page's single-row edit path.
            billPropertyHelper.setModelDataValue();
            model.updateCache();

            batchVaApplyService.fillVaEntryInfo(getView(), -1);
            batchVaApplyService.fillVaEntryDateInfo(getView(), -1);

            getView().updateView("entryentity");
            model.endInit();
            // The summary is refreshed after endInit, once all merged rows are in place.
            batchVaApplyService.refreshVaInfoSummary(getView());
        }
    }

    private BatchBillCheckResult getVaInfoReturnData() {
        IPageCache pageCache = this.getView().getPageCache();
        // An empty or missing cache value yields null, which callers treat as nothing to merge.
        String dataStr = pageCache.get("vaReturnToParentData");
        if (HRStringUtils.isNotEmpty(dataStr)) {
            return (BatchBillCheckResult) SerializationUtils.deSerializeFromBase64(dataStr);
        } else {
            return null;
        }
    }

    private void clearVaInfoReturnDataCache() {
        // Removing the entry keeps a later callback from merging the same rows a second time.
        this.getPageCache().remove("vaReturnToParentData");
    }

}
