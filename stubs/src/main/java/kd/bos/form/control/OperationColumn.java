/* Stand-in for the platform's operation column of an entry grid or list: one button per row and item. */
package kd.bos.form.control;

public class OperationColumn extends Control {
}
