/*
 * Lets the user edit up to five daily time ranges as rows of the card entry "entryentity" in a
 * mobile popup. The parent form passes a VaLactationTimeStorage as JSON in the custom param
 * "selcusstyle". beforeBindData rebuilds the rows from that object, using -1 in a start field to
 * mark an unused slot. beforeDoOperation and afterDoOperation keep the row count between one and
 * five and renumber the row titles through showEntryCard. The OK click gathers the rows, drops
 * unset ranges, packs the rest into the leading slots, validates them and returns the object to
 * the parent, while cancel hands back the original object.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.util.StringUtils;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

/**
 * 休假申请单 选择时间分段 plugin
 */
public final class VaApplyMobTimePlugin extends AbstractMobFormPlugin implements VaApplyMobConstants{

    /**
     * Used only to delete the selected card row in afterDoOperation.
     */
    private final VaApplyMobBusiness vaApplyMobBusiness = VaApplyMobBusiness.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without registering these two keys, click never receives the OK or cancel buttons.
        String[] ids = {"btn_ok", "btn_cancel"};
        this.addClickListeners(ids);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 默认添加一行哺乳时间
        this.getView().getModel().batchCreateNewEntryRow("entryentity",1);
        // Row 0 is created before the stored data is read, so slot one writes straight into index
        // 0. Each later slot first appends a row and then writes at its own fixed index.
        TimeRangeEdit timeRangeEdit = this.getView().getControl("timerangefield");
        // JSON of a VaLactationTimeStorage sent by the parent. When it is absent or empty, the
        // form opens with blank rows only.
        String selcusstyle = this.getView().getFormShowParameter().getCustomParam("selcusstyle");
        if (StringUtils.isNotEmpty(selcusstyle)) {
            VaLactationTimeStorage vaLactationTimeStorage = JSON.parseObject(selcusstyle, VaLactationTimeStorage.class);
            // A start of -1 marks a slot the parent never filled, so no value is written and no
            // row is added for it.
            if (vaLactationTimeStorage.getTimeStartOne() != -1) {
                this.getModel().setValue(timeRangeEdit.getStartDateFieldKey(), vaLactationTimeStorage.getTimeStartOne(), 0);
                this.getModel().setValue(timeRangeEdit.getEndDateFieldKey(), vaLactationTimeStorage.getTimeEndOne(), 0);
            }
            if (vaLactationTimeStorage.getTimeStartTwo() != -1) {
                this.getView().getModel().batchCreateNewEntryRow("entryentity",1);
                this.getModel().setValue(timeRangeEdit.getStartDateFieldKey(), vaLactationTimeStorage.getTimeStartTwo(), 1);
                this.getModel().setValue(timeRangeEdit.getEndDateFieldKey(), vaLactationTimeStorage.getTimeEndTwo(), 1);
            }
            if (vaLactationTimeStorage.getTimeStartThree() != -1) {
                this.getView().getModel().batchCreateNewEntryRow("entryentity",1);
                this.getModel().setValue(timeRangeEdit.getStartDateFieldKey(), vaLactationTimeStorage.getTimeStartThree(), 2);
                this.getModel().setValue(timeRangeEdit.getEndDateFieldKey(), vaLactationTimeStorage.getTimeEndThree(), 2);
            }
            if (vaLactationTimeStorage.getTimeStartFour() != -1) {
                this.getView().getModel().batchCreateNewEntryRow("entryentity",1);
                this.getModel().setValue(timeRangeEdit.getStartDateFieldKey(), vaLactationTimeStorage.getTimeStartFour(), 3);
                this.getModel().setValue(timeRangeEdit.getEndDateFieldKey(), vaLactationTimeStorage.getTimeEndFour(), 3);
            }
            if (vaLactationTimeStorage.getTimeStartFive() != -1) {
                this.getView().getModel().batchCreateNewEntryRow("entryentity",1);
                this.getModel().setValue(timeRangeEdit.getStartDateFieldKey(), vaLactationTimeStorage.getTimeStartFive(), 4);
                this.getModel().setValue(timeRangeEdit.getEndDateFieldKey(), vaLactationTimeStorage.getTimeEndFive(), 4);
            }
        }
        // Pads the card to at least two rows. With no stored data, or only slot one filled, one
        // blank row is added. With three stored slots, nothing is added.
        if (this.getView().getModel().getEntryEntity("entryentity").size() < 2) {
            this.getView().getModel().batchCreateNewEntryRow("entryentity",1);
        }
        // Titles are set last so they cover every row created above.
        showEntryCard(this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "newentry":
                // The row just added gets its title, for example "时间范围3" when it becomes the third
                // row.
                showEntryCard(this.getView());
                break;
            case "mob_deleteentry":
                // The count is read before deleting. When only one row is left, deleteEntry is
                // skipped, so the card never becomes empty.
                int entryRowCount = this.getModel().getEntryEntity("entryentity").getRowCount();
                if (entryRowCount == 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请至少保留1个时间范围配置。",
                            "VaApplyMobDetailPlugin_6", "wtc-wtabm-formplugin"));
                    break;
                }
                vaApplyMobBusiness.deleteEntry(this.getView());
                // Renumbers the remaining rows. After deleting row 2 of 3, the old row 3 becomes
                // "时间范围2".
                showEntryCard(this.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "newentry":
                // Cancels the add at five rows, which matches the five slots of
                // VaLactationTimeStorage. The OK handler ignores any row beyond index 4 through
                // its default case.
                int entryRowCount = this.getModel().getEntryEntity("entryentity").getRowCount();
                if (entryRowCount == 5) {
                    this.getView().showTipNotification(ResManager.loadKDString("最多增加5个时间范围设置。",
                            "VaApplyMobDetailPlugin_7", "wtc-wtabm-formplugin"));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        Control control = (Control) event.getSource();
        String key = control.getKey();
        switch (key) {
            case "btn_ok":
                CardEntry cardEntry =  this.getView().getControl("entryentity");
                // The loop below uses the position in this array as the model row index when it
                // reads the time fields.
                DynamicObject[] entryDataEntitys = cardEntry.getEntryData().getDataEntitys();

                // 返回给哺乳时间设置弹框默认值处理
                String selcusstyle = this.getView().getFormShowParameter().getCustomParam("selcusstyle");
                // A new object is filled instead of reusing the parsed one. Only the non-time
                // values offTimePerDay, fetuses, bornDate and lactationEndDate are carried over
                // from the original, and every time slot is rebuilt from the rows.
                VaLactationTimeStorage timeStorageVo = new VaLactationTimeStorage();
                if (StringUtils.isNotEmpty(selcusstyle)) {
                    VaLactationTimeStorage origin = JSON.parseObject(selcusstyle, VaLactationTimeStorage.class);
                    timeStorageVo.setOffTimePerDay(origin.getOffTimePerDay());
                    timeStorageVo.setFetuses(origin.getFetuses());
                    timeStorageVo.setBornDate(origin.getBornDate());
                    timeStorageVo.setLactationEndDate(origin.getLactationEndDate());
                }

                // Keeps row order, so list index i matches card row i until unset ranges are
                // removed.
                List<VaInfoTimeFiledVo> vaInfoVoList = new ArrayList<>(10);
                TimeRangeEdit dateRangeTime = this.getView().getControl("timerangefield");
                for (int i = 0; i < entryDataEntitys.length; i++) {
                    switch (i) {
                        case 0:
                            // Each case writes the row into its slot and adds the same pair to the
                            // list. The slots are overwritten again by leftShiftTimeStorage once
                            // the list has been filtered.
                            timeStorageVo.setTimeStartOne((Integer)this.getModel().getValue(dateRangeTime.getStartDateFieldKey(),i));
                            timeStorageVo.setTimeEndOne((Integer)this.getModel().getValue(dateRangeTime.getEndDateFieldKey(),i));

                            VaInfoTimeFiledVo timeRangeOne = new VaInfoTimeFiledVo();
                            timeRangeOne.setTimeStart(timeStorageVo.getTimeStartOne());
                            timeRangeOne.setTimeEnd(timeStorageVo.getTimeEndOne());
                            vaInfoVoList.add(timeRangeOne);
                            break;
                        case 1:
                            timeStorageVo.setTimeStartTwo((Integer)this.getModel().getValue(dateRangeTime.getStartDateFieldKey(),i));
                            timeStorageVo.setTimeEndTwo((Integer)this.getModel().getValue(dateRangeTime.getEndDateFieldKey(),i));

                            VaInfoTimeFiledVo timeRangeTwo = new VaInfoTimeFiledVo();
                            timeRangeTwo.setTimeStart(timeStorageVo.getTimeStartTwo());
                            timeRangeTwo.setTimeEnd(timeStorageVo.getTimeEndTwo());
                            vaInfoVoList.add(timeRangeTwo);
                            break;
                        case 2:
                            timeStorageVo.setTimeStartThree((Integer)this.getModel().getValue(dateRangeTime.getStartDateFieldKey(),i));
                            timeStorageVo.setTimeEndThree((Integer)this.getModel().getValue(dateRangeTime.getEndDateFieldKey(),i));

                            VaInfoTimeFiledVo timeRangeThree = new VaInfoTimeFiledVo();
                            timeRangeThree.setTimeStart(timeStorageVo.getTimeStartThree());
                            timeRangeThree.setTimeEnd(timeStorageVo.getTimeEndThree());
                            vaInfoVoList.add(timeRangeThree);
                            break;
                        case 3:
                            timeStorageVo.setTimeStartFour((Integer)this.getModel().getValue(dateRangeTime.getStartDateFieldKey(),i));
                            timeStorageVo.setTimeEndFour((Integer)this.getModel().getValue(dateRangeTime.getEndDateFieldKey(),i));

                            VaInfoTimeFiledVo timeRangeFour = new VaInfoTimeFiledVo();
                            timeRangeFour.setTimeStart(timeStorageVo.getTimeStartFour());
                            timeRangeFour.setTimeEnd(timeStorageVo.getTimeEndFour());
                            vaInfoVoList.add(timeRangeFour);
                            break;
                        case 4:
                            timeStorageVo.setTimeStartFive((Integer)this.getModel().getValue(dateRangeTime.getStartDateFieldKey(),i));
                            timeStorageVo.setTimeEndFive((Integer)this.getModel().getValue(dateRangeTime.getEndDateFieldKey(),i));

                            VaInfoTimeFiledVo timeRangeFive = new VaInfoTimeFiledVo();
                            timeRangeFive.setTimeStart(timeStorageVo.getTimeStartFive());
                            timeRangeFive.setTimeEnd(timeStorageVo.getTimeEndFive());
                            vaInfoVoList.add(timeRangeFive);
                            break;
                        default:
                            break;
                    }
                }

                // 有效数据过滤，去掉开始时间为初始值-1的时间段（列表多于一条时）
                vaInfoVoList.removeIf(vaInfoTimeFiledVo -> (vaInfoTimeFiledVo.getTimeStart() == -1) && vaInfoVoList.size() > 1);
                // Fills the slots from the filtered list in order. For example, rows (-1,-1),
                // (480,540), (-1,-1) filter down to [(480,540)], so slot one becomes 480–540 and
                // the other slots become -1. A lone unset row is kept, because removal needs the
                // list to hold more than one entry.
                leftShiftTimeStorage(timeStorageVo, vaInfoVoList);

                // 校验时间段
                BillResponse billResponse = VaInfoService.checkSpecialTimes(vaInfoVoList);
                // When validation fails, the first message is shown and the popup stays open, with
                // nothing returned to the parent.
                if (!billResponse.isSuccess()) {
                    this.getView().showTipNotification(billResponse.getMessage().get(0));
                    break;
                }

                // The parent receives the compacted object, with any unused slots at -1.
                this.getView().returnDataToParent(timeStorageVo);
                this.getView().close();
                break;
            case "btn_cancel":
                // Cancel returns the parent's own values parsed from "selcusstyle", or a new empty
                // object when the param is missing, so the edits made here are discarded.
                String originStorageJson = this.getView().getFormShowParameter().getCustomParam("selcusstyle");
                VaLactationTimeStorage timeStorage = new VaLactationTimeStorage();
                if (StringUtils.isNotEmpty(originStorageJson)) {
                    timeStorage = JSON.parseObject(originStorageJson, VaLactationTimeStorage.class);
                }
                this.getView().returnDataToParent(timeStorage);
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the "timerange" field of each row to the localized "时间范围%d" with a 1-based index. It
     * must run after any add or delete so the titles follow row order.
     */
    private void showEntryCard(IFormView view){
        CardEntry cardEntry =  view.getControl("entryentity");
        DynamicObject[] entryDataEntitys = cardEntry.getEntryData().getDataEntitys();
        IDataModel model = view.getModel();
        for (int i = 0; i < entryDataEntitys.length; i++) {
            String billEntryName = String.format(Locale.ROOT,ResManager.loadKDString("时间范围%d","VaApplyMobBusiness_41", "wtc-wtabm-business"),
                    (i + 1));
            model.setValue("timerange",billEntryName,i);
        }
    }

    /***
     * 格式化数据：先重置为-1，再按列表顺序依次填入
     * @param timeStorageVo
     * @param vaInfoVoList
     */
    private void leftShiftTimeStorage(VaLactationTimeStorage timeStorageVo, List<VaInfoTimeFiledVo> vaInfoVoList) {
        // Every slot is cleared to -1 first, so slots past the end of the list do not keep values
        // read from the rows. For example, a list of two leaves slots three to five at -1.
        timeStorageVo.setTimeStartOne(-1);
        timeStorageVo.setTimeEndOne(-1);
        timeStorageVo.setTimeStartTwo(-1);
        timeStorageVo.setTimeEndTwo(-1);
        timeStorageVo.setTimeStartThree(-1);
        timeStorageVo.setTimeEndThree(-1);
        timeStorageVo.setTimeStartFour(-1);
        timeStorageVo.setTimeEndFour(-1);
        timeStorageVo.setTimeStartFive(-1);
        timeStorageVo.setTimeEndFive(-1);

        // List position i goes to slot i+1. Entries past the fifth fall to the default case and
        // are dropped.
        for (int i = 0; i < vaInfoVoList.size(); i++) {
            VaInfoTimeFiledVo vaInfoTimeFiledVo = vaInfoVoList.get(i);
            switch (i) {
                case 0:
                    timeStorageVo.setTimeStartOne(vaInfoTimeFiledVo.getTimeStart());
                    timeStorageVo.setTimeEndOne(vaInfoTimeFiledVo.getTimeEnd());
                    break;
                case 1:
                    timeStorageVo.setTimeStartTwo(vaInfoTimeFiledVo.getTimeStart());
                    timeStorageVo.setTimeEndTwo(vaInfoTimeFiledVo.getTimeEnd());
                    break;
                case 2:
                    timeStorageVo.setTimeStartThree(vaInfoTimeFiledVo.getTimeStart());
                    timeStorageVo.setTimeEndThree(vaInfoTimeFiledVo.getTimeEnd());
                    break;
                case 3:
                    timeStorageVo.setTimeStartFour(vaInfoTimeFiledVo.getTimeStart());
                    timeStorageVo.setTimeEndFour(vaInfoTimeFiledVo.getTimeEnd());
                    break;
                case 4:
                    timeStorageVo.setTimeStartFive(vaInfoTimeFiledVo.getTimeStart());
                    timeStorageVo.setTimeEndFive(vaInfoTimeFiledVo.getTimeEnd());
                    break;
                default:
                    break;
            }
        }
    }
}
