/* Stand-in for the platform's show parameter of a mobile bill. */
package kd.bos.bill;

import kd.bos.form.ShowType;

public class MobileBillShowParameter extends BillShowParameter {

    private static final long serialVersionUID = 1L;

    public MobileBillShowParameter() {
        getOpenStyle().setShowType(ShowType.Floating);
    }
}
