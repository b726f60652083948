package music.cpp.client;

import java.io.File;
import java.util.Vector;

/**
 * Finds and loads one native library by searching sub-directories named after the OS and
 * architecture, from the most specific name to the least. Each instance loads lazily, at most
 * once. The static load method searches without changing any instance's state.
 */
public class NativeDLL {
    /**
    * name of the DLL that is used by subclasses of this class
    * to decide which DLL to load
    */
    private String name;

    /**
    * flag to indicate whether there has been an attempt to initialize the
    * DLL for this object
    */
    private boolean init = true;

    /**
    * flag to indicate whether the DLL was successfully loaded
    */
    private boolean ok = false;

    /**
    * Files that we couldn't find
    */
    protected static Vector failedFilenames = new Vector();

    /**
    constructor

    @param name
    name of DLL to try to load
    */
    public NativeDLL(String name) {
        this.name = name;
    }

    /**
    set the name of the DLL to load. this must be called before loading has occurred
    */
    public void setName(String name) {
        // init stays true until initialize runs, so this check fires only after a load attempt.
        // The new name is stored anyway, but ok keeps the result for the old name and nothing
        // reloads.
        if (!init && ! StringUtil.equals(this.name, name)) {
            App.firewall("Someone changed NativeDLL name after loading occurred");
        }

        this.name = name;
    }

    /**
    given a filename, attempt to load it as a DLL
    */
    private static boolean attemptLoad(String filename, boolean logErrors) {
        // A missing file is recorded in failedFilenames. A file that exists but fails to load is
        // only logged, not recorded.
        File f = new File(filename);
        if (f.exists()) {
            try {
                // System.load needs an absolute path, hence the canonical form. An IOException
                // from getCanonicalPath is caught as an Exception, so the method returns false.
                System.load(f.getCanonicalPath());
                return true;
            } catch (Exception e) {
                App.logException(e);
            } catch (LinkageError e) {
				App.logException(e);
            }
        } else {
            failedFilenames.add(filename);
        }

        return false;
    }

    /**
    Smush out any whitespace
    */
    private static String smush(String s) {
        // Only a plain space triggers the scan. A string with tabs or other whitespace but no
        // space comes back unchanged.
        if (s.indexOf(' ') < 0) {
            return s;
        }

        StringBuffer b = new StringBuffer();

        // Drops every whitespace character, e.g. "Windows 10" becomes "Windows10", so
        // sub-directory names hold no spaces.
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);

            if (! Character.isWhitespace(c)) {
                b.append(c);
            }
        }

        return b.toString();
    }

    /**
    attempt to load DLL from the given sub-directory, trying several file name extensions

    @param subDir
    sub-directory of 'lib' to attempt to load DLL from
    @param pathToInstallDir
    path to install directory
    */
    private boolean attempt(String subDir, String pathToInstallDir) {
        // only log failure if completely unspecified
        boolean logErrors = true;

        // An empty subDir adds nothing, so the candidates sit directly under lib, e.g.
        // lib/NativeEngine.dll.
        if (subDir.length() > 0) {
            logErrors = false;
            // E.g. os "Windows 10", arch "amd64" and version "10.0" give "Windows10amd6410.0" plus
            // a separator.
            subDir = smush(subDir) + File.separator;
        }

        // Each extension is tried under lib first and then in the root. The first file that loads
        // ends the search. The lib form assumes pathToInstallDir already ends with a separator.
        if (attemptLoad(pathToInstallDir + "lib" + File.separator + subDir + name + ".dll", logErrors) ||
            attemptLoad(pathToInstallDir + File.separator + subDir + name + ".dll", logErrors) ||
            attemptLoad(pathToInstallDir + "lib" + File.separator + subDir + name + ".dylib", logErrors) ||
            attemptLoad(pathToInstallDir + File.separator + subDir + name + ".dylib", logErrors) ||
            attemptLoad(pathToInstallDir + "lib" + File.separator + subDir + name + ".jnilib", logErrors) ||
            attemptLoad(pathToInstallDir + File.separator + subDir + name + ".jnilib", logErrors) ||
            attemptLoad(pathToInstallDir + "lib" + File.separator + subDir + name + ".so", logErrors) ||
            attemptLoad(pathToInstallDir + File.separator + subDir + name + ".so", logErrors)) {
            ok = true;
            return true;
        }

        return false;
    }

    /**
    attempt to load DLL, using directory calculated from install root, then the native code lib path property

    @param subDirectory
    sub-directory of 'lib' to attempt to load DLL from
    */
    private boolean attempt(String subDirectory) {
        if (attempt(subDirectory, App.getInstallRoot())) {
            return true;
        }

        // Second root, read from a system property. When it is unset, only the install root is
        // searched.
        String libPath = System.getProperty("com.parasoft.nativecode.libpath");

        if (libPath == null) {
            return false;
        }

        // The separator is appended so the lib candidates resolve under libPath.
        return attempt(subDirectory, libPath + File.separator);
    }

    /**
    initialize loading of the actual DLL
    */
    private void initialize() {
        // Cleared before any attempt, so initialize runs at most once per object even if every
        // attempt fails. isLoaded never retries a failed load.
        init = false;

        String arch = System.getProperty("os.arch");
        String os = System.getProperty("os.name");
        String osver = System.getProperty("os.version");

        // special case for Mac OS
        if (os.equals("Mac OS")) {
            // Only an exact os.name of "Mac OS" reaches here. This branch loads by library name
            // rather than from the install directories, and never falls through to the directory
            // search.
            try {
                System.loadLibrary(name);
                ok = true;
            } catch (Exception e) {
                App.logException(e);
            } catch (LinkageError e) {
                App.logException(e);
            }
            return;
        }

        // try several combinations; the first one that
        // succeeds sets the ok flag
        if (attempt(os + arch + osver)) {
            return;
        }
        if (attempt(os + osver)) {
            return;
        }
        if (attempt(os + arch)) {
            return;
        }
        if (attempt(os)) {
            return;
        }
        if (attempt(arch)) {
            return;
        }
        if (attempt("")) {
            return;
        }
    }

    /**
    attempt to load DLL from the given sub-directory, trying several file names and extensions

    @param subDirectory
    sub-directory of 'lib' to attempt to load DLL from
    @param givenFilename
    library name to load - if it contains a '.', it is used as the complete file name
    @param pathToInstallDir
    path to install directory
    */
    private static boolean attemptExplicit(String subDirectory, String givenFilename, String pathToInstallDir) {
        // Unlike the instance search, every candidate here passes true for logErrors, and success
        // sets no ok flag.
        if (subDirectory.length() > 0) {
            subDirectory = smush(subDirectory) + File.separator;
        }

        // A dotted name is taken as the complete file name and tried only under lib and the
        // sub-directory.
        if (givenFilename.indexOf('.') >= 0) {
            return attemptLoad(pathToInstallDir + "lib" + File.separator + subDirectory + givenFilename, true);
        }

        // The three extensions are tried first under lib and the sub-directory. After that come
        // root-level names: the "lib"-prefixed libX.so, libX.a and libX.sl, plus X.dll and
        // X.dylib. The sub-directory is used only in the first three.
        if (attemptLoad(pathToInstallDir + "lib" + File.separator + subDirectory + givenFilename + ".dll", true) ||
            attemptLoad(pathToInstallDir + "lib" + File.separator + subDirectory + givenFilename + ".dylib", true) ||
            attemptLoad(pathToInstallDir + "lib" + File.separator + subDirectory + givenFilename + ".so", true) ||

            attemptLoad(pathToInstallDir + File.separator + "lib" + givenFilename + ".so", true) ||
            attemptLoad(pathToInstallDir + File.separator + givenFilename + ".dll", true) ||

            attemptLoad(pathToInstallDir + File.separator + "lib" + givenFilename + ".a", true) ||
            attemptLoad(pathToInstallDir + File.separator + "lib" + givenFilename + ".sl", true) ||

            attemptLoad(pathToInstallDir + File.separator + givenFilename + ".dylib", true)) {
            return true;
        }

        return false;
    }

    /**
    attempt to load DLL, using directory calculated from install root, then the native code lib path property

    @param subDirectory
    sub-directory of 'lib' to attempt to load DLL from
    @param givenFilename
    library name to load - if it contains a '.', it is used as the complete file name
    */
    private static boolean attemptExplicit(String subDirectory, String givenFilename) {
        if (attemptExplicit(subDirectory, givenFilename, App.getInstallRoot())) {
            return true;
        }

        String libPath = System.getProperty("com.parasoft.nativecode.libpath");

        if (libPath == null) {
            return false;
        }

        return attemptExplicit(subDirectory, givenFilename, libPath + File.separator);
    }

    /**
    load DLL with specific name using a set of combinations of OS and architecture and some generic paths

    @param finalFilename
    library name to load - if it contains a '.', it is used as the complete file name
    */
    public static boolean load(String finalFilename) {
        // Clearing here limits failedFilenames to this search. The list is static and shared, so
        // isLoaded calls on any instance add to it as well.
        failedFilenames.clear();

        String arch = System.getProperty("os.arch");
        String os = System.getProperty("os.name");
        String osver = System.getProperty("os.version");

        // Same most-to-least specific order as initialize. A hit here marks no NativeDLL instance
        // as loaded.
        if (attemptExplicit(os + arch + osver, finalFilename)) {
            return true;
        }

        if (attemptExplicit(os + osver, finalFilename)) {
            return true;
        }

        if (attemptExplicit(os + arch, finalFilename)) {
            return true;
        }

        if (attemptExplicit(os, finalFilename)) {
            return true;
        }

        if (attemptExplicit(arch, finalFilename)) {
            return true;
        }

        if (attemptExplicit("", finalFilename)) {
            return true;
        }

        return false;
    }

    /**
    report whether DLL was loaded for this object

    @return
    whether DLL was loaded for this object
    */
    public boolean isLoaded() {
        // The first call does the loading. Later calls only return the stored result.
        if (init) {
            initialize();
        }

        return ok;
    }

    /**
    report whether DLL was (ever) loaded for this object

    @return
    whether DLL was (ever) loaded for this object
    */
    public boolean wasLoaded() {
        // Never triggers loading. Returns false both before any attempt and after a failed one.
        return ok;
    }

    public static Vector getFailedFilenames() {
        // Returns the shared Vector itself, not a copy, so later searches change what the caller
        // holds.
        return failedFilenames;
    }
}
