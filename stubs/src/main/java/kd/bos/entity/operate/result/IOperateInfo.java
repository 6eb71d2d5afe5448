/* Stand-in for the platform's operation message: one error or validation text. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {

    String getMessage();

    String getTitle();

    Object getPkValue();

    ErrorLevel getLevel();
}
