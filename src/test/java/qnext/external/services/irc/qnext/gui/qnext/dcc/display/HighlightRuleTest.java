/*
 * Builds a rule from ":(", which as a regular expression has an unbalanced group, and asserts that
 * matches() still finds the text in a message. The other flags are false, with the default colour
 * and sound.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A highlight rule whose words are not a valid regular expression, such as an emoticon with an
 * unbalanced parenthesis, still matches a message holding them (AbstractSourcePanel asks each
 * rule of a received message).
 */
public class HighlightRuleTest {

	@Test
	public void wordsWithAnUnbalancedParenthesisMatchLiterally() {
		HighlightRule rule = new HighlightRule(":(", false, HighlightRule.DEFAULT_COLOR, false, HighlightRule.DEFAULT_SOUND);

		assertTrue(rule.matches("so sad :( today"));
	}
}
