/* Stand-in for the HR import framework's validator kinds. */
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
