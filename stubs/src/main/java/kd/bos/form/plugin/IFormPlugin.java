/* Stand-in for the platform's form plugin interface. */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {

    void setView(IFormView view);

    IFormView getView();
}
