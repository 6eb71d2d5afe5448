/* Replacement for the WTC base services' number helpers: the commons-lang3 ones. */
package kd.wtc.wtbs.common.util.third.util;

public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}
