/* Stand-in for the platform's operation service: runs a form's operation on stored bills without a page; the form's operation service plugins check each bill first. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.exception.KDException;
import kd.bos.standin.FormMeta;
import kd.bos.standin.Operations;
import kd.bos.standin.Store;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /** The operation on each bill of the keys: stored with the status its type gives (deleted for delete); a bill failing a check stays. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        FormMeta meta = FormMeta.get(entityNumber);
        String[] op = meta.operation(operationKey);
        if (op == null) {
            throw new KDException("表单 " + entityNumber + " 没有操作 " + operationKey);
        }
        OperationResult result = new OperationResult();
        for (Object pk : ids) {
            DynamicObject bill = Store.get().read(entityNumber, pk);
            if (bill == null) {
                result.addErrorInfo(new OperateErrorInfo(null, "数据不存在：" + pk, pk));
                continue;
            }
            OperationResult checked = new OperationResult();
            for (String name : meta.opPlugins) {
                try {
                    ((AbstractOperationServicePlugIn) Class.forName(name).getDeclaredConstructor().newInstance())
                            .checkBill(operationKey, option == null ? OperateOption.create() : option, bill, checked);
                } catch (ReflectiveOperationException e) {
                    throw new KDException("插件无法创建：" + name, e);
                }
            }
            if (!checked.isSuccess()) {
                checked.getAllErrorOrValidateInfo().forEach(result::addErrorInfo);
                continue;
            }
            if ("delete".equals(op[0])) {
                Store.get().delete(entityNumber, pk);
            } else if (!"donothing".equals(op[0])) {
                Operations.store(bill, "submit".equals(op[0]) ? "B" : "audit".equals(op[0]) ? "C" : "unsubmit".equals(op[0]) ? "A" : null);
            }
            result.getSuccessPkIds().add(pk);
        }
        return result;
    }
}
