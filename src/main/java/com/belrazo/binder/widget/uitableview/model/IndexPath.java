package com.belrazo.binder.widget.uitableview.model;

/**
 * Where a row stands in a sectioned table: its flat position, section and row, and the section and
 * row counts around it. A section header has row -1.
 */
public class IndexPath {
    private final int position;
    private final int section;
    private final int row;
    private final int sectionCount;
    private final int rowCount;

    public IndexPath(int position, int section, int row, int sectionCount, int rowCount) {
        this.position = position;
        this.section = section;
        this.row = row;
        this.sectionCount = sectionCount;
        this.rowCount = rowCount;
    }

    public int getPosition() {
        return position;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean isSectionHeader() {
        return row < 0;
    }

    public boolean isFirstRow() {
        return row == 0;
    }

    public boolean isLastRow() {
        return row == rowCount - 1;
    }

    /** The last row of a section that another section follows. */
    public boolean hasBottomSpacing() {
        return isLastRow() && section < sectionCount - 1;
    }

    @Override
    public String toString() {
        return "IndexPath[" + section + "," + row + "]";
    }
}
