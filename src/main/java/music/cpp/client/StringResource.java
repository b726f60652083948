/*
 * Loads localized UI strings from .rc resource files into an id-to-text map and serves them with
 * escape and placeholder handling. The constructor loads the English file first. It then loads at
 * most one language file chosen by the JVM's user.language, and its entries overwrite matching
 * ids, so untranslated ids keep their English text. loadLanguage finds a file either in the build
 * tree under install.root or as a classpath resource beside MusicClient, and load parses its IDSTR
 * lines. main is a standalone tool that compares resource files side by side in an HTML table.
 */
package music.cpp.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;

public class StringResource {
    // <lang>_<trans> (i.e. en_es, en_de, en_fr, etc).
    static String mode = "en_es";
    /**
     * Keys are string ids and values are the raw text between L" and the closing quote; a later
     * put for the same id replaces the earlier text, which is how a language file overrides
     * English.
     */
    TreeMap map = new TreeMap();

    public StringResource() {
        try {
            // This is the master language file for reference.
            loadLanguage("english.rc");
        } catch (IOException ioe) {
            // Without the English base no strings exist, so an error dialog is shown and the
            // process exits with status 0.
            JOptionPane.showMessageDialog(null,
                "Unable to load strings!", "Error",
                JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        try {
            // Override with more specific language strings.
            String lang = System.getProperty("user.language");
            // A failing language file is only logged, and the English entries already loaded stay
            // in use; a language other than the six listed keeps English only.
            if ("de".equals(lang)) {
                loadLanguage("deutsch.rc");
            } else if ("es".equals(lang)) {
                loadLanguage("espanol.rc");
            } else if ("fr".equals(lang)) {
                loadLanguage("francais.rc");
            } else if ("ru".equals(lang)) {
                loadLanguage("russian.rc");
            } else if ("it".equals(lang)) {
                loadLanguage("italiano.rc");
            } else if ("sv".equals(lang)) {
                loadLanguage("svenska.rc");
            }
        } catch (IOException ioe) {
            App.logException(ioe);
        }
    }

    /**
     * Cached on first use by loadLanguage so the class lookup runs once; it is the anchor for
     * getResource in the packed case.
     */
    static Class musicClientClass;

    public void loadLanguage(String filename) throws IOException {
        // First look to see if build environment is available.
        String root = System.getProperty("install.root");
        InputStream in = null;
        try {
            // If install.root is unset, root is null and the File constructor treats the child as
            // a path relative to the working directory.
            File file = new File(root, "cpp/win32/"+filename);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                if (musicClientClass == null) {
                    musicClientClass = loadClass("music.cpp.client.MusicClient");
                }
                // Client is running in packed Jar.
                URL url = musicClientClass.getResource("/music/cpp/win32/"+filename);
                // A missing resource gives a null URL, which is turned into an IOException so
                // callers handle it like a read failure.
                if (url == null) {
                    throw new IOException();
                }
                in = url.openStream();
            }
            if (in == null) {
                throw new IOException();
            }
            // load closes its reader and, through it, this stream; the finally block closes the
            // stream on every path, including when load throws.
            load(in);
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException ioe) { App.logException(ioe); }
            }
        }
    }

    // Reads the IDSTR entries of a resource file into the map.
    public void load(InputStream in) throws IOException {
        // InputStreamReader is given no charset, so the file is decoded with the platform default.
        LineNumberReader reader = new LineNumberReader(new BOMReader(new InputStreamReader(in)));
        for (String line = null; (line=reader.readLine()) != null; ) {
            if (!line.startsWith("IDSTR")) {
                continue;
            }
            int space = line.indexOf(' ');
            int tab = line.indexOf('\t');
            // The id ends at whichever comes first, the first space or the first tab; a line with
            // neither is skipped.
            if (space < 0 && tab < 0) {
                continue;
            }
            int find;
            if (space < 0) {
                find = tab;
            } else if (tab < 0) {
                find = space;
            } else {
                find = (space < tab ? space : tab);
            }
            // If a + follows the id, this f*cked up language resource
            // is in a dialog. ;-)
            if (line.startsWith("+", find+1)) {
                // For dialog entries a '+' follows the separator. The id is then cut at the next
                // space found from three characters later, so it includes the '+' part. Without
                // such a space the line holds no value and is skipped.
                find = line.indexOf(' ', find+3); // Too lazy to be clever.
                if (find < 0) {
                    continue;
                }
            }
            // Example: for IDSTR_OK, a tab, then L"OK", the id is IDSTR_OK and the trimmed rest is
            // L"OK".
            String id = line.substring(0, find);
            line = line.substring(find).trim();

            // The value is whatever lies between L" and the next quote, so it cannot itself
            // contain a quote. L"" gives end equal to start+2 and stores an empty string, while a
            // missing closing quote gives -1 and the line is skipped.
            int start = line.indexOf("L\"");
            if (start < 0) {
                continue;
            }
            int end = line.indexOf("\"", start+2);
            if (end < start+2) {
                continue;
            }
            line = line.substring(start+2, end);
            // Duplicate ids, within one file or across files, keep the last value read.
            map.put(id, line);
        }
        reader.close();
    }

    // Return the UI string for the given string id.
    public String get(String id) {
        // A missing id gives an empty string rather than null, so callers can concatenate the
        // result without checks.
        String localized = (String)map.get(id);
        if (localized == null) {
            localized = "";
        }
        // Replace escaped newline with actual newline;
        localized = replace(localized, "\\n", "\n");
        return localized;
    }

    public String expand(String id, String[] params) {
        // Unlike get, a missing id returns early, before any placeholder or newline handling.
        String text = (String)map.get(id);
        if (text == null) {
            return "";
        }
        // Each parameter fills the next %s, left to right.
        for (int i=0; i < params.length; i++) {
            // replaceFirst reads %s as a regex, which matches it literally, and quoteReplacement
            // stops a $ or backslash in a parameter from being read as a group reference. Example:
            // "%s of %s" with {"3","9"} gives "3 of 9". Extra parameters are ignored, unfilled %s
            // stay in the text, and a null parameter becomes "null".
            text = text.replaceFirst("%s", Matcher.quoteReplacement(String.valueOf(params[i])));
        }
        // Replace escaped newline with actual newline;
        text = replace(text, "\\n", "\n");
        return text;
    }

    /**
     * Replaces every non-overlapping occurrence of target literally, scanning left to right;
     * example: in "xabyab" with target "ab" and replacement "-", the pieces x, y and an empty tail
     * join as "x-y-".
     */
    public static String replace(String s, String target, String replace) {
        StringBuffer buf = new StringBuffer();
        int start = 0;
        int i = s.indexOf(target);
        while (i >= 0) {
            buf.append(s.substring(start, i));
            buf.append(replace);
            start = i+target.length();
            i = s.indexOf(target, start);
        }
        buf.append(s.substring(start));
        return buf.toString();
    }

    public static String translate(String s) {
        return null;
    }

    // Writes an HTML table comparing the given resource files; with two
    // files, the entries missing from the second are also written to <mode>.txt.
    public static void main(String[] args) throws IOException {
        // args holds one resource file path per column, and args[0] must be present because it
        // fixes the output folder.
        StringResource strings = new StringResource();

        // getParent is null for a bare file name, and the report then goes to the working
        // directory.
        File html = new File(new File(args[0]).getParent(), "strings.html");
        FileWriter out = new FileWriter(html);
        out.write("<HTML><HEAD><TITLE>Strings</TITLE>"+
            "<STYLE>\n"+
            "TD { font-family: Arial; font-size: 8pt; }\n"+
            "TH { font-family: Arial; font-size: 10pt; }\n"+
            "</STYLE>"+
            "</HEAD>"+
            "<BODY>");

        // The table width is 402 per file column plus 300 for the id column, for example 1104 for
        // two files.
        String columns = ""+(402*args.length+300);
        out.write("<TABLE BORDER=1 CELPADDING=0 CELLSPACING=0 WIDTH="+columns+">"+
            "<TR><TH> </TH>");
        FileWriter txt = null;
        if (args.length == 2) {
            // Example: english.rc and deutsch.rc give mode en_de, written as en_de.txt next to the
            // first file.
            mode = new File(args[0]).getName().substring(0, 2)+"_"+new File(args[1]).getName().substring(0, 2);
            txt = new FileWriter(new File(new File(args[0]).getParent(), mode+".txt"));
        }
        // Maps each id to an array with one slot per file; a slot stays null wherever that file
        // lacks the id.
        TreeMap all = new TreeMap();
        strings.map.clear();
        for (int i=0; i < args.length; i++) {
            File file = new File(args[i]);
            out.write("<TH>"+file.getName()+"</TH>");
            // One instance is reused: its map, cleared of the constructor's entries, is cleared
            // again after each file, so each column holds only its own file.
            strings.load(new FileInputStream(file));
            for (Iterator it = strings.map.keySet().iterator(); it.hasNext(); ) {
                String key = (String)it.next();
                // get turns each escaped \n into a real newline, and the renderer below shows it
                // again as a green marker.
                String val = strings.get(key);
                String[] values = (String[])all.get(key);
                if (values == null) {
                    values = new String[args.length];
                }
                values[i] = val;
                all.put(key, values);
            }
            strings.map.clear();
        }
        out.write("</TR>");
        // Rows follow the sorted id order of the TreeMap.
        for (Iterator it = all.keySet().iterator(); it.hasNext(); ) {
            String key = (String)it.next();
            out.write("<TR><TD WIDTH=300>"+key+"</TD>");
            String[] values = (String[])all.get(key);
            for (int i=0; i < args.length; i++) {
                out.write("<TD WIDTH=400>");
                if (values[i] != null) {
                    for (int j=0; j < values[i].length(); j++) {
                        char c = values[i].charAt(j);
                        // A % followed by a letter is shown in blue as one unit, and j++ skips the
                        // letter so it is not written twice.
                        if (c == '%' && j < values[i].length()-1) {
                            char nextc = values[i].charAt(j+1);
                            if (Character.isLetter(nextc)) {
                                out.write("<FONT COLOR=#0000ff>"+c+""+nextc+"</FONT>");
                                j++;
                                continue;
                            }
                        }
                        if (c == '\n') {
                            out.write("<FONT COLOR=#00ff00>\\n</FONT>");
                        } else if (c >= 32 && c < 128) {
                            out.write(c);
                        } else {
                            out.write("&#"+(int)c+";");
                        }
                    }
                } else {
                    out.write("<FONT COLOR=#ff0000>Missing!</FONT>");
                    // Only in two-file mode is an id that is missing from the second file but
                    // present in the first echoed to stdout and queued in the txt file.
                    if (args.length == 2 && i == 1 && values[0] != null) {
                        String s = StringUtil.replace(values[0], "\n", " ");
                        String s2 = translate(s);
                        if (s2 != null) {
                            s2 = s2.trim();
                        }
                        System.out.println("-----------------\n"+key+"\n"+s+"\n"+s2);
                        if (txt != null) {
                            StringBuffer tmp = new StringBuffer();
                            // Pads the id to 40 columns, for example 30 spaces for a 10-character
                            // id, with none for longer ids; the line takes the same id, spaces and
                            // L"..." form that load reads.
                            for (int j=key.length(); j < 40; j++) {
                                tmp.append(" ");
                            }
                            // When translate gives null, the first file's text is written with its
                            // real newlines turned back into \n escapes.
                            txt.write(key+tmp+"L\""+(s2 == null ? replace(values[0], "\n", "\\n"): s2)+"\"\n");
                        }
                    }
                }
                out.write("</TD>");
            }
            out.write("</TR>");
        }
        out.write("</TABLE>");
        out.write("</BODY></HTML>");
        out.close();
        if (txt != null) {
            txt.close();
        }
        // Opens the report with a browser executable at a fixed path; exec throws an IOException
        // where that file is absent.
        Runtime.getRuntime().exec(new String[] {
            "C:\\Program Files\\Internet Explorer\\iexplore.exe",
            "-nohome",
            html.getCanonicalPath()}
        );
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked error with the cause attached, so
     * loadLanguage needs no extra handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(cnfe);
            throw error;
        }
    }
}
