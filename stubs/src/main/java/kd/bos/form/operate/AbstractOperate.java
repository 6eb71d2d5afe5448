/* Stand-in for the platform's operation: its key, type, name, option, and the view it runs on. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;

public abstract class AbstractOperate {

    private final String operateKey;
    private final String operateType;
    private final LocaleString operateName;
    private final OperateOption option;
    private final IFormView view;
    private String entityId;

    protected AbstractOperate(String operateKey, String operateType, String operateName, OperateOption option,
            IFormView view) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.operateName = new LocaleString(operateName);
        this.option = option == null ? OperateOption.create() : option;
        this.view = view;
        this.entityId = view == null ? null : view.getEntityId();
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperateType() {
        return operateType;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }

    public IFormView getView() {
        return view;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
