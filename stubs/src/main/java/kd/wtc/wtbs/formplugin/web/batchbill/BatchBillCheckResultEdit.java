/* Replacement for the WTC base services' check result page of batch bills: the rows that failed, with why, as its opener cached them. */
package kd.wtc.wtbs.formplugin.web.batchbill;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillRowError;

public class BatchBillCheckResultEdit extends AbstractFormPlugin {

    @SuppressWarnings("unchecked")
    @Override
    public void afterBindData(EventObject e) {
        IFormView opener = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        String cached = opener == null ? null : opener.getPageCache().get(BatchBillUnifyService.CACHE_CHECK_RESULT);
        if (cached == null) {
            return;
        }
        IDataModel model = getModel();
        model.setValue("summary", getView().getFormShowParameter().getCustomParam("summary"));
        for (BatchBillRowError error : (List<BatchBillRowError>) SerializationUtils.deSerializeFromBase64(cached)) {
            int row = model.createNewEntryRow("entryentity");
            model.setValue("rowno", error.getRowIndex() + 1, row);
            model.setValue("title", error.getTitle(), row);
            model.setValue("message", error.getMessage(), row);
        }
        model.setDataChanged(false);
    }
}
