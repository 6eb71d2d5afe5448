/* Replacement for the WTC base services' leave detail of one day: the day, its day type, its slots and their total apply time. */
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VaDetailPreviewVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private Long dateType;
    private BigDecimal applyTimeDay = BigDecimal.ZERO;
    private BigDecimal applyTimeHour = BigDecimal.ZERO;
    private List<VaDetailItemPreviewVo> itemVos = new ArrayList<>();

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public void setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = applyTimeDay;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public void setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = applyTimeHour;
    }

    public List<VaDetailItemPreviewVo> getItemVos() {
        return itemVos;
    }

    public void setItemVos(List<VaDetailItemPreviewVo> itemVos) {
        this.itemVos = itemVos;
    }

    /** Sets the day's totals to the sums of its slots. */
    public void adjustApplyTime() {
        applyTimeDay = BigDecimal.ZERO;
        applyTimeHour = BigDecimal.ZERO;
        for (VaDetailItemPreviewVo item : itemVos) {
            if (item.getApplyTimeDay() != null) {
                applyTimeDay = applyTimeDay.add(item.getApplyTimeDay());
            }
            if (item.getApplyTimeHour() != null) {
                applyTimeHour = applyTimeHour.add(item.getApplyTimeHour());
            }
        }
    }
}
