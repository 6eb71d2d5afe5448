/* Stand-in for the HR base platform's bill edit plugin base class. */
package kd.hr.hbp.formplugin.web;

public abstract class HRCoreBaseBillEdit extends HRDataBaseEdit {
}
