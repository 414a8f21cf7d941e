/*
 * Closed range of Comparable values. contains checks start <= value <= endInclusive. isEmpty is
 * true when start compares above endInclusive, so a range from 5 to 3 is empty and contains
 * nothing.
 */
package unnamed;

public interface Range {

    public static abstract class RangeHelper {
        public static boolean contains(Range range, Comparable value) {
            Intrinsics.e(value, "value");
            return value.compareTo(range.getStart()) >= 0 && value.compareTo(range.getEndInclusive()) <= 0;
        }

        public static boolean isEmpty(Range range) {
            return range.getStart().compareTo(range.getEndInclusive()) > 0;
        }
    }

    Comparable getEndInclusive();

    Comparable getStart();
}
