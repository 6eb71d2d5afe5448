/*
 * List page of batch leave application bills that replaces the default failure message after
 * submit or submiteffect. When the result is neither successful nor warning-only, it reloads the
 * currently selected bill by primary key to count its entry rows. It then asks
 * BatchBillUnifyService for a per-row check result form, falling back to the plain operation
 * result when no form is returned.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description:批量休假申请单据列表页
 */
public final class BatchVaApplyBillTplList extends HRCoreBaseBillList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (Lists.newArrayList("submit", "submiteffect").contains(operateKey)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            boolean allWarnInfo = BillCommonService.getInstance().isAllWarnInfo(operationResult);
            if (allWarnInfo || operationResult.isSuccess()) {
                return;
            }
            operationResult.setShowMessage(false);
            IListView listView = (IListView) this.getView();
            ListSelectedRow currentSelectedRowInfo = listView.getCurrentSelectedRowInfo();
            // Only the current selected row is reloaded, and its primary key is unboxed as a Long.
            long primaryKeyValue = (Long) currentSelectedRowInfo.getPrimaryKeyValue();

            // The second argument is passed as null; the returned map is keyed by bill id.
            Map<Long, DynamicObject> batchVaBillMap = BatchVaApplyHelper.INSTANCE.queryBatchVaBillByIds(Lists.newArrayList(primaryKeyValue), null);
            DynamicObject dynamicObject = batchVaBillMap.get(primaryKeyValue);
            // If the bill cannot be loaded, no message is shown at all, since the default one was
            // already switched off above.
            if (dynamicObject != null) {
                DynamicObjectCollection vaEntryColl = dynamicObject.getDynamicObjectCollection("entryentity");
                // The entry count is taken from the stored bill, because the list has no open bill
                // model to count rows from.
                int entryRowCount = vaEntryColl.size();
                Object opSource = afterDoOperationEventArgs.getSource();

                FormShowParameter showParameter = BatchBillUnifyService.getInstance().getBatchBillCheckResultForm(opSource, operationResult,
                        this.getPageCache(), entryRowCount);

                if (showParameter == null) {
                    this.getView().showOperationResult(operationResult);
                } else {
                    this.getView().showForm(showParameter);
                }
            }
        }
    }
}
