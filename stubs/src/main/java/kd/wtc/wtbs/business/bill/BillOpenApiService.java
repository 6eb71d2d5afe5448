/* Replacement for the WTC base services' open API of bills: pages opened by another system (the assistant) with their status and rows. */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class BillOpenApiService {

    private static final BillOpenApiService INSTANCE = new BillOpenApiService();

    public static BillOpenApiService getInstance() {
        return INSTANCE;
    }

    /** Opened by the assistant (sourceKey "HRAIC") with the page status it asks for ("pagestatus"). */
    public boolean isOpenFromAISubmit(IFormView view) {
        return "HRAIC".equals(view.getFormShowParameter().getCustomParam("sourceKey"))
                && view.getFormShowParameter().getCustomParam("pagestatus") != null;
    }

    /** The page status the assistant asked for: ADDNEW, EDIT or VIEW. */
    public void setPageStatus(IFormView view) {
        view.setStatus(OperationStatus.valueOf(String.valueOf(view.getFormShowParameter().<Object>getCustomParam("pagestatus"))));
    }

    /**
     * The rows passed as the custom parameter of the bill's entry ("entryentity" for leave bills): a
     * JSON array of objects by field name, basedata by id; they replace the entry's rows.
     */
    public void fillBillEntryFromCustomParams(IFormView view, BillTypeEnum billTypeEnum) {
        String entryKey = "entryentity";
        Object rows = view.getFormShowParameter().getCustomParam(entryKey);
        if (rows == null) {
            return;
        }
        IDataModel model = view.getModel();
        model.deleteEntryData(entryKey);
        for (Object row : JSON.parseArray(rows.toString())) {
            int index = model.createNewEntryRow(entryKey);
            ((JSONObject) row).forEach((field, value) -> model.setValue(field, value, index));
        }
    }
}
