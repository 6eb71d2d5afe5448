/* Replacement for the WTC base services' bill types: the name a bill kind is shown with. */
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {

    VACATIONBILL("休假单", "BillTypeEnum_0");

    private final String billName;
    private final String resKey;

    BillTypeEnum(String billName, String resKey) {
        this.billName = billName;
        this.resKey = resKey;
    }

    public String getBillName() {
        return ResManager.loadKDString(billName, resKey, "wtc-wtbs-common");
    }
}
