/*
 * Replacement for the WTC base services' batch bill page service: the per-row check result form of
 * a failed operation, the row buttons of change bills, the history of a bill and its changes shown
 * on its page, and the rows the attendance file lookup adds.
 */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillRowError;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class BatchBillUnifyService {

    /** The check result form; it reads the failed rows its opener cached under CACHE_CHECK_RESULT. */
    public static final String FORM_CHECK_RESULT = "wtbs_batchbillcheckresult";
    public static final String CACHE_CHECK_RESULT = "batchBillCheckResult";
    private static final String CACHE_OP_LINE = "batchBillOpLine";
    private static final String CACHE_HIS_PAGE = "batchBillHisPage";
    private static final String PROJECT = "wtc-wtbs-business";
    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    private static List<BatchBillRowError> rowErrors(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().filter(BatchBillRowError.class::isInstance)
                .map(BatchBillRowError.class::cast).collect(Collectors.toList());
    }

    /**
     * The check result form of a failed operation whose errors name rows: the errors are cached in
     * the page cache of the page that shows the form; null when no error names a row.
     */
    public FormShowParameter getBatchBillCheckResultForm(Object opSource, OperationResult operationResult, IPageCache pageCache,
            int entryRowCount) {
        List<BatchBillRowError> errors = rowErrors(operationResult);
        if (errors.isEmpty()) {
            return null;
        }
        pageCache.put(CACHE_CHECK_RESULT, SerializationUtils.serializeToBase64(new ArrayList<>(errors)));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_CHECK_RESULT);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String opName = opSource instanceof AbstractOperate ? ((AbstractOperate) opSource).getOperateName().getLocaleValue() : "";
        parameter.setCaption(opName + ResManager.loadKDString("校验结果", "BatchBillUnifyService_0", PROJECT));
        long failed = errors.stream().mapToInt(BatchBillRowError::getRowIndex).distinct().count();
        parameter.setCustomParam("summary", String.format(ResManager.loadKDString("共%s行，%s行未通过校验。", "BatchBillUnifyService_1",
                PROJECT), entryRowCount, failed));
        return parameter;
    }

    /**
     * Marks each row of the page's entry as passed or failed (checksuccess); when every row failed,
     * shows the check result form on the page and answers true.
     */
    public boolean showCheckResultIfAllFail(OperationResult operationResult, IFormView view, int entryRowCount) {
        Set<Integer> failed = rowErrors(operationResult).stream().map(BatchBillRowError::getRowIndex).collect(Collectors.toSet());
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("checksuccess", !failed.contains(i));
        }
        if (failed.isEmpty() || failed.size() < entryRowCount) {
            return false;
        }
        view.showForm(getBatchBillCheckResultForm(null, operationResult, view.getPageCache(), entryRowCount));
        return true;
    }

    /**
     * The row buttons of a change bill: a row that is taken leave can be modified or cancelled, a
     * cancelled one (isnotleave) only restored.
     */
    public void setOpLineVisible(IFormView view, IDataModel model) {
        if (view.getPageCache().get(CACHE_OP_LINE) != null) {
            return;
        }
        view.getPageCache().put(CACHE_OP_LINE, "1");
        view.<EntryGrid>getControl("entryentity").addPackageDataListener(event -> {
            if (!(event.getSource() instanceof OperationColumn)) {
                return;
            }
            boolean cancelled = model.getEntryRowEntity("entryentity", event.getRowIndex()).getBoolean("isnotleave");
            for (Object item : (List<?>) event.getFormatValue()) {
                OperationColItem colItem = (OperationColItem) item;
                boolean forCancelled = "uncancelentry".equals(colItem.getOperationKey());
                if (forCancelled || "modifyentrychange".equals(colItem.getOperationKey()) || "cancelentry".equals(colItem.getOperationKey())) {
                    colItem.setVisible(forCancelled == cancelled);
                    colItem.setLocked(forCancelled != cancelled);
                }
            }
        });
    }

    /**
     * Shows on the page (container hisbillflex) the list of the stored bill's original and its
     * changes: the list of the change form's bills, opened for the bill's number.
     */
    public void loadHisBill(IFormView view, DynamicObject billDy, String changeFormId, boolean isChangeBill) {
        IFormView shown = view.getView(view.getPageCache().get(CACHE_HIS_PAGE));
        if (shown != null) {
            shown.close();
        }
        String billNo = billDy.getString("billno");
        if (WTCStringUtils.isEmpty(billNo)) {
            return;
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId(changeFormId);
        list.getOpenStyle().setShowType(ShowType.InContainer);
        list.getOpenStyle().setTargetKey("hisbillflex");
        list.setCustomParam("billno", billNo);
        view.showForm(list);
        view.getPageCache().put(CACHE_HIS_PAGE, list.getPageId());
    }

    /** Adds a row for each attendance file (version) the lookup returned that the page's entry lacks. */
    public static void batchBillAttFileF7CloseCallback(ClosedCallBackEvent event, IFormView view) {
        if (!(event.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        IDataModel model = view.getModel();
        for (ListSelectedRow picked : (ListSelectedRowCollection) event.getReturnData()) {
            long versionId = DynamicObject.toLong(picked.getPrimaryKeyValue());
            if (model.getEntryEntity("entryentity").stream().anyMatch(r -> r.getLong("attfilebasef7.id") == versionId)) {
                continue;
            }
            int row = model.createNewEntryRow("entryentity");
            model.setValue("attfilebasef7", versionId, row);
            model.setValue("attfile", ((DynamicObject) model.getValue("attfilebasef7", row)).getLong("boid"), row);
        }
    }
}
