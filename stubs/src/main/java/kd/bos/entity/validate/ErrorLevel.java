/* Stand-in for the platform's level of an operation message: a warning the user may pass, or an error. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning,
    Error,
    FatalError
}
