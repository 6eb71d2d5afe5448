/* Stand-in for the HR base platform's string helpers, backed by commons-lang3. */
package kd.hr.hbp.common.util;

public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
