/* Stand-in for the platform's resource manager: the stand-in has one language, so a text is itself, with its arguments filled in. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    /** The text; with args, its {0} or %s placeholders filled. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : text.contains("{0}") ? MessageFormat.format(text, args) : String.format(text, args);
    }

    /** The text with its %s / %1$s placeholders filled from args. */
    public static String loadResFormat(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
