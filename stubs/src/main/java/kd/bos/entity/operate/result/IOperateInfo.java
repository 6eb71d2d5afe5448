/* Stand-in for the platform's operation message: one error or validation text. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    String getTitle();

    Object getPkValue();
}
