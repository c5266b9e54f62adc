/*
 * Checks the argument and overflow guards of ExactMath. requirePositive returns a positive value
 * as it is and throws IllegalArgumentException on zero. requireNoOverflow given false throws an
 * ArithmeticException whose message names the operation and both operands.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExactMathTest {

    @Test
    public void positiveArgumentPasses() {
        assertEquals(3, ExactMath.requirePositive("count", 3));
    }

    @Test(expected = IllegalArgumentException.class)
    public void zeroIsRejected() {
        ExactMath.requirePositive("count", 0);
    }

    @Test
    public void overflowNamesTheExpression() {
        try {
            ExactMath.requireNoOverflow(false, "checkedAdd", Long.MAX_VALUE, 1);
        } catch (ArithmeticException e) {
            assertEquals("overflow: checkedAdd(9223372036854775807, 1)", e.getMessage());
            return;
        }
        throw new AssertionError("not thrown");
    }
}
