/*
 * JUnit 4 check that Calc.add sums its arguments.
 */
package example;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalcTest {
    @Test
    public void adds() {
        // With BASE at 10, this expects add(10, 2) to return 12.
        assertEquals(Calc.BASE + 2, Calc.add(Calc.BASE, 2));
    }
}
