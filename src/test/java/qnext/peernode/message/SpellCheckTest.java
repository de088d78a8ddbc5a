package qnext.peernode.message;

import static qnext.client.StartTest.Driver.await;
import static qnext.client.StartTest.Driver.find;
import static qnext.client.StartTest.Driver.onEventThread;
import static qnext.client.StartTest.Driver.signIn;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyleConstants;

import org.junit.Assert;
import org.junit.Test;

import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.spellchecker.WordDictionary;
import com.zalrelix.spellchecker.WordMatchData;

import qnext.client.StartTest;
import qnext.client.server.QNextServer;

/**
 * The chat window's spelling check, in the program as its users run it (Qnext.main in a base
 * folder laid out by build/layout.sh, with the dictionary it lays out in dictionaries/): a line
 * typed in the window keeps a known word in the plain colour and marks a misspelt one in the
 * skin's error colour.
 */
public class SpellCheckTest {

	@Test
	public void theCheckMarksAMisspeltWordAndLeavesAKnownOne() throws Exception {
		StartTest.passes(Driver.class);
	}

	/**
	 * Words that rank alike are all offered, up to the ten the checker keeps: "teh" is one letter
	 * off "tea", "ten" and "tee" alike.
	 */
	@Test
	public void equallyRankedSuggestionsAreAllKept() throws Exception {
		WordDictionary dictionary = new WordDictionary("002_qnext/src/main/app/dictionaries/default.dic", null);
		List<String> words = new ArrayList<>();
		for (Object match : new SpellChecker(dictionary).getSpellingSuggestions("teh"))
			words.add(((WordMatchData) match).word);
		Assert.assertTrue(words.toString(), words.contains("tea") && words.contains("ten") && words.contains("tee"));
		Assert.assertTrue(words.toString(), words.size() <= 10);
	}

	/** A capitalized word, as one that starts a sentence, is known to a dictionary kept in lower case. */
	@Test
	public void aCapitalizedWordIsFoundInALowerCaseDictionary() throws Exception {
		File file = File.createTempFile("lower", ".dic");
		try {
			Files.write(file.toPath(), "Word-Count: 1\nContent-Length: 4\n\nthe\n".getBytes("UTF-8"));
			WordDictionary dictionary = new WordDictionary(file.getPath(), null);
			Assert.assertEquals("The", dictionary.contains("The", false, false, false, false, false, false));
		} finally {
			file.delete();
		}
	}

	/**
	 * Runs in the program's process: signs in as a new user, opens the chat window with a contact,
	 * types a line and writes OK, or what failed, to the result file in the base folder.
	 */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			StartTest.Driver.report(Driver::drive);
		}

		private static void drive() throws Exception {
			signIn();
			QNextServer server = StartTest.Driver.console();
			int bob = server.getUserAccounts().getSelectedSession().getUid() + 1;
			JTextPane text = (JTextPane) ChatWindowTest.Driver.openChat(server, bob).getBaseComponent();
			Color error = StyleConstants.getForeground(((JTextPane) find("PN_INSTANT_MESSAGING.history").getBaseComponent()).getStyle("error"));
			StyledDocument line = text.getStyledDocument();
			// typed as a user types: the words, then a space; "students'" is looked up as "students"
			onEventThread(() -> {
				line.insertString(0, "hello students' tomorow", null);
				line.insertString(line.getLength(), " ", null);
				return null;
			});

			await("tomorow marked", () -> onEventThread(() -> error.equals(StyleConstants.getForeground(line.getCharacterElement(16).getAttributes())) ? line : null));
			if (onEventThread(() -> error.equals(StyleConstants.getForeground(line.getCharacterElement(0).getAttributes())))) {
				throw new IllegalStateException("hello marked as misspelt");
			}
			if (onEventThread(() -> error.equals(StyleConstants.getForeground(line.getCharacterElement(6).getAttributes())))) {
				throw new IllegalStateException("students' marked as misspelt");
			}
		}
	}
}
