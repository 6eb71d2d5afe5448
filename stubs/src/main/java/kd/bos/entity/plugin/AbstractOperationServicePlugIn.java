/* Stand-in for the platform's operation service plugin: the server side of a form's operations, which checks each bill before an operation runs on it. */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractOperationServicePlugIn {

    /** Checks a bill the operation runs on; errors added to the result stop the operation for it. */
    public abstract void checkBill(String operateKey, OperateOption option, DynamicObject bill, OperationResult result);
}
