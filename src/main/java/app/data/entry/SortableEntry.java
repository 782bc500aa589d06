/*
 * Serializable data holder of getters and setters whose natural order compares the order field
 * alone.
 */
package app.data.entry;

import java.io.Serializable;

public class SortableEntry implements Serializable, Comparable {
    private int order;

    private String name;

    private String text;
    private String description;

    private String label;

    private int depth;
    private int size;

    private int index;

    private int state;

    private int limit;
    private int offset;

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIndex(int i){
        // The value is not stored.
    }

    public int getOrder() {
        return this.order;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDepth() {
        return this.depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Returns 1, -1 or 0 by comparing order only, using comparisons rather than subtraction, so
     * extreme values cannot overflow; a null opponent counts as smaller and so sorts first.
     * Example: order 3 against 5 gives -1.
     */
    public int compareOrder(SortableEntry opponent) {
        if (opponent == null)
            return 1;

        if (order > opponent.getOrder())
            return 1;

        if (order < opponent.getOrder())
            return -1;

        return 0;
    }

    @Override
    public int compareTo(Object opponent) {
        // The argument is cast, so comparing with anything but a SortableEntry throws
        // ClassCastException.
        return compareOrder((SortableEntry)opponent);
    }

    public boolean isValid() {
        // Only states 1 and 2 count as valid; the default state 0 does not.
        return state == 1 || state == 2;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
