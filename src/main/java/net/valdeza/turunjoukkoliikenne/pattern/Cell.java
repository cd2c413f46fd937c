package net.valdeza.turunjoukkoliikenne.pattern;

/** One cell of a Grid, at its row and column. */
public class Cell {

    private final int row;
    private final int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
