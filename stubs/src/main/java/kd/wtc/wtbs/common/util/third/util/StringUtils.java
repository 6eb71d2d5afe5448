/* Replacement for the WTC base services' string helpers: the commons-lang3 ones. */
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
