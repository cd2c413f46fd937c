package net.valdeza.turunjoukkoliikenne.pattern;

/** Checks a Grid's size before its cells are made. */
final class Localizer {

    private Localizer() {
    }

    static void checkSize(int rows, int cols) {
        if (rows < 1 || cols < 1) {
            throw new IllegalArgumentException("Grid size " + rows + " x " + cols);
        }
    }
}
