/*
 * Ordering helpers for Vectors and Swing list models, each driven by a Sorter's compare.
 * getInsertLocation binary-searches a DefaultListModel that is already sorted by the same Sorter,
 * and sort rearranges a Vector in place with a recursive quicksort. The two shared sorters compare
 * toString values, with and without case.
 */
package music.cpp.client;

import java.util.Vector;

import javax.swing.DefaultListModel;

public class VectorUtil
{
    public final static Sorter STRING_SORTER =  new Sorter() {
        public int compare(Object o1, Object o2) {
            return o1.toString().compareToIgnoreCase(o2.toString());
        }
    };

    public final static Sorter CS_STRING_SORTER =  new Sorter() {
        public int compare(Object o1, Object o2) {
            return o1.toString().compareTo(o2.toString());
        }
    };

    // -1 = elt already exists
    public static int getInsertLocation(DefaultListModel v, Sorter sorter, Object elt) {
        // min and max start one outside each end and bracket the insert slot: elements up to min
        // sort below elt, elements from max on sort above it. Inserting c into [b, d] probes b
        // (min=0), then d (max=1), and returns 1.
        int min = -1;
        int max = v.size();

        if (max == 0)
            return 0;

        do {
            int i = (max + min)/2;
            int c = sorter.compare(elt, v.elementAt(i));

            if (c == 0)
                return -1;

            if (c > 0)
                min = i;
            else
                max = i;
        } while(max - min > 1);

        return max;
    }

    private static void qsort(Vector v, Sorter sorter, int ileft, int iright)
    {
        int i, j;
        Object x, y;

        i = ileft; j = iright;

        if (iright>ileft) {
            // Partitions around the middle element; i and j cross after the swap loop, leaving two
            // ranges that recurse separately. A range of fewer than two elements, including an
            // empty Vector, does nothing.
            x = v.elementAt((ileft+iright)/2);
            do {
                while ((i<iright) && sorter.compare(v.elementAt(i), x) < 0) i++;
                while ((j>ileft) && sorter.compare(v.elementAt(j), x) > 0) j--;
                if (i<=j) {
                    y = v.elementAt(i);
                    v.setElementAt(v.elementAt(j),i);
                    v.setElementAt(y,j);
                    i++; j--;
                }
            } while (i<=j);
            if (ileft<j) qsort(v, sorter, ileft, j);
            if (i<iright) qsort(v, sorter, i, iright);
        }
    }

    public static void sort(Vector v, Sorter sorter) {
        qsort(v, sorter, 0, v.size()-1);
    }
    /**
     * Uses natural ordering, so every element must implement Comparable and accept the others in
     * compareTo.
     */
    public static void sort(Vector v) {
        sort(v,
             new Sorter() {
                 public int compare(Object o1, Object o2) {
                     return ((Comparable)o1).compareTo(o2);
                 }
             });
    }
}
