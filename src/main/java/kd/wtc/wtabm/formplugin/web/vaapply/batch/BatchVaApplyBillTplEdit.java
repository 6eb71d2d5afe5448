/*
 * Template edit page of the batch leave application bill. Before save, submit, submiteffect or
 * discard it validates the bill with checkDataRule and gives entries ids; after a failed save or
 * submit it shows a per-row check result form instead of the default message. Editing a row opens
 * the child form with the current row index stored in the page cache and the serialized bill
 * passed along. On return, closedCallBack writes the returned data into that row only and
 * refreshes entry info, sub-entries and the summary. Before closing, a fixed set of properties is
 * handed over to decide the unsaved-changes state.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaPropertyHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillFormInteractiveService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.bill.batchbill.BillPropertyHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * @Description:批量休假申请单据模板编辑页
 */
public final class BatchVaApplyBillTplEdit extends HRCoreBaseBillEdit {


    private BatchVaApplyService batchVaApplyService = WTCAppContextHelper.getBean(BatchVaApplyService.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Sets the display scale of the "applytime" entry column before binding, so bound values
        // are shown with the scale VaScaleUtils resolves.
        VaScaleUtils.setFieldScale(getView(), "entryentity", "applytime");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Clears the changed flag after binding so an unedited bill is not reported as modified.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Only these three operations run the data-rule check followed by the entry id fill in
        // BatchBillCommonHelper.
        if (Lists.newArrayList("save", "submit", "submiteffect").contains(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // When the check fails, its top error message is shown and the operation is cancelled;
            // the id fill below runs in either case.
            BillResponse billResponse = BatchVaApplyService.getInstance().checkDataRule(dataEntity);
            if (!billResponse.isSuccess()) {
                this.getView().showTipNotification(billResponse.topErrMsg());
                args.setCancel(true);
            }
            BatchBillCommonHelper.fillEntryId(this.getModel().getDataEntity(true));
        } else if ("discard".equals(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            BillResponse billResponse = BatchVaApplyService.getInstance().checkDataRule(dataEntity);
            if (!billResponse.isSuccess()) {
                this.getView().showTipNotification(billResponse.topErrMsg());
                args.setCancel(true);
            }
            fillEntryId();
        }
    }

    /**
     * Gives every entry row whose id is still 0 a newly generated id, in row order; rows that
     * already have an id keep it. For rows with ids 0, 57, 0, one genLongIds(2) call supplies two
     * ids, the first for row one and the second for row three.
     */
    private void fillEntryId() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection vaInfoEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
        List<DynamicObject> emptyIdEntries = vaInfoEntryColl.stream()
                .filter(item -> item.getLong("id") == 0)
                .collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(emptyIdEntries)) {
            // One request for exactly as many ids as there are empty rows, so ids[index] lines up
            // with emptyIdEntries.get(index).
            long[] ids = ID.genLongIds(emptyIdEntries.size());
            for (int index = 0; index < emptyIdEntries.size(); index++) {
                DynamicObject vaInfoEntryDy = emptyIdEntries.get(index);
                vaInfoEntryDy.set("id", ids[index]);
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (Lists.newArrayList("save", "submit", "submiteffect").contains(operateKey)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            // A result holding only warnings counts as passing, and so does a null result.
            boolean allWarnInfo = BillCommonService.getInstance().isAllWarnInfo(operationResult);
            if (operationResult == null || operationResult.isSuccess() || allWarnInfo) {
                batchVaApplyService.refreshVaInfoSummary(getView());
                getModel().setDataChanged(false);
            } else {
                // On real failure the platform's own message is suppressed; the row count lets
                // BatchBillUnifyService build a per-row check result form, and when it returns
                // null the plain operation result is shown instead.
                operationResult.setShowMessage(false);
                IDataModel model = this.getModel();
                int entryRowCount = model.getEntryRowCount("entryentity");
                Object source = afterDoOperationEventArgs.getSource();

                FormShowParameter showParameter = BatchBillUnifyService.getInstance().getBatchBillCheckResultForm(source, operationResult,
                        this.getPageCache(), entryRowCount);
                if (showParameter == null) {
                    this.getView().showOperationResult(operationResult);
                } else {
                    this.getView().showForm(showParameter);
                }
                // The summary is refreshed on both paths, but the changed flag is cleared only on
                // success, so a failed save still counts as unsaved.
                batchVaApplyService.refreshVaInfoSummary(getView());
            }
        }
        // Both "modifyentry" and "modifyentrychange" open the same edit form for the current row.
        if (WTCStringUtils.equals(operateKey, "modifyentry")) {
            // 修改按钮
            showEditPage();
        }
        if (WTCStringUtils.equals(operateKey, "modifyentrychange")) {
            showEditPage();
        }
    }

    /**
     * Opens the child form in edit mode for the grid's current row. The index is kept twice: in
     * this page's cache, which closedCallBack reads back, and as a custom parameter for the child,
     * together with the whole bill serialized to Base64 as "sourcedataentity".
     */
    private void showEditPage() {
        FormShowParameter batchVaInfoForm = batchVaApplyService.getBatchVaInfoForm(true);
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        getView().getPageCache().put("entryCurrentRowIndex", Integer.toString(entryCurrentRowIndex));
        batchVaInfoForm.setCustomParam("entryCurrentRowIndex", entryCurrentRowIndex);
        batchVaInfoForm.setCustomParam("sourcedataentity", SerializationUtils.serializeToBase64(this.getModel().getDataEntity(true)));
        batchVaInfoForm.setCloseCallBack(new CloseCallBack(this, "modifyentry"));
        getView().showForm(batchVaInfoForm);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if (WTCStringUtils.equals(actionId, "modifyentry")) {
            Object returnData = evt.getReturnData();
            if (returnData != null) {
                DynamicObject batchVaInfoDyn = (DynamicObject) returnData;
                IDataModel model = this.getModel();
                model.beginInit();

                // The row index comes from the cache written by showEditPage; if it is absent it
                // stays -1, and the method leaves init mode and returns without writing anything.
                String rowIndexStr = getView().getPageCache().get("entryCurrentRowIndex");
                int entryCurrentRowIndex = -1;
                if (WTCStringUtils.isNotEmpty(rowIndexStr)) {
                    entryCurrentRowIndex = Integer.parseInt(rowIndexStr);
                }
                if (entryCurrentRowIndex < 0) {
                    model.endInit();
                    return;
                }

                Map<String, String> billModelPropertyMap = BatchVaPropertyHelper.getBillModelPropertyMap();
                BillPropertyHelper billPropertyHelper = new BillPropertyHelper(model, batchVaInfoDyn);
                billPropertyHelper.setPropertyMap(billModelPropertyMap);
                // setWriteToIndex targets the edited row, so only its fields are overwritten from
                // the returned object; editing row 2 sends index 2 to the property helper and to
                // both fill calls below.
                billPropertyHelper.setWriteToIndex(entryCurrentRowIndex);
                billPropertyHelper.setModelDataValue();
                model.updateCache();

                batchVaApplyService.fillVaEntryInfo(getView(), entryCurrentRowIndex);
                batchVaApplyService.fillVaEntryDateInfo(getView(), entryCurrentRowIndex);
                // For a change bill, op line visibility is updated and the entries' apply times
                // are cached before the views are refreshed.
                if (getModel().getDataEntity().getBoolean("ischangebill")) {
                    BatchBillUnifyService.getInstance().setOpLineVisible(this.getView(), this.getModel());
                    batchVaApplyService.cacheEntryApplyTime(getView());
                }
                // Sub-entries are redrawn before the main grid; endInit and the summary refresh
                // follow once both are current.
                getView().updateView("subentryentity");
                getView().updateView("entryentity");
                model.endInit();
                batchVaApplyService.refreshVaInfoSummary(getView());
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        DynamicObject dy = this.getModel().getDataEntity(true);
        // These names, including both the object and the _id form of each reference field, are
        // what BillFormInteractiveService.setDataChangeFalse is given along with the bill; the
        // comparison itself happens inside that service.
        Set<String> checkChangeProps = Sets.newHashSet("attfilebasef7", "attfilebasef7_id",
                "vacationtypelist", "startdate", "enddate",
                "unit", "applytime", "adminorg", "adminorg_id",
                "org", "org_id", "desc",
                "changetype", "entryentity");
        BillFormInteractiveService.setDataChangeFalse(dy, checkChangeProps, true);
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        super.afterDeleteRow(args);
        // Deleting a row changes what the summary covers, so it is recomputed.
        batchVaApplyService.refreshVaInfoSummary(getView());
    }
}
