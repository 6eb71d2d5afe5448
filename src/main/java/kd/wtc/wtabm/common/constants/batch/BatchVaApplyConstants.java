package kd.wtc.wtabm.common.constants.batch;

/**
 * <p> 批量休假单常量
 */
public interface BatchVaApplyConstants {
}
