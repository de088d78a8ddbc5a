/*
 * Checks two rules of AliasTable. A $-word that is not a parameter passes through expand()
 * unchanged, and putting a name that differs only in case replaces the stored alias instead of
 * adding a second one.
 */
package qnext.external.services.irc.qnext.alias;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Iterator;

import org.junit.Test;

/**
 * Aliases as "/alias /name text" stores them and expands them.
 */
public class AliasTableTest {

	@Test
	public void aDollarWordThatIsNoParameterIsSentAsItIs() throws Exception {
		AliasTable aliases = new AliasTable();
		aliases.put("/price", "/say costs $ 5 $each");
		// Neither "$" nor "$each" is a parameter, so expanding with empty arguments must return
		// the text character for character.
		assertArrayEquals(new String[] { "/say costs $ 5 $each" }, aliases.expand(null, aliases.find("/price"), ""));
	}

	@Test
	public void anAliasSetAgainInOtherCaseReplacesTheOldOne() {
		AliasTable aliases = new AliasTable();
		aliases.put("/hi", "/say hello");
		aliases.put("/Hi", "/say hey");
		int count = 0;
		// The entries are counted by walking the iterator; one entry means the two names were
		// treated as the same alias.
		for (Iterator i = aliases.iterator(); i.hasNext(); i.next())
			count++;
		assertEquals(1, count);
		assertEquals("/say hey", aliases.find("/hi").getText());
	}
}
