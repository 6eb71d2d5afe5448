/* Stand-in for the platform's string helpers (kd.bos.util), backed by commons-lang3. */
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
