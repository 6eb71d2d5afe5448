/* Stand-in for the HR import framework's validator order: before or after the framework's own validation. */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
