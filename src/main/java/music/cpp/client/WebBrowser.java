/*
 * Opens a URL or a mail composer in external programs. On Windows, browse tries DDE conversations
 * through tryBrowse and then runs the registry's http open command, and mailto runs the registry's
 * mailto command. Elsewhere both run the program MusicClient names, in a new thread. Every command
 * line is built by replaceArgs, which percent-encodes the argument before inserting it.
 */
package music.cpp.client;

import java.io.IOException;

public class WebBrowser
{
    /**
     * Only the first %1 is replaced; e.g. template "prog %1" with args "a b" yields "prog a%20b".
     */
    static String replaceArgs(String command, String args)
    {
        args = encodeArgs(args);
        int pos = command.indexOf("%1");
        if (pos < 0) {
            // There's no place to put the args, just append it to the
            // end of the command.
            return command+" "+args;
        } else {
            return command.substring(0, pos) + args + command.substring(pos+2);
        }
    }

    private static String encodeArgs(String args)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < args.length(); i++) {
            char ch = args.charAt(i);
            // Control characters, space, double quote and DEL become %XX in uppercase hex,
            // zero-padded below 0x10, so a tab gives %09 and a quote %22. The argument therefore
            // holds no whitespace to split it and no quote to close a quoted %1.
            if (ch <= ' ' || ch == '"' || ch == 0x7f) {
                buf.append('%');
                if (ch < 0x10)
                    buf.append('0');
                buf.append(Integer.toHexString(ch).toUpperCase());
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    static boolean tryBrowse(String appName, String topic, String command, String URL)
    {
        // A null registry value ends the attempt before any native call, and a NativeCodeException
        // counts as failure, so browse moves on to its next option.
        if (!System.getProperty("os.name").startsWith("Win"))
            return false;

        if (appName == null || topic == null || command == null)
            return false;

        String thecommand = replaceArgs(command, URL);

        try {
            if (!NativeDDE.issueCommand(appName, topic, thecommand))
                return false;
            return true;
        } catch(NativeCodeException e) {
            return false;
        }
    }

    static boolean browse(final String url)
    {
        if (MusicClient.isWindows()) {
            try {
                // Tries, in order, the DDE server named in the registry, then three fixed DDE
                // service names with their own command templates, then the registry's open
                // command; the first success wins.
                if (tryBrowse(NativeRegistry.getRegistryKey("HKEY_CLASSES_ROOT\\http\\shell\\open\\ddeexec\\Application"),
                              NativeRegistry.getRegistryKey("HKEY_CLASSES_ROOT\\http\\shell\\open\\ddeexec\\Topic"),
                              NativeRegistry.getRegistryKey("HKEY_CLASSES_ROOT\\http\\shell\\open\\ddeexec"),
                              url))
                {
                    return true;
                } else if (tryBrowse("NSShell", "WWW_OpenURL",
                                     "%1", url))
                {
                    return true;
                } else if (tryBrowse("IExplore", "WWW_OpenURL",
                                            "\"%1\",,-1,0,,,,", url))
                {
                    return true;
                } else if (tryBrowse("Opera", "WWW_OpenURL",
                                            "\"%1\"", url))
                {
                    return true;
                } else {
                    final String command = NativeRegistry.getRegistryKey("HKEY_CLASSES_ROOT\\http\\shell\\open\\command");
                    if (command == null)
                        return false;

                    String thecommand = replaceArgs(command, url);


                    try {
                        // The process is not waited for, so true only means it was started.
                        Runtime.getRuntime().exec(thecommand);
                    } catch (IOException e) {
                        return false;
                    }
                }
            }catch(NativeCodeException e) {
                App.logException(e);
                return false;
            }

            return true;

        } else {

            final String browser = MusicClient.getBrowser();
            
            if (browser != null && browser.length() > 0) {

                // The launch runs on its own thread and true is returned at once, so a failed exec
                // is only logged and never reaches the caller.
                new Thread() {
                    public void run() {
                        try {
                            Runtime.getRuntime().exec(new String[] { browser, url });
                        } catch (IOException e) {
                            App.logException(e);
                        }
                    }
                }.start();

                return true;
            } else {
                return false;
            }
        }
    }

    static boolean mailto(final String to, String subject)
    {
        if (MusicClient.isWindows()) {
            // The subject is inserted raw here because replaceArgs encodes the whole mailto
            // string; the other branch replaces only spaces with %20.
            String mailto = "mailto:"+to+"?subject="+subject;

            try {
                String command = NativeRegistry.getRegistryKey("HKEY_CLASSES_ROOT\\mailto\\shell\\open\\command");
                if (command == null)
                    return false;

                final String thecmd = replaceArgs(command, mailto);
                new Thread() {
                    public void run() {
                        try {
                            Runtime.getRuntime().exec(thecmd);
                        } catch (IOException e) {
                            App.logException(e);
                        }
                    }
                }.start();
            }
            catch (NativeCodeException e) {
                App.logException(e);
                return false;
            }
            return true;
        } else {

            subject = StringUtil.replace(subject, " ", "%20");
            final String url = "mailto:"+to+"?subject="+subject;
            final String mailClient = MusicClient.getMailClient();
            if (mailClient != null && mailClient.length() > 0) {
                new Thread() {
                    public void run() {
                        try {
                            Runtime.getRuntime().exec(new String[] { mailClient, url });
                        } catch (IOException e) {
                            App.logException(e);
                        }
                    }
                }.start();
                return true;
            }
        }
        // Reached only on non-Windows systems with no mail client configured.
        return false;
    }

    public static void main(String[] args)
    {
        // Opens a fixed address in the browser as a manual check.
        browse("http://www.vendor.example");
    }
}
