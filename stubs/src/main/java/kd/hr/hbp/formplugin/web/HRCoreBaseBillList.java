/* Stand-in for the HR base platform's bill list plugin base class. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRCoreBaseBillList extends AbstractListPlugin {
}
