/*
 * Static-only integer helper; the private constructor prevents creating instances.
 */
package example;

public final class Calc {
    public static final int BASE = 10;

    private Calc() {
    }

    public static int add(int a, int b) {
        // Overflow wraps silently, as with any Java int addition.
        return a + b;
    }
}
