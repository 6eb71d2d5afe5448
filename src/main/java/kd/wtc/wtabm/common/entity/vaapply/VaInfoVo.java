/*
 * Serializable carrier of one leave row: its ids and bill links, leave type and lactation method,
 * dates and times, the page data as Base64 text, and computed results. The class holds only state,
 * through plain getters and setters. Both lists start empty and specialVaType starts as an empty
 * string, so a reader needs no null check unless a setter has passed null.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * <p> 休假信息
 * One leave row as the leave-entry page and its bill pass it between them.
 */
public class VaInfoVo implements Serializable {

    /**
     * A fixed serial version keeps serialized rows readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** The row's id. */
    private long id;
    /** The row's index in the bill's entry. */
    private int rowIndex;
    /** The bill a change bill changes; 0 for none. */
    private long parentBillId;
    /**
     * The attendance file of the row, in the same form the check service takes as attFileBoId.
     */
    private long attFileBoid;
    private long employeeId;
    /** BillOpenStyleEnum code. */
    private String billStyle;
    /**
     * Read through getNotLeave rather than an is-prefixed getter, unlike disposable.
     */
    private boolean notLeave;
    private boolean disposable;
    /** SpecialVaTypeEnum code; empty for a plain leave. */
    private String specialVaType = "";
    /** Lactation method id (BaseSetTimeBreastDayTypeEnum). */
    private Long specialVaMethod;
    private String unit;
    /**
     * The row's time in its unit. The day and hour totals beside it mirror BillApplyTimeResult's
     * valDay and valHour.
     */
    private BigDecimal applyTime;
    private BigDecimal entryVaTimeDay;
    private BigDecimal entryVaTimeHour;
    private Date startDate;
    private Date endDate;
    private String entryReason;
    /** The leave-entry page's data, Base64-serialized. */
    private String dynamicObjectBase64;
    /**
     * Kept as raw JSON text; this class never parses it, so checking its format is left to the
     * reader.
     */
    private String vaLactationTimeStorageJson;
    /**
     * A computed time, such as the data checkBaseSet returns. It stays null until it is set.
     */
    private BillApplyTimeResult timeResult;
    /**
     * Per-day details of the kind genVaSubEntity returns, one VaDetailPreviewVo for each work day.
     */
    private List<VaDetailPreviewVo> detailList = new ArrayList<>();
    private List<VaNonQtApplyCache> nonQtApplyCaches = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public String getBillStyle() {
        return billStyle;
    }

    public void setBillStyle(String billStyle) {
        this.billStyle = billStyle;
    }

    public boolean getNotLeave() {
        return notLeave;
    }

    public void setNotLeave(boolean notLeave) {
        this.notLeave = notLeave;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    /**
     * Boxed, so it returns null when no lactation method has been set; unboxing it without a check
     * throws.
     */
    public Long getSpecialVaMethod() {
        return specialVaMethod;
    }

    public void setSpecialVaMethod(Long specialVaMethod) {
        this.specialVaMethod = specialVaMethod;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(BigDecimal applyTime) {
        this.applyTime = applyTime;
    }

    public BigDecimal getEntryVaTimeDay() {
        return entryVaTimeDay;
    }

    public void setEntryVaTimeDay(BigDecimal entryVaTimeDay) {
        this.entryVaTimeDay = entryVaTimeDay;
    }

    public BigDecimal getEntryVaTimeHour() {
        return entryVaTimeHour;
    }

    public void setEntryVaTimeHour(BigDecimal entryVaTimeHour) {
        this.entryVaTimeHour = entryVaTimeHour;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEntryReason() {
        return entryReason;
    }

    public void setEntryReason(String entryReason) {
        this.entryReason = entryReason;
    }

    public String getDynamicObjectBase64() {
        return dynamicObjectBase64;
    }

    public void setDynamicObjectBase64(String dynamicObjectBase64) {
        this.dynamicObjectBase64 = dynamicObjectBase64;
    }

    public String getVaLactationTimeStorageJson() {
        return vaLactationTimeStorageJson;
    }

    public void setVaLactationTimeStorageJson(String vaLactationTimeStorageJson) {
        this.vaLactationTimeStorageJson = vaLactationTimeStorageJson;
    }

    public BillApplyTimeResult getTimeResult() {
        return timeResult;
    }

    public void setTimeResult(BillApplyTimeResult timeResult) {
        this.timeResult = timeResult;
    }

    /**
     * Returns the held list itself, so a caller that adds to it changes this row.
     */
    public List<VaDetailPreviewVo> getDetailList() {
        return detailList;
    }

    /**
     * Stores the caller's list as given; passing null makes getDetailList return null.
     */
    public void setDetailList(List<VaDetailPreviewVo> detailList) {
        this.detailList = detailList;
    }

    /**
     * Returns the held list itself, so additions made through it stay on this row.
     */
    public List<VaNonQtApplyCache> getNonQtApplyCaches() {
        return nonQtApplyCaches;
    }

    /**
     * Stores the caller's list as given; passing null replaces the initial empty list.
     */
    public void setNonQtApplyCaches(List<VaNonQtApplyCache> nonQtApplyCaches) {
        this.nonQtApplyCaches = nonQtApplyCaches;
    }
}
