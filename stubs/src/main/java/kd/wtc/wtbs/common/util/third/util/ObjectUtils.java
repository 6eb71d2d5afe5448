/* Replacement for the WTC base services' object helpers: the commons-lang3 ones. */
package kd.wtc.wtbs.common.util.third.util;

public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
