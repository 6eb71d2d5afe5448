/* Stand-in for the HR import framework's validator: checks the parsed bills and logs the failing rows. */
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractValidateHandler {

    /** When the validator runs: before the framework's own validation unless it says otherwise. */
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    public abstract void validate(List<ImportBillData> billDataList, ImportLog importLog);
}
