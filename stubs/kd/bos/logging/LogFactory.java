/*
 * Stand-in for the host platform's log factory: lines go to standard error, each "{}" replaced by
 * the next argument.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> owner) {
        return (message, args) -> {
            String line = message;
            for (Object arg : args) {
                line = line.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
            }
            System.err.println("INFO " + owner.getSimpleName() + " - " + line);
        };
    }
}
