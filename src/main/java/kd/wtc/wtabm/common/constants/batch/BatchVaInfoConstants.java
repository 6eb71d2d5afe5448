package kd.wtc.wtabm.common.constants.batch;

/**
 * <p> 批量休假信息常量
 */
public interface BatchVaInfoConstants {
}
