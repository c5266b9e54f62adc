/*
 * Static checks that throw when a caller-supplied condition fails or an int is not positive.
 */
package app.math;

public final class ExactMath{
	/**
	 * Throws when the flag is false; the message names the expression and both operands.
	 */
	public static void requireNoOverflow(boolean isOverflow, String overflowExpression, long a, long b){
		if(!isOverflow)
			throw new ArithmeticException("overflow: " + overflowExpression + "(" + a + ", " + b + ")");
	}
	
	public static int requirePositive(String argName, int arg){
		if(arg > 0)
			return arg;
		throw new IllegalArgumentException(argName + " (" + arg + ") must be > 0");
	}
	
	public static void requireNoRounding(boolean isNecessary){
		if(!isNecessary)
			throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
	}
}
