/* Stand-in for the platform's base plugin of mobile forms. */
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
