/* Stand-in for the HR import framework's event before its validators are set up: the start page's extension parameters, and the plugins' own validators. */
package kd.hr.impt.common.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs {

    private final String extParams;
    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new LinkedHashMap<>();

    public BeforeInitValidatorEventArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setValidator(ValidatorEnum validatorEnum, AbstractValidateHandler handler) {
        validators.put(validatorEnum, handler);
    }

    public Map<ValidatorEnum, AbstractValidateHandler> getValidators() {
        return validators;
    }
}
