/* Stand-in for the platform's bill show parameter: a form parameter with the bill's key and status. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private Object pkId;
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        setStatus(OperationStatus.valueOf(billStatus == BillOperationStatus.ADDNEW ? "ADDNEW"
                : billStatus == BillOperationStatus.VIEW ? "VIEW" : "EDIT"));
    }
}
