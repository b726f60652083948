package music.cpp.client;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose names end in one of the given
 * extensions. Extensions are given without the dot and matched ignoring case.
 */
public class ExtensionFileFilter extends FileFilter {
    private String[] extensions;
    private String description;

    public ExtensionFileFilter(String extension, String description) {
        this(new String[] {extension}, description);
    }

    public ExtensionFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    /**
     * Folders are always accepted so the user can move through them.
     */
    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith("." + extensions[i].toLowerCase()))
                return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
