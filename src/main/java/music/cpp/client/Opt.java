package music.cpp.client;

/**
 * One table column in the column lists of TableConfigurationPanel: the text shown and the index
 * of the field in MusicClient.fields.
 */
public class Opt {
    String name;
    int index;

    public Opt(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String toString() {
        return name;
    }
}
