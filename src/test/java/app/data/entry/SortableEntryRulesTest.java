/*
 * Pins the ordering and validity rules of SortableEntry: entries compare by order alone, and
 * isValid holds for exactly two states.
 */
package app.data.entry;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SortableEntryRulesTest {
    private static SortableEntry entry(int order, String name) {
        SortableEntry e = new SortableEntry();
        e.setOrder(order);
        e.setName(name);
        return e;
    }

    @Test
    public void entriesSortByOrderAloneEvenAtTheIntLimitsAndAboveNull() {
        // Both int limits sit in one list, so a comparison done by subtraction, which overflows
        // between them, would fail this test.
        List<SortableEntry> list = new ArrayList<>(asList(entry(Integer.MAX_VALUE, "max"),
                entry(Integer.MIN_VALUE, "min"), entry(0, "zero"), entry(-1, "minus")));
        // A null comparator sorts by the entries' natural ordering, that is their compareTo.
        list.sort(null);
        List<String> names = new ArrayList<>();
        list.forEach(e -> names.add(e.getName()));
        assertEquals(asList("min", "minus", "zero", "max"), names);
        // Names play no part, so equal orders compare as 0.
        assertEquals(0, entry(5, "a").compareTo(entry(5, "b")));
        // Even the smallest order ranks above a null entry.
        assertEquals(1, entry(Integer.MIN_VALUE, "a").compareOrder(null));
    }

    @Test
    public void onlyStatesOneAndTwoAreValid() {
        for (int state = -1; state <= 3; state++) {
            SortableEntry e = new SortableEntry();
            e.setState(state);
            assertEquals(state == 1 || state == 2, e.isValid());
        }
    }
}
