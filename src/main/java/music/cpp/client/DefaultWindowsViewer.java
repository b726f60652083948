package music.cpp.client;

import java.io.File;
import java.io.IOException;

/**
 * Instances will provide information about a file's "open" viewer command
 * using information taken from the Windows registry.
 */
public class DefaultWindowsViewer {

	/**
	 * Returns false when no open command was found for the file's extension or the launch fails.
	 */
	static public boolean execute(String path) {
		File file = new File(path);
		DefaultWindowsViewer viewer = new DefaultWindowsViewer(file);
		if (viewer.command == null)
			return false;
		return viewer.open(path);
	}

	private String command = null;

	private String ext = null;

	public DefaultWindowsViewer(File file) {
		String name = file.getName();
		// The extension starts at the first dot and keeps it, so "a.tar.gz" gives ".tar.gz". A
		// name with no dot, or only a leading dot (index 0), leaves ext and command null.
		int ix = name.indexOf(".");
		if (ix > 0) {
			ext = name.substring(ix);
			try {
				determineCommand();
			} catch (NativeCodeException e) {
				App.logException(e);
			}
		}
	}

	/**
	 *  return the viewer which will be used for the file
	 */
	public String getViewer() {
		if (command == null)
			return null;

		String retval = null;

		// The command begins with either a quoted or unquoted
		// identifier. Determine whether we're looking for a quoted
		// identifier:

		int q1 = command.indexOf('\"');
		int q2 = command.indexOf('\"', q1 + 1);

		// The quoted form needs the quote at position 0 and a closing quote. For example,
		// "\"C:\\Apps\\v.exe\" \"%1\"" yields v.exe.
		if (q1 == 0 && q2 > q1) {
			// Find the first quoted identifier and take it.

			retval = command.substring(1, q2);
		}
		else {
			// Find the leading identifier and take it.

			int space = command.indexOf(' ');
			// An unquoted command with no space yields null.
			if (space > 0) {
				retval = command.substring(0, space);
			}
		}

		// Strip off leading paths:
		if (retval != null) {
			int ix = retval.lastIndexOf("\\");
			if (ix >= 0) {
				retval = retval.substring(ix + 1);
			}
		}
		return retval;
	}

	/**
	 *  calls the viewer for the given file; false when it could not be launched
	 */
	public boolean open(String file) {
		if (command == null)
			return false;

		// The command line might contain a %1 or %L, etc. replacement
		// variable that corresponds to the document we are opening
		// here. Take it out again.

		String c = null;
		int i = command.indexOf("%");
		if (i == -1)
			c = command + " \"" + file + "\"";
		else { // Take out the first %<x> section.
			// Only %1, %l and %L are replaced by the file. Any other %x keeps its text and gets
			// the file inserted in front of it.
			if (command.charAt(i + 1) == '1' || command.charAt(i + 1) == 'l'
					|| command.charAt(i + 1) == 'L') {
				c = command.substring(0, i) + file + command.substring(i + 2);

				// If, after the substitution, there is content remaining
				// (a '%*' substitute), get rid of it also.
				int star = c.indexOf("%*");
				// For example, `app.exe "%1" %*` becomes `app.exe "song.mp3" %*`, which is then
				// cut to `app.exe "song.mp3" `.
				if (star != -1)
					c = c.substring(0, star);
			}
			else {
				c = command.substring(0, i) + file + command.substring(i);
			}

		}

		try {
			Runtime.getRuntime().exec(c);
		} catch (java.io.IOException e) {
			return false;
		}
		return true;
	}

	private void determineCommand() throws NativeCodeException {
		// First check if we are running on Win...
		String osname = System.getProperty("os.name").toLowerCase();
		if (osname.startsWith("win") && ext != null) {
			// Use the registry to find the Viewer launch command (string
			// will
			// contain %varname% placeholders).
			String id = NativeRegistry.getRegistryKey("HKEY_CLASSES_ROOT\\" + ext);
			if (id == null)
				return;
			command = NativeRegistry.getRegistryKey("HKEY_CLASSES_ROOT\\" + id
					+ "\\shell\\open\\command");
			if (command == null)
				return;

			// Replace the %varname%'s in the command with their values
			int i = command.indexOf('%');
			StringBuffer varname = new StringBuffer();
			// Letters and digits after a % build a name, and a closing % triggers the lookup and
			// replacement. Any other character drops the name and jumps to the next %. Searching
			// continues in the updated string.
			while (i >= 0 && ++i < command.length()) {
				char c = command.charAt(i);
				if (Character.isLetterOrDigit(c)) {
					varname.append(c);
					continue;
				}
				else if (c == '%') {
					String value = getEnvValue(varname.toString());

					// One unknown variable discards the whole command, so execute then returns
					// false.
					if (value == null) {
						command = null;
						return;
					}

					command = StringUtil.replace(command, "%" + varname + "%",
							value);
				}
				varname = new StringBuffer();
				i = command.indexOf('%', i + 1);
			}
			return;
		}
	}

	/**
	 * The name is looked up as a value under the NT key first, then under the other key. Each
	 * %name% in the result is replaced by its own value; an unknown one gives null.
	 */
	private String getEnvValue(String name) throws NativeCodeException {
		// Determine whether we run on Windows 95 or NT
		String retval = NativeRegistry.getRegistryKey(
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion",
				name);

		if (retval == null) {
			retval = NativeRegistry
					.getRegistryKey(
							"HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
							name);
		}
		// The value may itself contain % placeholders; try again to expand.

		while (retval != null && retval.indexOf('%') >= 0) {
			int a = retval.indexOf('%'), b = retval.indexOf('%', a + 1);
			String value = b > a ? getEnvValue(retval.substring(a + 1, b)) : null;
			retval = value == null ? null : retval.substring(0, a) + value + retval.substring(b + 1);
		}

		return retval;
	}

	public String getCommand() {
		return command;
	}

}
