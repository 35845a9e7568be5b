package app.debug;

/**
 * <p>Title: Logger </p>
 * <p>Description: Writes debug messages to the console.</p>
 */
public final class Logger
{
    public static void log(String message)
    {
        System.out.println(message);
    }

    /**
     * Prints the message with the throwable, then its stack trace.
     */
    public static void log(String message, Throwable e)
    {
        System.out.println(message + ": " + e);
        e.printStackTrace();
    }
}
