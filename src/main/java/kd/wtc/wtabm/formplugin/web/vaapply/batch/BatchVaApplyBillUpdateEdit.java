/*
 * Runs the edit form of a change bill for a batch vacation application, keeping its entry rows,
 * apply times and summary consistent while rows are cancelled or restored. Opening a new change
 * bill locks the parent bill with a data mutex under "wtabm_batchvaapply"/"change", and the lock
 * is released when the page is released. Each path that alters entries ends in
 * updateEntryDateInfo: binding, a "changetype" switch, and the cancelentry/uncancelentry
 * operations. Row-level operations get the focused row index through the operation option variable
 * "entryCurrentRowIndex". A failed uncancelentry cancels the row again (the "isnotleave" flag that
 * beforeDoOperation cleared, its detail rows and its time).
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.common.constants.batch.BatchVaApplyConstants;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wtbs.formplugin.web.batchbill.BatchBillTplChangeEdit;

public final class BatchVaApplyBillUpdateEdit extends BatchBillTplChangeEdit implements BatchVaApplyConstants {
    /**
     * Fetched from the application context once per plugin instance and shared by the date,
     * summary and apply-time refresh methods below.
     */
    private final BatchVaApplyService batchVaApplyService = WTCAppContextHelper.getBean(BatchVaApplyService.class);
    private static final Log LOG = LogFactory.getLog(BatchVaApplyBillUpdateEdit.class);

    public BatchVaApplyBillUpdateEdit() {
    }

    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        BillShowParameter billShowParameter = (BillShowParameter)evt.getFormShowParameter();
        String parentId = billShowParameter.getCustomParam("parent");
        // The mutex is only taken for a new change bill with a non-zero parent id; Long.parseLong
        // throws if the custom param "parent" is not numeric.
        if (BillOperationStatus.ADDNEW.equals(billShowParameter.getBillStatus()) && WTCStringUtils.isNotEmpty(parentId) && Long.parseLong(parentId) != 0L) {
            StringBuilder errMsg = new StringBuilder();
            // requireMutex writes its reason into errMsg when the lock is refused, and that text
            // becomes the cancel message, so the form does not open while another change holds the
            // parent.
            boolean require = WTCBillViewUtils.requireMutex(parentId, "wtabm_batchvaapply", "change", errMsg);
            if (!require) {
                evt.setCancel(true);
                evt.setCancelMessage(errMsg.toString());
            }
        }

    }

    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);
        // Reads the parent id from the page cache rather than the show parameter; with an empty or
        // "0" value nothing is released, matching the condition under which preOpenForm took the
        // lock.
        String parentId = this.getView().getPageCache().get("parent");
        if (WTCStringUtils.isNotEmpty(parentId) && Long.parseLong(parentId) != 0L) {
            DataMutex dataMutex = DataMutex.create();
            dataMutex.release(parentId, "wtabm_batchvaapply", "change");
        }

    }

    public void initialize() {
        super.initialize();
    }

    /**
     * Order matters: history bills load first, then entry dates and the summary are filled, then
     * apply times are cached and operation columns set. setDataChanged(false) comes last so these
     * fills don't leave the bill marked as modified.
     */
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        this.loadHisBill();
        this.updateEntryDateInfo();
        this.batchVaApplyService.cacheEntryApplyTime(this.getView());
        BatchBillUnifyService.getInstance().setOpLineVisible(this.getView(), this.getModel());
        this.getModel().setDataChanged(false);
    }

    /**
     * Hook called by the base change-bill template; here it only recomputes entry date info and
     * the summary.
     */
    protected void setChangeBillOtherData() {
        this.updateEntryDateInfo();
    }

    private void updateEntryDateInfo() {
        // Fills date info on every entry row (passing -1 as it stands), then rebuilds the summary
        // and redraws the entry grid so both become visible.
        this.batchVaApplyService.fillVaEntryDateInfo(this.getView(), -1);
        this.batchVaApplyService.refreshVaInfoSummary(this.getView());
        this.getView().updateView("entryentity");
    }

    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String changeName = evt.getProperty().getName();
        switch (changeName) {
            // Switching the change type first invalidates or restores all entries, then refreshes
            // dates and operation line visibility so the grid matches the new state.
            case "changetype":
                this.allEntryLoseEfficacy(evt);
                this.updateEntryDateInfo();
                BatchBillUnifyService.getInstance().setOpLineVisible(this.getView(), this.getModel());
            default:
        }
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        String opKey = source.getOperateKey();
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        OperateOption option = source.getOption();
        // For cancelentry, only the focused row index is passed on as a string in the option, so
        // the operation knows which row to act on; the row itself is changed after success in
        // updateEntryOpColumn.
        if ("cancelentry".equals(opKey)) {
            option.setVariableValue("entryCurrentRowIndex", String.valueOf(entryCurrentRowIndex));
        } else {
            DynamicObject focusEntry;
            if ("uncancelentry".equals(opKey)) {
                // For uncancelentry the row is restored before the operation runs: its apply time
                // is recomputed and "isnotleave" cleared. If the operation then fails,
                // afterDoOperation sets the flag back to true.
                this.cancelLoseEfficacy(entryCurrentRowIndex);
                focusEntry = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
                if (focusEntry.getBoolean("isnotleave")) {
                    focusEntry.set("isnotleave", false);
                }

                option.setVariableValue("entryCurrentRowIndex", String.valueOf(entryCurrentRowIndex));
            } else if (StringUtils.equals("changedetail", opKey)) {
                // changedetail opens a modal change-record dialog for the focused entry, passing
                // the entry id, the entity name and the bill's "parent" id.
                focusEntry = this.getModel().getEntryRowEntity("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("wtbs_showchangedetail");
                OpenStyle style = new OpenStyle();
                style.setShowType(ShowType.Modal);
                showParameter.setOpenStyle(style);
                showParameter.setCaption(ResManager.loadKDString("变更记录", "VaUpdateBillEdit_04", "wtc-wtabm-formplugin"));
                showParameter.setCustomParam("entryid", focusEntry.getLong("id"));
                showParameter.setCustomParam("entityName", "wtabm_batchvaupdate");
                showParameter.setCustomParam("parentid", this.getModel().getDataEntity().getLong("parent"));
                this.getView().showForm(showParameter);
            }
        }

    }

    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        // Only a successful result refreshes entry rows and operation lines; submit, submiteffect,
        // unsubmit, discard and delete also reload the history bills, because they change the
        // bill's state.
        if (evt.getOperationResult() != null && evt.getOperationResult().isSuccess()) {
            this.updateEntryOpColumn(opKey);
            BatchBillUnifyService.getInstance().setOpLineVisible(this.getView(), this.getModel());
            if (StringUtils.equalsAny(opKey, new CharSequence[]{"submit", "submiteffect", "unsubmit", "discard", "delete"})) {
                this.loadHisBill();
            }
        } else if ("uncancelentry".equals(opKey)) {
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            // Bounds check before cancelling the row again, since the focused index can be -1 or
            // past the end of the entry list.
            if (entryCurrentRowIndex >= 0 && WTCCollections.isNotEmpty(this.getModel().getEntryEntity("entryentity")) && this.getModel().getEntryEntity("entryentity").size() > entryCurrentRowIndex) {
                DynamicObject focusEntry = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
                this.loseEfficacy(focusEntry, entryCurrentRowIndex);
            }
        }

    }

    private void initEntryOpColumn() {

        EntryGrid entryGrid = getControl("entryentity");
        entryGrid.addPackageDataListener((pkEvent) -> {
            boolean status = pkEvent.getRowData().getBoolean("isnotleave");
            if (pkEvent.getSource() instanceof OperationColumn && "operationcolumnap".equalsIgnoreCase(((OperationColumn)pkEvent.getSource()).getKey())) {
                List<OperationColItem> operationColItems = (List)pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    switch (operationKey) {
                        case "modifyentrychange":
                        case "cancelentry":
                            operationColItem.setVisible(!status);
                            operationColItem.setLocked(status);
                            break;
                        case "uncancelentry":
                            operationColItem.setVisible(status);
                            operationColItem.setLocked(!status);
                    }
                }
            }

        });
    }

    /**
     * Applies the row change after a successful cancelentry. Apply time is first recomputed from
     * the row's first sub-entry and the row is then marked as lost efficacy. Both cancelentry and
     * uncancelentry then refresh dates and the summary.
     */
    private void updateEntryOpColumn(String opKey) {
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject focusEntry = this.getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        if ("cancelentry".equals(opKey)) {
            this.cancelLoseEfficacy(entryCurrentRowIndex);
            this.loseEfficacy(focusEntry, entryCurrentRowIndex);
        }

        if ("cancelentry".equals(opKey) || "uncancelentry".equals(opKey)) {
            this.updateEntryDateInfo();
        }

    }

    /**
     * Reads the new change type value only when it is a String. With "2", every row goes through
     * loseEfficacy; for three rows that means indices 0, 1 and 2. With "1", every row gets
     * "isnotleave" set to false and its apply time recomputed. Any other value changes nothing.
     */
    private void allEntryLoseEfficacy(PropertyChangedArgs evt) {
        boolean changeValue = evt.getChangeSet() != null && evt.getChangeSet().length > 0 && evt.getChangeSet()[0] != null && evt.getChangeSet()[0].getNewValue() instanceof String;
        if (changeValue && "2".equals(evt.getChangeSet()[0].getNewValue())) {
            for(int i = 0; i < this.getModel().getEntryEntity("entryentity").size(); ++i) {
                this.loseEfficacy(this.getModel().getEntryEntity("entryentity").get(i), i);
            }
        } else if (changeValue && "1".equals(evt.getChangeSet()[0].getNewValue())) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            int index = 0;

            while(true) {
                if (index >= entryEntity.size()) {
                    return;
                }

                this.getModel().setValue("isnotleave", false, index);
                this.cancelLoseEfficacy(index);
                ++index;
            }
        }

    }

    private void loadHisBill() {
        // Passes the data entity fetched with true, together with the change-bill entity
        // "wtabm_batchvaupdate", so the history bills shown belong to this bill.
        BatchBillUnifyService.getInstance().loadHisBill(this.getView(), this.getModel().getDataEntity(true), "wtabm_batchvaupdate", false);
    }

    protected void splitEntryData() {
    }

    private void loseEfficacy(DynamicObject entry, Integer focusRowIndex) {
        BatchVaApplyService.getInstance().loseEfficacyEntry(this.getModel(), entry, focusRowIndex);
    }

    /**
     * Always recomputes from sub-entry index 0, so it expects the row at focusRowIndex to exist
     * and to have at least one sub-entry row.
     */
    private void cancelLoseEfficacy(int focusRowIndex) {
        int newSubEntryIndex = 0;
        DynamicObject newEntryDy = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(focusRowIndex);
        DynamicObject newSubEntry = newEntryDy.getDynamicObjectCollection("subentryentity").get(newSubEntryIndex);
        this.batchVaApplyService.refreshEntryApplyTime(this.getView(), newEntryDy, newSubEntry, focusRowIndex, newSubEntryIndex);
    }
}
