/*
 * Holds a fixed rows-by-cols table of Cell objects and a parallel boolean table of marks, both
 * indexed as [row][column]. Cells are created once in the constructor. Marks are then set, read
 * and reset either through a Cell, whose own row and column serve as the index, or directly by
 * coordinates.
 */
package net.valdeza.turunjoukkoliikenne.pattern;

import java.lang.reflect.Array;
import java.util.Arrays;

public class Grid {

    private final int rows;
    private final int cols;
    private final int cellCount;
    private final boolean[][] marked;
    private Cell[][] cells;

    public Grid(int rows, int cols) {
        Localizer.checkSize(rows, cols);
        this.rows = rows;
        this.cols = cols;
        // Computed once from the constructor arguments; for example, a 3 by 4 grid gives 12.
        cellCount = rows * cols;
        marked = (boolean[][]) Array.newInstance(boolean.class, rows, cols);
        cells = (Cell[][]) Array.newInstance(Cell.class, rows, cols);
        // Initialize cells and marked
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < cols; ++x) {
                cells[y][x] = new Cell(y, x);
            }
            Arrays.fill(marked[y], false);
        }
    }

    public void clearMarks() {
        for (int y = 0; y < rows; ++y) {
            Arrays.fill(marked[y], false);
        }
    }

    /**
     * The cell's row and column must lie inside this grid, otherwise the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setMarked(Cell cell, boolean toMark) {
        int y = cell.getRow();
        int x = cell.getColumn();
        marked[y][x] = toMark;
    }

    public synchronized Cell getCell(int y, int x) {
        return cells[y][x];
    }
    public boolean isMarked(Cell cell) {
        int y = cell.getRow();
        int x = cell.getColumn();
        return marked[y][x];
    }
    public int getCellCount() {
        return cellCount;
    }
    /**
     * Takes the row first and the column second, the same order as getCell and the array layout.
     */
    public boolean isMarkedAt(int y, int x) {
        return marked[y][x];
    }
}
