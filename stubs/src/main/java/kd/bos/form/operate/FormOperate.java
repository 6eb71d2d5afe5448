/* Stand-in for the platform's form operation; on a list it also knows the focused row. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {

    private ListSelectedRow listFocusRow;

    public FormOperate(String operateKey, String operateType, String operateName, OperateOption option, IFormView view) {
        super(operateKey, operateType, operateName, option, view);
    }

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }

    public void setListFocusRow(ListSelectedRow listFocusRow) {
        this.listFocusRow = listFocusRow;
    }
}
