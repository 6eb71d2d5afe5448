/* Replacement for the WTC base services' mobile bill container: the pages a mobile bill moves on to (its view, edit and change pages, the success page) and back. */
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;

public class BillContainerService {

    /** The page a submitted bill shows: plain, its caption says what was submitted; "formId" and "pkId" lead to the bill. */
    private static final String FORM_SUCCESS = "wtbs_mobsuccess";
    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** The bill's view page after it was saved. */
    public void openDetailPageOfSave(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        openDetailPage(view, formId, pkId, customParams);
    }

    public void openDetailPage(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        open(view, formId, pkId, BillOperationStatus.VIEW, customParams);
    }

    public void openEditPage(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        open(view, formId, pkId, BillOperationStatus.EDIT, customParams);
    }

    /** A new change bill; the custom parameters name the bill it changes. */
    public void openChangePage(IFormView view, String formId, Map<String, Object> customParams) {
        open(view, formId, 0L, BillOperationStatus.ADDNEW, customParams);
    }

    public void openSuccessPage(IFormView view, String applyName, String formId, long pkId) {
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.setFormId(FORM_SUCCESS);
        param.setCaption(ResManager.loadKDString("%s提交成功", "BillContainerService_1", "wtc-wtbs-business", applyName));
        param.setCustomParam("formId", formId);
        param.setCustomParam("pkId", pkId);
        view.showForm(param);
    }

    /** Back to where the page came from: it closes. */
    public void returnSource(IFormView view) {
        view.close();
    }

    private static void open(IFormView view, String formId, long pkId, BillOperationStatus status, Map<String, Object> customParams) {
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.setFormId(formId);
        param.setPkId(pkId == 0L ? null : pkId);
        param.setBillStatus(status);
        param.setCustomParams(customParams);
        view.showForm(param);
    }
}
