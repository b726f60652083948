/*
 * A sortable table header that, when asked to sort, rebuilds the song list in the chosen order and
 * hands it back to the client.
 */
package music.cpp.client;

import javax.swing.JTable;

public class SongTableHeader extends DecoratedSortableTableHeader {
    
    JTable table;
    MusicClient client;
    
    public SongTableHeader(JTable table, MusicClient client) {
        
        super(table.getColumnModel());
        this.table = table;
        this.client = client;
    }
    
    protected void sortBy() {
    
        SortableVector v = new SortableVector();
        for (int i = 0; i < table.getRowCount(); i++) {
            // Collects the Song held in the title column of each row; the sorter casts every
            // element to Song.
            v.add(table.getValueAt(i,  MusicClient.TitleOffset));
        }
        
        // With no table source, track display is off and the playlist keeps its default title.
        boolean tracks = client.tableSource == null ? false : client.tableSource.showTracks();
        
        v.mergesort(new SongTableSorter(this, selectedColumn, reversed, tracks));
        Playlist pl = new Playlist(v);

        if (client.tableSource != null) {
        
            pl.title = client.tableSource.getTitle(client);
            pl.tracks = tracks;
        }
        
        client.setSongs(pl, false);
        this.repaint();
    }
}
