/*
 * Drives the lactation leave detail form, which lets the user set up to five daily time slots,
 * builds per-day leave details from them, and lets single days be adjusted. The slot configuration
 * is kept in the page cache as two JSON lists, VISIBLE_LIST and UNVISIBLE_LIST, which the add,
 * delete and create operations rewrite through VaInfoService.updateVisibleCache. The lactatcreate
 * operation compacts the visible slots and then runs the checks and generation in
 * createLactationTime. That step stores the generated day details as JSON under
 * vaLactationApplyTimes. Later edits to an entry row's time fields reload that cache, recompute
 * one day, write the new totals back to the model and store the cache again. Both paths build
 * their check service from getBillApplyAttr, so the parent bill page must still be open.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.predata.wtp.PreDataVaBaseSet;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

/**
 * <p> 哺乳假假信息-休假区间处理
 */
public final class VaInfoTimeFieldEdit extends HRDataBaseEdit {

    /**
     * Used only to log a detail time range whose end is earlier than its start.
     */
    private static final Log LOG = LogFactory.getLog(VaInfoTimeFieldEdit.class);

    /**
     * Runs only for lactatcreate, after the visible slots have been compacted, and may cancel that
     * operation through args. The steps run in order: check the date range, check the slots, check
     * the base set, read the birth data, check the dates against it, then generate the details and
     * cache them.
     */
    private void createLactationTime(final BeforeDoOperationEventArgs args) {
        // dateRangeCheck returns true when the operation must stop, so its result is used as the
        // cancel flag as it is.
        args.setCancel(dateRangeCheck());
        // 生成特殊时间段
        List<VaInfoTimeFiledVo> generateList = Collections.emptyList();
        // The slot check runs only when the date range passed. When the date check cancels,
        // generateList stays empty and nothing below runs.
        if (!args.isCancel()) {
            // Reads the slot list as compacted by beforeDoOperation just before this call.
            List<VaInfoTimeFiledVo> visibleList = JSON.parseArray(this.getPageCache().get("VISIBLE_LIST"), VaInfoTimeFiledVo.class);
            BillResponse response = VaInfoService.checkSpecialTimes(visibleList);
            if (response.isSuccess()) {
                generateList = (List<VaInfoTimeFiledVo>) response.getData();
            } else {
                this.getView().showTipNotification(response.getMessage().get(0));
                args.setCancel(true);
            }
        }

        // Generation runs only when the slot check produced at least one special time. An empty
        // result ends the method without cancelling and without touching the model.
        if (!args.isCancel() && !generateList.isEmpty()) {
            // 生成基础请假时间
            BillApplyTimeResult applyTimeResult = new BillApplyTimeResult();
            VaInfoVo vaInfoVoFromModel = VaInfoService.getVaInfoVoFromModel(this.getView(), applyTimeResult);
            // The serialised lactation time storage is written to the model before the check
            // service is built. The service reads the same data entity.
            this.getModel().setValue("lactationtimejson", vaInfoVoFromModel.getVaLactationTimeStorageJson());
            // 校验休假期间
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long attfileBoid = dataEntity.getLong("attfileboid");
            boolean needCheckAttFileAuth = VaInfoService.isNeedCheckAttFileAuth(this.getView());
            UnifyBillApplyAttr applyAttr = getBillApplyAttr();

            // The service is created from the current data entity and from a detached copy of the
            // parent bill built by getBillApplyAttr.
            VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(attfileBoid, ApplyBillCheckEnum.VACATIONFORM, this.getModel().getDataEntity(), needCheckAttFileAuth, applyAttr);
            BillResponse billResponse = vaEntityCheckService.checkBaseSetBaseInfo();
            if (billResponse.isSuccess()) {
                List<String> message = billResponse.getMessage();
                // A successful check can still carry messages. Only the first one is shown, as a
                // tip, and generation goes on.
                if (!CollectionUtils.isEmpty(message)) {
                    this.getView().showTipNotification(message.get(0));
                }
                // Initialises the lactation controls from the service before the base set result
                // is read below.
                VaInfoService.lactationControlInit(this.getView(), vaEntityCheckService, true);
                // 获取起终止时间
                Date startdate = dataEntity.getDate("startdate");
                Date enddate = dataEntity.getDate("enddate");
                BillValidationResult baseSetResult = vaEntityCheckService.getBaseSetResult();
                if (baseSetResult.isSuccess()) {
                    DynamicObject baseSetDy = (DynamicObject) baseSetResult.getCustomData();
                    BillResponse lactationResponse = VaInfoService.updateLactationResponse(this.getView(), baseSetDy);
                    if (!lactationResponse.isSuccess()) {
                        this.getView().showErrorNotification(lactationResponse.getMessage().get(0));
                        return;
                    }

                    VaLactationTimeStorage timeStorage = (VaLactationTimeStorage) lactationResponse.getData();
                    // Birth data counts as missing when the fetus count is zero, when the born
                    // date is empty, or when it is the bare " ~ " separator of an empty range. In
                    // each case a tip is shown and the method returns without cancelling the
                    // operation.
                    if (0 == timeStorage.getFetuses() || WTCStringUtils.isEmpty(timeStorage.getBornDate()) || " ~ ".equals(timeStorage.getBornDate())) {
                        this.getView().showTipNotification(ResManager.loadKDString("核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。", "VaApplyMobDetailPlugin_15", "wtc-wtabm-formplugin"));
                        // Hides the panel when birth data is missing. The next line shows it again
                        // when the data is present.
                        this.getView().setVisible(false, new String[]{"flexpanelap11"});
                        return;
                    }
                    this.getView().setVisible(true, new String[]{"flexpanelap11"});
                    // 校验休假日期范围
                    Date lactationEnd = WTCDateUtils.str2Date(timeStorage.getLactationEndDate(), "yyyy-MM-dd");
                    Date bornDate = WTCDateUtils.str2Date(timeStorage.getBornDate(), "yyyy-MM-dd");
                    // Checks the chosen start and end dates against the birth date and the
                    // lactation end date, both parsed as yyyy-MM-dd. A failed check shows a tip
                    // and returns without cancelling.
                    BillResponse response = VaEntityCheckService.getDateRangeTips(startdate, enddate, lactationEnd, bornDate);
                    if (!response.isSuccess()) {
                        this.getView().showTipNotification(response.getMessage().get(0));
                        return;
                    }
                    // The unit has to be set here, before fullApplyTimeInfo, because that method
                    // writes applyTimeResult.getUnit() into the model.
                    applyTimeResult.setUnit(baseSetDy.getString("unit"));
                    // 赋值假期时长
                    billResponse = vaEntityCheckService.genVaSubEntity(true, new DynamicObjectCollection());
                    if (!billResponse.isSuccess()) {
                        this.getView().showTipNotification(billResponse.getMessage().get(0));
                        args.setCancel(true);
                        return;
                    }
                    List<VaDetailPreviewVo> detailPreviewVos = (List<VaDetailPreviewVo>) billResponse.getData();
                    // Totals the generated details into vatime, unit and applytime before the
                    // entry grid is refilled.
                    fullApplyTimeInfo(applyTimeResult, detailPreviewVos);
                    VaInfoService.customerEntryShow(generateList, this.getView());
                    // 全量刷新数据
                	VaInfoService.fullVaInfoEntry(detailPreviewVos, this.getModel());
                	// With the custom special leave method, the grid's page index is reset to 1
                	// after the full refill.
                	if (PreDataVaBaseSet.PD_CUSTOM.equals(vaInfoVoFromModel.getSpecialVaMethod())) {
                		// 对grid的分页进行重新赋值
                		EntryGrid entryGrid = this.getView().<EntryGrid>getControl("entryentity");
                		entryGrid.setPageIndex(1);
                	}
                    // 存日期范围
                    Date startDate = dataEntity.getDate("startdate");
                    Date endDate = dataEntity.getDate("enddate");
                    // The dates are read again from the data entity after the generation steps and
                    // cached as yyyy-MM-dd strings.
                    this.getPageCache().put("startdate", WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"));
                    this.getPageCache().put("enddate", WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));
                    // 存计算结果
                    this.getPageCache().put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));
                    // Clears the flag that timeRangeChanged sets when a header slot changes,
                    // because the details now match the slots again.
                    this.getPageCache().remove("needCheck");
                } else {
                    this.getView().showErrorNotification(baseSetResult.getTopErrorMsg());
                }
            } else {
                List<String> message = billResponse.getMessage();
                this.getView().showTipNotification(message.get(0));
                args.setCancel(true);
            }
        }
    }

    /**
     * 填充请假基础数据
     *
     * @param applyTimeResult        返回结果
     * @param detailPreviewVos 明细预览数据
     */
    private void fullApplyTimeInfo(BillApplyTimeResult applyTimeResult, List<VaDetailPreviewVo> detailPreviewVos) {
        // An empty list gives zero days and zero hours. For example, details of 0.5 days/4 hours
        // and 1 day/8 hours add up to 1.5 days and 12 hours.
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;

        // Each detail is expected to carry non-null day and hour values, because BigDecimal.add
        // rejects null.
        for (VaDetailPreviewVo detailPreviewVo : detailPreviewVos) {
            day = day.add(detailPreviewVo.getApplyTimeDay());
            hour = hour.add(detailPreviewVo.getApplyTimeHour());
        }
        applyTimeResult.setValHour(hour);
        applyTimeResult.setValDay(day);

        // 回写时长、单位和描述
        this.getModel().setValue("vatime", applyTimeResult.getTimeByUnit());
        this.getModel().setValue("unit", applyTimeResult.getUnit());
        this.getModel().setValue("applytime", applyTimeResult.getDesc());
    }

    /**
     * 休假日期范围校验
     *
     * @return 是否取消操作
     */
    private boolean dateRangeCheck() {
        // Reads both dates from the current data entity. VaInfoService gets the view so that it
        // can report the problem itself.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");

        // Returns true when the operation must be cancelled.
        return VaInfoService.dateRangeCheck(startDate, endDate, this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Handles two groups of fields. The date range fields copy their dates into startdate and
        // enddate. The numbered time range fields are passed on to timeRangeChanged.
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case "lactatstart":
            case "lactatend":
                DateRangeEdit edit = this.getView().getControl("lactatdaterange");
                // 起终始时间同步
                this.getModel().beginInit();
                Object startDate = this.getModel().getValue(edit.getStartDateFieldKey());
                this.getModel().setValue("startdate", startDate);
                Object endDate = this.getModel().getValue(edit.getEndDateFieldKey());
                this.getModel().setValue("enddate", endDate);
                // 只要一个为null 即自然增长
                boolean selfAdd = (startDate == null || endDate == null);

                this.getModel().setValue("selfadd", selfAdd);
                this.getModel().endInit();
                // 重置数值
                this.getModel().setValue("valactattype", null);
                this.getModel().setValue("applytime", "");
                // 开始日期不晚于结束日期时，用时间戳来作为刷新的条件
                if (startDate != null && endDate != null && !((Date) startDate).after((Date) endDate)) {
                    this.getModel().setValue("datechange", System.currentTimeMillis());
                }
                break;
            default:
                break;
        }
        // Taken for every changed field. Only the time range branch below uses it.
        ChangeData changeData = args.getChangeSet()[0];
        // 区间变化
        if (fieldKey.startsWith("timerangefieldstart") || fieldKey.startsWith("timerangefieldend")) {
            timeRangeChanged(fieldKey, changeData);
        }
    }

    /**
     * Numbers 1 to 5 are the header slot fields. Numbers 6 to 10 are the entry row time fields for
     * slots 1 to 5. Any other number, including 0 when no digits follow the prefix, is ignored.
     */
    private void timeRangeChanged(String fieldKey, ChangeData changeData) {
        // 解析控件序号
        int index = getControlIndex(fieldKey);
        if (0 < index && 6 > index) {
            // Marks the slots as changed since the last generation. createLactationTime removes
            // this flag after a successful run.
            this.getPageCache().put("needCheck", "needCheck");
            List<VaInfoTimeFiledVo> visibleList = JSON.parseArray(this.getPageCache().get("VISIBLE_LIST"), VaInfoTimeFiledVo.class);
            if (Objects.nonNull(visibleList)) {
                // Slot number n is stored at position n - 1, which assumes the visible list holds
                // the slots in ascending order. Both ends are re-read from the header, whichever
                // one changed.
                visibleList.get(index - 1)
                        .setTimeStart(this.getModel().getDataEntity().getInt("timerangefieldstart" + index))
                        .setTimeEnd(this.getModel().getDataEntity().getInt("timerangefieldend" + index));
                this.getPageCache().put("VISIBLE_LIST", JSON.toJSONString(visibleList));
            }
        } else if (6 <= index && 10 >= index) {
            // 明细行时间段变化，重新计算时长
            int rowIndex = changeData.getRowIndex();
            // Maps entry field number 6 to slot 1 and 10 to slot 5. The slot number is the key
            // used as the item's row sequence.
            int colIndex = index - 5;

            // No cached details means no generation has run yet. The edit is then left as it is,
            // with no recalculation.
            List<VaDetailPreviewVo> detailPreviewVos = JSON.parseArray(this.getPageCache().get("vaLactationApplyTimes"), VaDetailPreviewVo.class);
            if (null == detailPreviewVos) {
                return;
            }
            // Grid row n is expected to match detail n of the cached list.
            VaDetailPreviewVo detailPreviewVo = detailPreviewVos.get(rowIndex);

            // 界面提示异常检查
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long attfileBoid = dataEntity.getLong("attfileboid");
            boolean needCheckAttFileAuth = VaInfoService.isNeedCheckAttFileAuth(this.getView());
            UnifyBillApplyAttr applyAttr = getBillApplyAttr();

            VaEntityCheckService billCommonCheckHelper = VaEntityCheckService.createService(attfileBoid, ApplyBillCheckEnum.VACATIONFORM, this.getModel().getDataEntity(), needCheckAttFileAuth, applyAttr);
            // A fresh check service is built for every row edit, so a failing base check stops the
            // recalculation before any cached data changes.
            BillResponse billResponse = billCommonCheckHelper.checkBaseSetBaseInfo();
            List<String> message = billResponse.getMessage();
            if (!CollectionUtils.isEmpty(message)) {
                this.getView().showTipNotification(message.get(0));
            }

            // Each item is keyed by its row sequence, and when two items share one, the first
            // wins. The map is the working copy that replaces the day's items further down.
            if (!billResponse.isSuccess()) {
                return;
            }
            // 计算时长
            List<VaDetailItemPreviewVo> itemVos = detailPreviewVo.getItemVos();
            // 只变动对应序号
            Map<Integer, VaDetailItemPreviewVo> itemVoMap = itemVos.stream().collect(Collectors.toMap(VaDetailItemPreviewVo::getRowSeq, itemVo -> itemVo, (item1, item2) -> item1));
            // 读取明细行的时间段
            DynamicObject entryEntity = this.getModel().getEntryRowEntity("entryentity", rowIndex);
            // The row's field values are seconds from midnight. -1 means the slot is empty.
            int startInt = entryEntity.getInt("timerangefieldstart" + index);
            int endInt = entryEntity.getInt("timerangefieldend" + index);

            // When either end of the slot is -1, that slot's item is dropped from the day.
            if (-1 == startInt || -1 == endInt) {
                itemVoMap.remove(colIndex);
            } else {
                // Reuses the slot's existing item, or adds a new one to the map when the slot had
                // none.
                VaDetailItemPreviewVo detailItemPreviewVo = itemVoMap.computeIfAbsent(colIndex, key -> new VaDetailItemPreviewVo());
                // Joins the day's date with the seconds value. For example, 28800 gives 08:00 and
                // 32400 gives 09:00. LocalTime.ofSecondOfDay accepts only 0 to 86399.
                Date startTime = WTCDateUtils.toDate(LocalDateTime.of(WTCDateUtils.toLocalDate(detailPreviewVo.getDate()), LocalTime.ofSecondOfDay(startInt)));
                Date endTime = WTCDateUtils.toDate(LocalDateTime.of(WTCDateUtils.toLocalDate(detailPreviewVo.getDate()), LocalTime.ofSecondOfDay(endInt)));
                // An end time earlier than the start is only logged. The method returns before the
                // cache or the model is changed. Equal times pass on.
                if (startTime.after(endTime)) {
                    LOG.info("【哺乳假休假信息属性修改】结束时间早于开始时间startTime:{}, endTime:{}", startTime, endTime);
                    return;
                }
                // 获取排班
                List<Tuple<DutyShift, Shift>> dutyShiftsRange = billCommonCheckHelper.getDutyShiftsRange();
                // Computes the duration of this single interval against the employee's duty shifts
                // for the range.
                BillApplyTimeResult timeResult = VaInfoService.genVaDetail(billCommonCheckHelper, detailPreviewVo.getDate(), startTime, endTime, dutyShiftsRange);

                // When no result comes back, the item keeps its earlier values, or stays empty if
                // it was just added.
                if (null != timeResult) {
                    detailItemPreviewVo.setDate(detailPreviewVo.getDate())
                            .setStartTime(startTime)
                            .setEndTime(endTime)
                            .setRowSeq(colIndex)
                            .setDateTypeId(detailPreviewVo.getDateType())
                            .setUnit(timeResult.getUnit())
                            .setApplyTimeHour(timeResult.getValHour())
                            .setApplyTimeDay(timeResult.getValDay());
                }
            }
            // 将调整后的数据重新加入到集合中
            detailPreviewVo.getItemVos().clear();
            // The day's items are replaced by the map's values. adjustApplyTime then works out the
            // day's totals again from them.
            detailPreviewVo.getItemVos().addAll(itemVoMap.values());
            detailPreviewVo.adjustApplyTime();
            // 应用时长汇总到控件到面上
            updateApplyTime(changeData.getRowIndex(), detailPreviewVos, detailPreviewVo);
        }
    }

    /**
     * The first argument is a grid row index, not a column. perapplytime on that row gets the
     * day's hour total.
     */
    private void updateApplyTime(int rowIndex, List<VaDetailPreviewVo> detailPreviewVos, VaDetailPreviewVo detailPreviewVo) {
        BillApplyTimeResult timeResult;
        this.getModel().setValue("perapplytime", detailPreviewVo.getApplyTimeHour(), rowIndex);
        // 合计从全部明细中汇总
        timeResult = new BillApplyTimeResult();
        timeResult.setUnit((String) this.getModel().getValue("unit"));
        // The overall totals are summed again over every cached day, not only the edited one. A
        // new result object is used, in the unit the page already shows.
        fullApplyTimeInfo(timeResult, detailPreviewVos);
        // 更新计算结果(后台)
        this.getPageCache().put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));
    }

    // 解析字段名末尾的序号
    private int getControlIndex(String fieldKey) {
        // Skips the field prefix and reads the decimal digits that follow. For example,
        // "timerangefieldend12" gives 12 and "timerangefieldstart3" gives 3.
        int curIndex = fieldKey.contains("timerangefieldend") ? "timerangefieldend".length() : "timerangefieldstart".length();
        char[] arr = fieldKey.toCharArray();
        int res = 0;
        for (; curIndex < arr.length; curIndex++) {
            // Stops at the first character that is not a digit. A name with no digits after the
            // prefix gives 0.
            int digit = arr[curIndex] - '0';
            if (0 > digit || 10 <= digit) {
                break;
            }
            res = res * 10 + digit;
        }
        // This number is what timeRangeChanged uses to choose the header or row branch.
        return res;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Runs the parent's handling first, then handles the operations that manage slots and the
        // create operation.
        String key = ((FormOperate) args.getSource()).getOperateKey();
        IPageCache pageCache = this.getPageCache();

        LinkedList<VaInfoTimeFiledVo> unVisibleList = new LinkedList<>();
        LinkedList<VaInfoTimeFiledVo> visibleList = new LinkedList<>();
        // A missing cache entry parses to null, which leaves the matching list empty.
        List<VaInfoTimeFiledVo> unVisible = JSON.parseArray(pageCache.get("UNVISIBLE_LIST"), VaInfoTimeFiledVo.class);
        List<VaInfoTimeFiledVo> visible = JSON.parseArray(pageCache.get("VISIBLE_LIST"), VaInfoTimeFiledVo.class);
        if (null != unVisible) {
            unVisibleList.addAll(unVisible);
        }
        if (null != visible) {
            visibleList.addAll(visible);
        }
        // Slots move between the two lists like a stack. Adding takes the first hidden slot and
        // puts it at the end of the visible list. Deleting takes the last visible slot and puts it
        // back at the front of the hidden list.
        if (StringUtils.equalsAny(key, "newtimefield", "deltimefield")) {
            switch (key) {
                case "newtimefield":
                    // The hidden list running empty is what limits the form to five slots.
                    if (unVisibleList.isEmpty()) {
                        this.getView().showTipNotification(ResManager.loadKDString("最多增加5个时间范围设置。", "VaInfoTimeFieldEdit_03", "wtc-wtabm-formplugin"));
                        return;
                    }
                    VaInfoTimeFiledVo needShow = unVisibleList.removeFirst();
                    needShow.setVisible(true);
                    VaInfoService.initTimeRangeControl(needShow, this.getView());
                    visibleList.addLast(needShow);
                    VaInfoService.updateVisibleCache(getView(), visibleList, unVisibleList);
                    break;
                case "deltimefield":
                    // At least one slot must always stay visible.
                    if (visibleList.size() == 1) {
                        this.getView().showTipNotification(ResManager.loadKDString("请至少保留1个时间范围配置。", "VaInfoTimeFieldEdit_04", "wtc-wtabm-formplugin"));
                        return;
                    }
                    // A hidden slot has its times reset to -1, so it is treated as empty if it is
                    // shown again.
                    VaInfoTimeFiledVo needHide = visibleList.removeLast();
                    needHide.setVisible(false);
                    needHide.setTimeStart(-1);
                    needHide.setTimeEnd(-1);
                    VaInfoService.initTimeRangeControl(needHide, this.getView());
                    unVisibleList.addFirst(needHide);
                    VaInfoService.updateVisibleCache(getView(), visibleList, unVisibleList);
                    break;
                default:
                    break;
            }
        }
        // Before generation, slots with an empty end are removed from the middle of the list,
        // keeping the order of the filled ones.
        if ("lactatcreate".equals(key)) {
            if (!visibleList.isEmpty()) {
                // 本来就是按顺序排列的
                int needHide = 0;
                // Collects the filled start and end pairs in list order and counts the slots that
                // have an empty end.
                List<Tuple<Integer, Integer>> tuples = new ArrayList<>(visibleList.size());
                for (VaInfoTimeFiledVo vaInfoTimeFiledVo : visibleList) {
                    if (vaInfoTimeFiledVo.getTimeStart() == -1 || vaInfoTimeFiledVo.getTimeEnd() == -1) {
                        needHide++;
                    } else {
                        tuples.add(new Tuple<>(vaInfoTimeFiledVo.getTimeStart(), vaInfoTimeFiledVo.getTimeEnd()));
                    }
                }
                // Moves the filled pairs to the front. For example, the slots [(-1,x),(a,b),(c,d)]
                // become [(a,b),(c,d),(c,d)] with one slot to hide.
                for (int i = 0; i < tuples.size(); i++) {
                    Tuple<Integer, Integer> tuple = tuples.get(i);
                    VaInfoTimeFiledVo filedVo = visibleList.get(i);
                    filedVo.setTimeStart(tuple.item1).setTimeEnd(tuple.item2);
                    VaInfoService.initTimeRangeControl(filedVo, this.getView());
                }
                //将多余的去掉
                while (needHide != 0 && visibleList.size() != 1) {
                    // Hides as many trailing slots as were counted, so the leftover duplicate is
                    // removed. One slot always stays, even when every slot was empty.
                    VaInfoTimeFiledVo needHideField = visibleList.removeLast();
                    needHideField.setVisible(false);
                    needHideField.setTimeStart(-1);
                    needHideField.setTimeEnd(-1);
                    VaInfoService.initTimeRangeControl(needHideField, this.getView());
                    unVisibleList.addFirst(needHideField);
                    needHide--;
                }
                // The compacted lists are saved before createLactationTime reads VISIBLE_LIST again
                // from the cache.
                VaInfoService.updateVisibleCache(getView(), visibleList, unVisibleList);
            }
            // Called only for lactatcreate.
            createLactationTime(args);
        }

    }

    /**
     * Builds the check attributes from the parent bill page. It throws a business exception when
     * that page can no longer be found.
     */
    private UnifyBillApplyAttr getBillApplyAttr() {
        // 父页面
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());

        if (parentView == null) {
            throw new KDBizException(ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaApplyService_09", "wtc-wtabm-formplugin"));
        }
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(
                BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()),
                parentView.getEntityId());

        applyAttr.setEntityNumber(parentView.getEntityId());
        // The check runs as if for the parent's save operation.
        applyAttr.setOpKey("save");
        DynamicObject billDyn = parentView.getModel().getDataEntity(true);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        BillApplyTimeResult result = new BillApplyTimeResult();
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromModel(this.getView(), result);
        // 游离的假期信息,组装假期类型实体
        DynamicObject copiedBill = VaInfoService.generateVaApplyBill(billDyn, vaInfoVo, status, null);

        // The service checks a copy of the bill built from the parent's data and this form's leave
        // information, not the parent's live data entity.
        applyAttr.setBillDys(WTCCollections.modifiableList(copiedBill));
        DynamicObject vaInfoDyn = this.getModel().getDataEntity();

        // rowindex says which row of the parent bill's entryentity this form is editing.
        int rowIndex = vaInfoDyn.getInt("rowindex");
        UnifyBillEntityCheckContext context = new UnifyBillEntityCheckContext(copiedBill, null, rowIndex,
                "entryentity");
        applyAttr.setBillEntityCheckContext(context);
        return applyAttr;
    }
}
