/* Stand-in for the platform's logger: "{}" placeholders, written to standard error when enabled. */
package kd.bos.logging;

public class Log {

    /** Set the system property "standin.log" to see the plugins' log lines. */
    private static final boolean ON = Boolean.getBoolean("standin.log");

    private final String name;

    Log(String name) {
        this.name = name;
    }

    /**
     * Debug is always off in this stub and debug lines are dropped, whereas the platform's logger
     * takes this from its log configuration.
     */
    public boolean isDebugEnabled() {
        return false;
    }

    public boolean isInfoEnabled() {
        return ON;
    }

    public void debug(String msg, Object... args) {
    }

    public void info(String msg, Object... args) {
        write("INFO", msg, args);
    }

    public void warn(String msg, Object... args) {
        write("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        write("ERROR", msg, args);
    }

    private void write(String level, String msg, Object... args) {
        if (!ON) {
            return;
        }
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
        int argIndex = 0;
        int from = 0;
        int at;
        while ((at = msg.indexOf("{}", from)) >= 0) {
            sb.append(msg, from, at).append(argIndex < args.length ? args[argIndex++] : "{}");
            from = at + 2;
        }
        System.err.println(sb.append(msg.substring(from)));
    }
}
