/* Replacement for the WTC base services' string helpers: the commons-lang3 ones. */
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class WTCStringUtils extends StringUtils {
}
