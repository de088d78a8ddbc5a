/*
 * Runs one full spelling pass over a range on a daemon thread, then clears the checker's checking
 * flag so that SpellChecker can start its next pass.
 */
package qnext.peernode.message;

public class SpellCheckRunner extends Thread {
	private SpellCheckDocument document;
	private SpellChecker spellChecker;
	private int startOffset = 0;
	private int endOffset = 0;
	
	public SpellCheckRunner(SpellCheckDocument document, SpellChecker spellChecker, int startOffset, int endOffset) {
		setDaemon(true);
		this.document = document;
		this.spellChecker = spellChecker;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}
	
	public void run() {
		document.updateSpelling(true, false, startOffset, endOffset);
		spellChecker.checking = false;
	}	
}
