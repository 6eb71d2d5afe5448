/* Stand-in for the platform's base form view; the stand-in host's page implements it. */
package kd.bos.form;

public abstract class AbstractFormView implements IFormView {

    public abstract IClientViewProxy getClientProxy();
}
