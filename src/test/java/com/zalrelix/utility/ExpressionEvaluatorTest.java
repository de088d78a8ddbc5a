/*
 * Checks the expression evaluator with a token callback that turns "width" into 200 and parses any
 * other token as a number. Precedence, parentheses and named values must give the expected
 * results, and division by zero or an unmatched closing parenthesis must throw EvaluateException.
 */
package com.zalrelix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The skin engine sizes components with these expressions (ComponentBoundsValue). */
public class ExpressionEvaluatorTest {

	private static final ExpressionEvaluator.EvaluateToken NAMES = token -> {
		if (token.equals("width"))
			return 200;
		return Double.parseDouble(token);
	};

	@Test
	public void evaluatesWithPrecedenceParenthesesAndNames() throws Exception {
		assertEquals(14.0, ExpressionEvaluator.evaluate("2+3*4", NAMES), 0);
		assertEquals(9.0, ExpressionEvaluator.evaluate("(1+2)*3", NAMES), 0);
		// Subtraction must group left to right: (8-3)-2 is 3, whereas 8-(3-2) would be 7.
		assertEquals(3.0, ExpressionEvaluator.evaluate("8-3-2", NAMES), 0);
		// The callback matches "width" exactly, so the evaluator must hand it tokens without their
		// spaces: 200/2-10 gives 90.
		assertEquals(90.0, ExpressionEvaluator.evaluate("width / 2 - 10", NAMES), 0);
	}

	@Test
	public void evaluatesTwoParenthesisedGroups() throws Exception {
		assertEquals(21.0, ExpressionEvaluator.evaluate("(1+2)*(3+4)", NAMES), 0);
	}

	@Test
	public void rejectsDivisionByZeroAndStrayParenthesis() {
		for (String bad : new String[] { "4/0", "1+2)" }) {
			try {
				ExpressionEvaluator.evaluate(bad, NAMES);
				fail(bad);
			} catch (ExpressionEvaluator.EvaluateException expected) {
			}
		}
	}
}
