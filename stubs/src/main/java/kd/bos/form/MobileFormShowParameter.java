/* Stand-in for the platform's show parameter of a mobile form. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private boolean locate;
    private boolean debugModel;

    public MobileFormShowParameter() {
        getOpenStyle().setShowType(ShowType.Floating);
    }

    public boolean isLocate() {
        return locate;
    }

    public void setLocate(boolean locate) {
        this.locate = locate;
    }

    public boolean isDebugModel() {
        return debugModel;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }
}
