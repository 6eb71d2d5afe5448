package kd.wtc.wtabm.common.constants.batch;

/**
 * <p> 批量休假单常量：表单标识与单据规则（行数、日期跨度）
 */
public interface BatchVaApplyConstants {

    /** 批量休假单（批量休假变更单 wtabm_batchvaupdate、移动端 wtabm_batchvaapplymob 与 wtabm_batchvaentrymob 同一实体） */
    String FORM_BATCH_VA_APPLY = "wtabm_batchvaapply";

    /** 一张批量休假单最多的行数与休假日期的最大跨度（天） */
    int MAX_ENTRY_ROWS = 200;
    int MAX_DATE_SPAN_DAYS = 31;
}
