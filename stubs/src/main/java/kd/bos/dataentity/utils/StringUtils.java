/* Stand-in for the platform's string helpers (kd.bos.dataentity.utils), backed by commons-lang3. */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
