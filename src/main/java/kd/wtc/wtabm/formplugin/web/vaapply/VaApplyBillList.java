/*
 * Runs the leave application bill list. It hides bills that have already been changed, turns the
 * leave-date search into an overlap test on header and entry dates, and checks date-range searches
 * against a system parameter. Operations go through beforeDoOperation. There the change-history,
 * flow-chart and change actions are checked or redirected, and other operations may run on a
 * target bill form through BillUnifyService. afterDoOperation then refreshes the list or opens the
 * change form. The billlistap control and the dateFilter field are shared across these callbacks.
 * Closing the change form comes back through closedCallBack, which refreshes the list.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * 请假申请单列表页面
 */
public final class VaApplyBillList extends HRCoreBaseBillList {

    private static final Log LOG = LogFactory.getLog(VaApplyBillList.class);

    /**
     * Both services are looked up as beans once per plugin instance and reused by every callback
     * below.
     */
    private final HRBaseServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
    private final VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);
    /**
     * Compare types accepted for the vadate field in a saved query scheme;
     * filterContainerSearchClick throws a business exception for any other type.
     */
    private final static Set<CompareTypeEnum> compareTypeEnums = ImmutableSetUtil.of(CompareTypeEnum.TODAY, CompareTypeEnum.YESTERDAY, CompareTypeEnum.THISWEEK, CompareTypeEnum.LASTWEEK, CompareTypeEnum.THISMONTH, CompareTypeEnum.LASTMONTH,
        CompareTypeEnum.LASTONEMONTH, CompareTypeEnum.LASTTHREEMONTH, CompareTypeEnum.THISQUARTER, CompareTypeEnum.LASTQUARTER, CompareTypeEnum.THISYEAR, CompareTypeEnum.LASTYEAR,
        CompareTypeEnum.TOMORROW, CompareTypeEnum.NEXTWEEK, CompareTypeEnum.NEXTMONTH, CompareTypeEnum.FUTUREONEMONTH, CompareTypeEnum.FUTURETHREEMONTH, CompareTypeEnum.NEXTYEAR, CompareTypeEnum.NEXTQUARTER, CompareTypeEnum.BETWEEN);

    /**
     * Built anew in each setFilter call from that search's vadate bounds; it stays null for a
     * search without both bounds.
     */
    private QFilter dateFilter = null;
    /**
     * 是否点击了字段显示控制操作列表
     */
    private boolean isFieldsControlList = false;


    @Override
    public void initialize() {
        BillList billList = getControl("billlistap");
        // Registered before super.initialize so the listener is in place when rows are packaged;
        // for each row it formats the operation column by hiding and locking the change-history
        // ("spread") item unless the row's ischange flag is true.
        billList.addPackageDataListener(pkEvent -> {
            DynamicObject rowData = pkEvent.getRowData();
            boolean isChange = rowData.getBoolean("ischange");
            if(pkEvent.getSource() instanceof ListOperationColumnDesc
                    && "listoperationcolumnap".equalsIgnoreCase(((ListOperationColumnDesc)pkEvent.getSource()).getKey())){
                @SuppressWarnings("unchecked")
                List<OperationColItem> operationColItems =(List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    if (! isChange && "spread".equalsIgnoreCase(operationColItem.getOperationKey())) {
                        operationColItem.setVisible(false);
                        operationColItem.setLocked(true);
                    }
                }
            }
        });
        // Parent initialisation runs only after the package-data listener has been attached.
        super.initialize();
    }


    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        //请假：剔除已被变更过的单据
        QFilter statusEqual = new QFilter("ishavechange", "=",Boolean.FALSE);
        event.addCustomQFilter(statusEqual);
        // Newest bills first, because ids are ordered descending.
        event.setOrderBy("id desc");

        List<QFilter> qFilters = event.getQFilters();
        LOG.info("VaApplyBillList.setFilter,qFilters:{}", qFilters);

        Date startDate = null;
        Date endDate = null;
        // Collects vadate conditions from the top-level filters and from their nested filters,
        // because the condition may sit inside a nested group rather than at the top.
        Set<QFilter> filters = event.getQFilters().stream()
                .map(outerFilter -> outerFilter.getNests(true).stream().map(QFilter.QFilterNest::getFilter).collect(Collectors.toList()))
                .flatMap(Collection::stream).collect(Collectors.toSet());
        // The top-level filters are added to the set too, so a vadate condition at either level is
        // found.
        filters.addAll(qFilters);
        for (QFilter filter : filters) {
            if (StringUtils.equals("vadate", filter.getProperty())) {
                // A ">=" or ">" condition gives the lower bound; any other comparison with a Date
                // value gives the upper bound.
                if (StringUtils.equalsAny(filter.getCP(), ">=", ">")) {
                    startDate = (Date) filter.getValue();
                } else if (filter.getValue() != null && filter.getValue() instanceof Date) {
                    endDate = (Date) filter.getValue();
                } else {
                    LOG.warn("filter类型不是日期类型，：filter.getValue：{}", filter.getValue());
                }
                // The original vadate condition is changed in place into the always-true test 1 =
                // 1, so the real date restriction comes only from dateFilter below.
                filter.__setProperty("1");
                filter.__setCP("=");
                filter.__setValue(1);
            }
        }
        // A bill overlaps the searched range when it starts before the end bound and ends on or
        // after the start bound. For example, a search from day 10 to day 20 keeps a bill running
        // from day 5 to day 12. Both the header dates and the entry dates must overlap.
        dateFilter = null;
        if (startDate != null && endDate != null) {
            dateFilter = new QFilter("startdate", "<", endDate).and(new QFilter("enddate", ">=", startDate));
            dateFilter = dateFilter.and(new QFilter("entryentity.entrystartdate", "<", endDate).and(new QFilter("entryentity.entryenddate", ">=", startDate)));
        }
        if(dateFilter != null){
            // The custom filter list may be null at this point, so it is created before dateFilter
            // is appended.
            if(event.getCustomQFilters() == null) {
                event.setCustomQFilters(new ArrayList<>(1));
            }
            event.getCustomQFilters().add(dateFilter);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default list data provider with VaApplyListProvider for every query of this
        // list.
        args.setListDataProvider(new VaApplyListProvider());
    }


    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Adjusts the decimal scale of the applytime column through VaScaleUtils after the parent
        // has built the columns.
        VaScaleUtils.setFieldScale(args, "applytime");
    }

    /**
     * 重写此方法，控制是否允许汇总行显示
     */
    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // The summary row is always turned off, whatever the parent decided.
        args.setEnableCustomSum(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList control = getView().getControl("billlistap");
        // The flag becomes true the first time the list's field display control is used and stays
        // true for the life of the page.
        control.addListFieldsControlListeners(event -> isFieldsControlList = true);
    }

    /**
     * 取得该单据的上级单据id集合
     * @param list 所有上级id集合
     * @param parentId 上级id
     */
    private void getIdList(List<Long> list,Long parentId){
        // Walks up the change chain. The parent is added whenever it exists, and the walk goes on
        // to its own parentid only while the parent is itself a change bill, so the first
        // non-change bill is the last id added. For example, C changed from B, which was changed
        // from A, gives [C, B, A].
        DynamicObject parentDynamicObject = vaApplyServiceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
        if(parentDynamicObject != null) {
            boolean isChange = parentDynamicObject.getBoolean("ischange");
            list.add(parentId);
            if (isChange) {
                Long id = parentDynamicObject.getLong("parentid");
                getIdList(list,id);
            }
        }
    }

    /**
     * 变更完之后关闭页面的回调方法
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Any close of a child form opened with this plugin as callback, including the change form
        // opened in afterDoOperation, refreshes the list.
        refreshListPage();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Resumes an operation after the user answers the warning confirmation raised through
        // showWarningConfirm in beforeDoOperation.
        BillCommonService.getInstance().confirmWarningCallBackAndDoOp(messageBoxClosedEvent, getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        ListSelectedRowCollection selectedRows = ((IListView)operate.getView()).getSelectedRows();
        // Change history: the list operation itself is cancelled, and a modal wtabm_vaupdate list
        // is opened, filtered to the focused bill plus every ancestor found by getIdList.
        if ("spread".equalsIgnoreCase(operateKey)){
            ListSelectedRow listFocusRow = operate.getListFocusRow();
            Long rowId = (Long)listFocusRow.getPrimaryKeyValue();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
            DynamicObject currentRow = serviceHelper.queryOne(rowId);
            args.setCancel(true);
            Long parentId = currentRow.getLong("parentid");
            List<Long> list = new ArrayList<>();
            list.add((Long)currentRow.getPkValue());
            // The focused bill's own id is added first and getIdList appends its ancestors, so the
            // history list holds the whole chain.
            getIdList(list, parentId);
            ListShowParameter lsp = new ListShowParameter();
            ListFilterParameter fParameter = new ListFilterParameter();
            QFilter filter = new QFilter("id", "in", list);
            fParameter.setFilter(filter);
            lsp.setListFilterParameter(fParameter);
            lsp.getOpenStyle().setShowType(ShowType.Modal);
            lsp.setBillFormId("wtabm_vaupdate");
            OpenStyle openStyle = lsp.getOpenStyle();
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("1050px");
            styleCss.setHeight("400px");
            openStyle.setInlineStyleCss(styleCss);
            lsp.setHasRight(true);
            lsp.setCaption(ResManager.loadKDString("休假变更历史","VaApplyBillList_13","wtc-wtabm-formplugin"));
            ListView listView = (ListView) getView();
            // On the self-service list variant, a custom parameter is passed to the history list
            // so that its permission handling can differ.
            if (HRStringUtils.equals("wtabm_vaapplyself",listView.getBillFormId())) {
                lsp.setCustomParam("wtcbill_hasright","1");
            }
            getView().showForm(lsp);
            // Returning here skips the unified target-form handling and the change checks below.
            return;
        }
        if (StringUtils.equals("viewflowchart", operateKey)) {
            // viewFlowChart may cancel the operation or retarget its entity; in both cases
            // processing goes on to the unified handling below.
            viewFlowChart(args, selectedRows);
        }

        IListView view = (IListView) getView();
        FormOperate formOperate = (FormOperate) args.getSource();
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // When the tuple key is true, the operation was handled against a target bill form. The
        // list then shows a success tip and refreshes, or shows a warning confirmation, or, if no
        // confirmation was shown, the operation result. In every such case the list's own
        // operation is cancelled.
        Tuple<Boolean, OperationResult> booleanOperationResultTuple = BillUnifyService.opTargetBillForm(args, view, null);
        if (booleanOperationResultTuple.getKey()) {
            OperationResult operationResult = booleanOperationResultTuple.getValue();
            if (operationResult != null) {
                if (operationResult.isSuccess()) {
                    String opSuccessTip = BillUnifyService.getOpSuccessTip(listShowParameter.getBillFormId(), formOperate.getOperateKey());
                    if (HRStringUtils.isNotEmpty(opSuccessTip)) {
                        getView().showSuccessNotification(opSuccessTip);
                        getView().invokeOperation("refresh");
                    }
                } else {
                    boolean isWarn = BillCommonService.getInstance().showWarningConfirm(operationResult, args, this);
                    if (!isWarn) {
                        getView().showOperationResult(operationResult, formOperate.getOperateName().getLocaleValue());
                    }
                }
            }

            // Cancelled even when no OperationResult came back, because the target form has
            // already handled the operation.
            args.setCancel(true);
        }

        if (StringUtils.equalsAny(operateKey, "update")) {
            // Change requires a selection; an empty or null selection stops here with a tip.
            if (selectedRows == null || selectedRows.size() < 1) {
                getView().showTipNotification(ResManager.loadKDString("请选择一条单据变更。","VaApplyBillList_04","wtc-wtabm-formplugin"));
                args.setCancel(true);
                return;
            }

            // Primary keys are deduplicated, so several selected rows of one bill count as one
            // bill; two different bills are rejected.
            Set<Object> selectIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            if (CollectionUtils.isEmpty(selectIds) || selectIds.size() != 1) {
                getView().showTipNotification(ResManager.loadKDString("请选择一条单据变更。","VaApplyBillList_04","wtc-wtabm-formplugin"));
                args.setCancel(true);
            }
        }
    }

    private void viewFlowChart(BeforeDoOperationEventArgs args, ListSelectedRowCollection selectedRows) {
        FormOperate operate = (FormOperate) args.getSource();
        Set<Object> selectIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        // Exactly one distinct bill is required, but the tip reports the raw count of selected
        // rows.
        if (selectIds.size() != 1) {
            String message = String.format(Locale.ROOT, ResManager.loadKDString("请选择一行数据，您当前选择了[%1$s]行。","VaApplyBillList_17","wtc-wtabm-formplugin"), selectedRows.size());
            getView().showTipNotification(message);
            args.setCancel(true);
            return;
        }

        Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();

        String selectedProperties = String.join(",", "applytyperadio", "ischange", "ishavechange");
        // Only the apply type and the two change flags are read; vaApplyService.getFormId uses
        // this object to choose the form whose flow chart is shown.
        DynamicObject dynamicObject = vaApplyServiceHelper.queryOne(selectedProperties, primaryKeyValue);
        // A bill that no longer exists leaves the operation as it is and only logs the key.
        if(dynamicObject == null){
            LOG.info("查看流程图，数据不存在, pk:{}", primaryKeyValue);
            return;
        }
        String applyType = dynamicObject.getString("applytyperadio");
        // Batch bills have no single flow to show, so the operation is cancelled with a tip.
        if(BillApplyTypeEnum.BATCH.getCode().equals(applyType)){
            String errMsg = BatchBillKDString.batchBillCannotViewFLowChart();
            getView().showTipNotification(errMsg);
            args.setCancel(true);
            return;
        }
        String targetBillFormId = vaApplyService.getFormId(dynamicObject);
        // Retargets the operation to the form id chosen by vaApplyService.getFormId for this bill.
        operate.setEntityId(targetBillFormId);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        boolean success = false;
        if (operationResult != null) {
            success = operationResult.isSuccess();
        }

        // After any of these operations succeeds, the selection is cleared and the grid is
        // reloaded so that status changes and bills hidden by the ishavechange filter show at
        // once.
        if (StringUtils.equalsAny(operateKey, "save", "submit", "submiteffect", "discard", "unsubmit",
         "wfauditing", "wfauditnotpass", "wfrejecttosubmit", "delete") && success) {
            refreshListPage();
        }

        if(success && StringUtils.equalsAny(operateKey, "update")){
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // beforeDoOperation has already ensured one bill is selected, so the first row is the
            // bill to change. The change form opens with a "close" callback that leads back to
            // closedCallBack.
            Long pk = (Long) selectedRows.get(0).getPrimaryKeyValue();
            DynamicObject dynamicObject = VaApplyServiceHelper.INSTANCE.loadSingle(pk);
            VaApplyService.showUpdateForm(dynamicObject, getView(), new CloseCallBack(this, "close"));
        }
    }

    private void refreshListPage() {
        BillList billlistap = getView().getControl("billlistap");
        // The control lookup can return null, in which case nothing is refreshed.
        if (billlistap != null) {
            billlistap.clearSelection();
            billlistap.refresh();
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getFilterValues();
        List<Map<String, List<Object>>> schemeFilters = filterValues.get("schemefilter");
        // 休假查询方案规则参数校验
        if (CollectionUtils.isNotEmpty(schemeFilters)) {
            for (Map<String, List<Object>> schemeFilter : schemeFilters) {
                // Each scheme condition holds lists under FieldName and Compare; conditions that
                // lack either are skipped.
                List<Object> fieldName = schemeFilter.get("FieldName");
                List<Object> compares = schemeFilter.get("Compare");
                if (CollectionUtils.isEmpty(fieldName) || CollectionUtils.isEmpty(compares)) {
                    continue;
                }
                if (fieldName.contains("vadate")) {
                    // Only the first compare value is checked. For example, a "between" comparison
                    // passes, while a comparison type outside compareTypeEnums aborts the search
                    // with an exception.
                    String compare = (String) compares.get(0);
                    CompareTypeEnum compareTypeEnum = CompareTypeEnum.createCompareTypeEnum(compare);
                    if (!compareTypeEnums.contains(compareTypeEnum)) {
                        String errMsg = ResManager.loadKDString("休假日期字段仅支持今天、昨天、本周、上周、本月、上月、过去一个月、过去三个月、本季度、上季度、今年、去年、明天、下周、下个月、未来一个月、未来三个月、下季度、明年、从...到...的条件查询。","VaApplyBillList_19","wtc-wtabm-formplugin");
                        throw new KDBizException(errMsg);
                    }
                }
            }
        }

        // 普通查询：校验本次自定义条件和系统参数去比对，不满足则重置查询日期条件
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        // Without a common filter there is nothing to check, and the filter values are left
        // unchanged.
        if (MapUtils.isEmpty(currentCommonFilter)) {
            LOG.info("无commonFilter");
            return;
        }
        List<Object> fieldNames = currentCommonFilter.get("FieldName");
        // Only the first vadate field found is checked; the loop breaks after it.
        for (Object fieldName : fieldNames) {
            if (!"vadate".equals(fieldName)) {
                continue;
            }
            // 1、取系统参数
            BillSystemParamRange range = SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.ABS);
            // 2、开始-结束日期校验
            List<Object> values = currentCommonFilter.get("Value");

            // A failed check shows the largest allowed range, built from the parameter's range and
            // unit word, for example 3 plus "个月".
            boolean checkSuccess = dateCheckSuccess(range, values);

            if(!checkSuccess){
                String unit = genUnitStr(range);

                getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("最大可查询日期范围为%1$s。","VaApplyBillList_02","wtc-wtabm-formplugin"), range.getRange() + unit));
                // 3、修改filter的值
                values.clear();
                // The two date values are replaced by one fixed value, so the search runs with a
                // reset date condition instead of the rejected range.
                values.add("63");
            }
            break;
        }
        // Written back so that the changed values reach the query.
        args.setCurrentCommonFilter(currentCommonFilter);
    }

    /**
     * 生成单位描述
     * @param range 时间单位、时间范围  年、月、日；时间范围（整数）
     * @return 描述
     */
    private static String genUnitStr(BillSystemParamRange range) {
        String unitStr;
        // Any unit other than year or month, including a null unit, is labelled with the day word.
        if(StringUtils.equals(range.getUnit(), "year")){
            unitStr = ResManager.loadKDString("年","VaApplyBillList_14","wtc-wtabm-formplugin");
        }else if(StringUtils.equals(range.getUnit(), "month")){
            unitStr = ResManager.loadKDString("个月","VaApplyBillList_15","wtc-wtabm-formplugin");
        }else {
            unitStr = ResManager.loadKDString("日","VaApplyBillList_16","wtc-wtabm-formplugin");
        }
        return unitStr;
    }

    /**
     * 日期校验
     * @param range 系统参数
     * @param dateRange 输入日期范围
     */
    private boolean dateCheckSuccess(BillSystemParamRange range, List<Object> dateRange){
        // No parameter, or a value list that is not exactly a start and end pair, passes the check
        // without any limit.
        if (range == null || CollectionUtils.isEmpty(dateRange) || dateRange.size() != 2) {
            return true;
        }

        String startDateStr = (String) dateRange.get(0);
        String endDateStr = (String) dateRange.get(1);

        DateTimeFormatter ft = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Both strings must be in yyyy-MM-dd form; parsing throws otherwise.
        LocalDate startDate = LocalDate.parse(startDateStr, ft);
        LocalDate endDate = LocalDate.parse(endDateStr, ft);

        LocalDate goalDate = startDate;
        switch (range.getUnit()) {
            case "year":
                goalDate = startDate.plusYears(range.getRange().intValue());
                break;
            case "month":
                goalDate = startDate.plusMonths(range.getRange().intValue());
                break;
            case "day":
                goalDate = startDate.plusDays(range.getRange().intValue());
                break;
            default:
                break;
        }
        // The last allowed end day is the start plus the range, less one day. For example, a start
        // on day 15 of a month with a 3-month range allows an end up to day 14 three months later.
        // An unknown unit gives start minus one, so only an end before the start passes.
        goalDate = goalDate.plusDays(-1);

        return !goalDate.isBefore(endDate);
    }

    /**
     * 清除单据明细列表中非变更单据的变更描述，并设置当前单据的变更描述值
     * @param queryResult 查询结果
     * @param parentBillMap 最终确定上级id所记录单据
     * @param billDesc 变更描述
     * @param newResults 返回值
     */
    private void resetChangeBillDesc(DynamicObject queryResult, Map<Long, DynamicObject> parentBillMap, String billDesc, List<DynamicObject> newResults) {
        // Marks a bill and its ancestors with change labels, appending each to newResults in order
        // from newest to oldest and formatting their entries. With an empty map nothing is added.
        if (MapUtils.isNotEmpty(parentBillMap)) {
            newResults.add(queryResult);
            parseBillEntry(queryResult);
            long parentId = queryResult.getLong("parentid");
            int num = parentBillMap.size() - 1;
            // The current bill is labelled with the map size minus one before the counter drops.
            // For example, with three bills in the map, the current bill gets 2 and the next
            // change ancestor gets 1. The non-change original gets billDesc.
            String changeBillDesc = ResManager.loadKDString("第{0}次变更","VaApplyBillList_21","wtc-wtabm-formplugin",num--);
            queryResult.set("changenum", changeBillDesc);
            // The walk ends at parentid 0 or at the first ancestor missing from parentBillMap; the
            // counter drops once per step either way.
            while (parentId != 0) {
                DynamicObject parentBillDyn =  parentBillMap.get(parentId);
                if (parentBillDyn != null) {
                    if (parentBillDyn.getBoolean("ischange")) {
                        parentBillDyn.set("changenum", ResManager.loadKDString("第{0}次变更","VaApplyBillList_21","wtc-wtabm-formplugin",num));
                    }else {
                        parentBillDyn.set("changenum", billDesc);
                    }
                    newResults.add(parentBillDyn);
                    parseBillEntry(parentBillDyn);
                    parentId = parentBillDyn.getLong("parentid");
                }else {
                    parentId = 0;
                }
                num--;
            }
        }
    }

    private void parseBillEntry(DynamicObject dyn) {
        // Bills without an entryentity collection are left as they are.
        if(dyn.containsProperty("entryentity")) {
            DynamicObjectCollection entryDyns = dyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDyn : entryDyns) {
                // 分录字段开始时间段有格式
                if (entryDyn.containsProperty("entrystarttimetext") && entryDyn.containsProperty("entrystartdate") && entryDyn.containsProperty("entrystartmethod")) {
                    String entryDateStr = vaApplyService.getEntryDateStr(entryDyn.getDate("entrystartdate"), entryDyn.getString("entrystartmethod"));
                    entryDyn.set("entrystarttimetext", entryDateStr);
                }
                if (entryDyn.containsProperty("entryendtimetext") && entryDyn.containsProperty("entryenddate") && entryDyn.containsProperty("entryendmethod")) {
                    String entryEndDateStr = vaApplyService.getEntryDateStr(entryDyn.getDate("entryenddate"), entryDyn.getString("entryendmethod"));
                    entryDyn.set("entryendtimetext", entryEndDateStr);
                }
                // 间隔时间
                if (entryDyn.containsProperty("entryapplytime") && entryDyn.containsProperty("entryvatimeday") && entryDyn.containsProperty("entryvatimehour") && entryDyn.containsProperty("entryunit")) {
                    String entryUnit = entryDyn.getString("entryunit");
                    // Day-unit entries show the day count and all other units show the hour count,
                    // rounded to two places half-up; for example, 1.005 becomes 1.01.
                    if (StringUtils.equals(ApplyBillTimeUnitEnum.DAY.unit, entryUnit)) {
                        entryDyn.set("entryapplytime", entryDyn.getBigDecimal("entryvatimeday").setScale(2, RoundingMode.HALF_UP));
                    } else {
                        entryDyn.set("entryapplytime", entryDyn.getBigDecimal("entryvatimehour").setScale(2, RoundingMode.HALF_UP));
                    }
                }
            }
        }
    }

}
