package music.cpp.client;

/**
 * Comparison callback. Results must be consistent for both the sorting and the binary searches to
 * work.
 */
public interface Sorter {

    // Some sorting routines work on any partially sorted collection of
    // Objects of a particular type. Using a simple convention a List of these
    // Objects can be sorted. Say x = left and y = right. Then if 0 is returned
    // x is equal to y, if value > 0 is returned x is > y, else x is < y.
    public int compare(Object left, Object right);
}
