/*
 * Static helpers for the client: stack-trace logging gated by loggingExceptions, setting the
 * system look and feel, and reading system properties, including a cached install root.
 */
package music.cpp.client;

import java.io.File;

import javax.swing.UIManager;

public class App {
  public static boolean loggingExceptions = false;
  public static void logException(Throwable exception) {
    if (loggingExceptions) {
      exception.printStackTrace();
    }
  }
  public static void firewall() {
    firewall("");
  }
  /**
   * Prints a FIREWALL marker and the current stack, but only while exception logging is on.
   */
  public static void firewall(String s) {
    if (loggingExceptions) {
      System.err.println("FIREWALL " + s);
      Thread.dumpStack();
    }
  }
  public static void setupGUIDefaults() {
    try {
      // Any failure is ignored, which leaves the default look and feel in place.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Throwable t) {
    }
  }
  private static String installRoot = null;
  /**
   * Computed once and cached. The result uses the platform separator and ends with one; for
   * example, the default "." becomes "./" on Unix, and "opt/app" becomes "opt\app\" on Windows.
   */
  public static String getInstallRoot() {
    if (installRoot == null) {
      installRoot = getProperty("install.root", ".");
      if (File.separatorChar == '\\') {
        installRoot = installRoot.replace('/', '\\');
      } else {
        installRoot = installRoot.replace('\\', '/');
      }
      
      if (installRoot.length()>0 &&
          installRoot.charAt(installRoot.length()-1) !=
          File.separatorChar) {
        installRoot+=File.separator;
      }
    }
    return installRoot;
  }
  public static String getProperty(String key, String def) {
    String val=System.getProperty(key);
    if (val == null) {
      return def;
    } else {
      // Every '|' in the value becomes a space, so "a|b" is returned as "a b".
      if (val.indexOf('|') >= 0) {
        StringBuffer sb = new StringBuffer(val);
        for (int i = 0; i < sb.length(); i++) {
          if (sb.charAt(i) == '|') sb.setCharAt(i, ' ');
        }
        return sb.toString();
      } else {
        return val;
      }
    }
  }
}
