/*
 * Orders two objects by casting each to Integer and comparing their numeric values.
 */
package app.text;

import java.util.Comparator;

public final class IntegerComparator implements Comparator {
    @Override public int compare(Object o1, Object o2) {
        return ((Integer) o1).compareTo((Integer) o2);
    }
}
