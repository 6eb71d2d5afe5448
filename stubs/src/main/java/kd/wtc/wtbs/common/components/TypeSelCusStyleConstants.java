/* Replacement for the WTC base services' constants of the mobile type selection page. */
package kd.wtc.wtbs.common.components;

public interface TypeSelCusStyleConstants {
}
