/* Replacement for the WTC base services' constants of the mobile custom date selection page. */
package kd.wtc.wtbs.common.components;

public interface DateSelCustomConstants {
}
