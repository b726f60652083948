package music.cpp.client;

import java.util.Collection;
import java.util.Vector;

/**
 * A Vector kept in an order defined by a Sorter. The binary searches and inserts assume the
 * elements are already sorted with the same Sorter.
 */
public class SortableVector extends Vector {

    public SortableVector() {}
    public SortableVector(int initialCapacity, int capacityIncrement) {
        super(initialCapacity, capacityIncrement);
    }
    public SortableVector(Collection c) { super(c); }

    // Simple variant of quicksort to support sorting of untyped Objects.
    // If sorter.compare(Object, Object) returns a value < 0, then left is
    // treated as less than right, a value of 0 means the two are equal
    // and a value > 0 means left is greater than right.
    private void qsort(Sorter sorter, int left, int right) {
        int i = left, j = right;
        if (right > left) {
            // The pivot value is copied out before any swap, so later swaps that move its slot do
            // not change the value being compared against.
            Object x = elementData[(left + right) / 2];
            // Partition the list into left over values less than the partition
            // value, and right over values greater than the partition value.
            do {
                // advance left index so long as the item at left is less than
                // the partition
                while (i < right && sorter.compare(elementData[i], x) < 0) { i++; }
                // advance right index so long as the item at right is greater
                // than the partition
                while (j > left && sorter.compare(elementData[j], x) > 0) { j--; }
                // if both indices haven't reached each other, swap the items
                // at the indices
                if (i <= j) {
                    Object tmp = elementData[i];
                    elementData[i] = elementData[j];
                    elementData[j] = tmp;
                    // After a swap both items sit on their correct side, so both indices move past
                    // them. This also guarantees progress when both items equal the pivot.
                    i++;
                    j--;
                }
            }
            while (i <= j);
            // After partitioning j < i. Every item in [left, j] is <= pivot and every item in [i,
            // right] is >= pivot.
            if (left < j) {
                // sort left side of the partition [left, j]
                qsort(sorter, left, j);
            }
            if (i < right) {
                // sort right side of the partition [i, right]
                qsort(sorter, i, right);
            }
        }
    }

    public void sort(Sorter sorter) {
        // For an empty vector right is -1, so qsort does nothing. This method is not synchronized.
        qsort(sorter, 0, elementCount-1);
    }

    // Binary search; returns -1 when no equal element is found.
    public int indexOf(Sorter sorter, Object obj) {
        // lower and upper are exclusive bounds, and the answer lies strictly between them.
        // Example: with 5 elements the first probe is (5 + -1) / 2 = 2.
        int lower = -1;
        int upper = elementCount;
        if (upper == 0) {
            return -1;
        }
        while (true) {
            int index = (upper + lower) / 2;
            int compare = sorter.compare(obj, elementData[index]);
            if (compare == 0) {
                return index;
            } else if (compare > 0) {
                lower = index;
            } else {
                upper = index;
            }
            // Stop when no index remains strictly between the bounds. With duplicates, any
            // matching index may be returned, not necessarily the first.
            if ((upper - lower) <= 1) {
                break;
            }
        }
        return -1;
    }

    /**
     * Returns the index of an equal element, or else the insertion point that keeps the order,
     * which is the first element greater than obj. Example: searching 4 in [1, 3, 5] probes 3,
     * then 5, and returns 2.
     */
    private int find(Sorter sorter, Object obj) {
        int lower = -1;
        int upper = elementCount;
        if (upper == 0) {
            return 0;
        }
        while (true) {
            int index = (upper + lower) / 2;
            int compare = sorter.compare(obj, elementData[index]);
            if (compare == 0) {
                return index;
            } else if (compare > 0) {
                lower = index;
            } else {
                upper = index;
            }
            if ((upper - lower) <= 1) {
                break;
            }
        }
        return upper;
    }

    /**
     * Synchronized so that the search and the insertion happen as one step against other
     * synchronized Vector methods.
     */
    public synchronized int insert(Sorter sorter, Object obj) {
        int index = find(sorter, obj);
        insertElementAt(obj, index);
        return index;
    }

    /**
     * Works like insert, but returns -1 and leaves the vector unchanged when an equal element is
     * already present.
     */
    public synchronized int insertUnique(Sorter sorter, Object obj) {
        int lower = -1;
        int upper = elementCount;
        if (upper == 0) {
            insertElementAt(obj, 0);
            return 0;
        }
        while (true) {
            int index = (upper + lower) / 2;
            int compare = sorter.compare(obj, elementData[index]);
            if (compare == 0) {
                return -1;
            } else if (compare > 0) {
                lower = index;
            } else {
                upper = index;
            }
            if ((upper - lower) <= 1) {
                break;
            }
        }
        insertElementAt(obj, upper);
        return upper;
    }

    // Static util routines to support easy manipulation of Vectors.
    public static int find(Vector v, Sorter sorter, Object obj) {
        int lower = -1;
        int upper = v.size();
        if (upper == 0) {
            return 0;
        }
        while (true) {
            int index = (upper + lower) / 2;
            int compare = sorter.compare(obj, v.elementAt(index));
            if (compare == 0) {
                return index;
            } else if (compare > 0) {
                lower = index;
            } else {
                upper = index;
            }
            if ((upper - lower) <= 1) {
                break;
            }
        }
        return upper;
    }

    /**
     * Returns the stored element that compares equal, not obj itself. Returns null when v is empty
     * or no element matches.
     */
    public static Object lookup(Vector v, Sorter sorter, Object obj) {
        int lower = -1;
        int upper = v.size();
        if (upper == 0) {
            return null;
        }
        while (true) {
            int index = (upper + lower) / 2;
            Object lookup = v.elementAt(index);
            int compare = sorter.compare(obj, lookup);
            if (compare == 0) {
                return lookup;
            } else if (compare > 0) {
                lower = index;
            } else {
                upper = index;
            }
            if ((upper - lower) <= 1) {
                break;
            }
        }
        return null;
    }

    public static int insert(Vector v, Sorter sorter, Object obj) {
        int index = 0;
        // Locks v so that no other thread using v's lock can change it between find and
        // insertElementAt.
        synchronized (v) {
            index = find(v, sorter, obj);
            v.insertElementAt(obj, index);
        }
        return index;
    }

    /**
     * Bottom-up merge sort. Each pass merges adjacent runs of length k into runs of 2k, for k = 1,
     * 2, 4, and so on. On ties the element from the lower run is taken first, so the sort is
     * stable.
     */
    public void mergesort(Sorter sorter) {
        for (int k=1; k < elementCount; k *= 2) {
            // m starts at -1 but is reassigned in every iteration before use.
            int i=0, m=-1;
            Vector v = new Vector();
            // k-1: maximum index in the range from me
            int km1 = k-1;
            // Example for k = 2, i = 4: the runs are [me, m] = [4, 5] and [you, y] = [6, 7].
            do {
                // me is the lower limit of the range from me
                int me = i;
                // you is the lower limit of the range from you
                int you = i+k;
                // m is the upper limit of the range from me [me, m]
                m = i+km1;
                // y is the upper limit of the range from you [you, y]
                int y = i+k+km1;
                // highest valid item in the list (index is contiguous)
                int lastValid = elementCount-1;
                // When i is the last element, the lower run has one item and there is no upper
                // run. The copy loop below handles it.
                if (i < lastValid) {
                  // walk me through the lower half of the partition, you
                  // through the top half of the partition while half the
                  // partition remains (m is less than last valid), or only
                  // a portion of the top half of the partition (y is less
                  // than the last valid) but still has a lower half of the
                  // partition.
                  while (me <= m && you <= y && me <= lastValid && you <= lastValid) {
                    // choose the next highest element which is either
                    // the current me or the current you and continue
                    if (sorter.compare(elementData[you], elementData[me]) < 0) {
                      v.add(elementData[you++]);
                    } else {
                      v.add(elementData[me++]);
                    }
                  }
                }
                // Only one run can have items left after merging. The lastValid checks clip runs
                // that extend past the end.
                if (me <= m) {
                  // add all the remaining me to the end of the vector
                  while (me <= m && me <= lastValid) {
                    v.add(elementData[me++]);
                  }
                } else if (you <= y) {
                  // add all the remaining you to the end of the vector
                  while (you <= y && you <= lastValid) {
                    v.add(elementData[you++]);
                  }
                }
                // Each step consumes two runs, so v receives every element exactly once per pass.
                i += k+k; // next partition...
            } while (i <= elementCount-1);
            // Copy the new, potentially partially sorted vector to the
            // original vector.
            for (i=0; i < elementCount; i++) {
              // v holds all elementCount items in merged order, so overwriting index by index
              // replaces the whole content. A new Vector is allocated on every pass.
              elementData[i] = v.elementAt(i);
            }
        }
    }
}
