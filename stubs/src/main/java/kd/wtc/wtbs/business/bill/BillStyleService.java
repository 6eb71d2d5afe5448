/* Replacement for the WTC base services' bill style service: whether bills open as one leave on one page. */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

public class BillStyleService {

    private static final BillStyleService INSTANCE = new BillStyleService();

    /** System parameter: "true" when new self-service bills open in the single style. */
    private static final String PARAM_SINGLE_STYLE = "billsinglestyle";

    public static BillStyleService getInstance() {
        return INSTANCE;
    }

    public boolean sysSingleStyle(IFormView view) {
        return Boolean.parseBoolean(SystemParamQueryUtil.getParam(PARAM_SINGLE_STYLE, "false"));
    }

    public boolean isOpenSingleStyle(DynamicObject billDy) {
        return billDy != null && BillOpenStyleEnum.SINGLE.getCode().equals(billDy.getString("billstyle"));
    }
}
