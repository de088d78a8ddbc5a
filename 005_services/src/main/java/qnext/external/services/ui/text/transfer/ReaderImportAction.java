/*
 * Lets a subclass receive dropped or pasted text as a stream. canImport accepts only editable text
 * components with some text flavour. importData picks a flavour, opens a Reader for it and passes
 * the Reader to importText.
 */
package qnext.external.services.ui.text.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Reader;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Transfer handler that imports pasted or dropped text into a text component as a Reader, which
 * the subclass reads in importText.
 */
public abstract class ReaderImportAction extends TransferHandler {

	private final int sourceActions;

	/**
	 * @param sourceActions the actions offered when text is taken from the component
	 *            (TransferHandler.NONE, COPY, MOVE or COPY_OR_MOVE)
	 */
	protected ReaderImportAction(int sourceActions) {
		this.sourceActions = sourceActions;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Gives the same actions for every component, fixed at construction.
		return sourceActions;
	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] flavors) {
		return (comp instanceof JTextComponent) && ((JTextComponent) comp).isEditable()
				&& null != DataFlavor.selectBestTextFlavor(flavors);
	}

	/**
	 * The plain text of the data (else its best text flavour, such as copied HTML's markup) is
	 * handed to importText; false when the component or the data is not text.
	 */
	@Override
	public boolean importData(JComponent comp, Transferable t) {
		// Checked again here, so a direct call with a read-only or non-text target imports
		// nothing.
		if (false == canImport(comp, t.getTransferDataFlavors())) {
			return false;
		}
		// Plain string data comes first; otherwise DataFlavor.selectBestTextFlavor chooses among
		// the offered text types.
		final DataFlavor flavor = t.isDataFlavorSupported(DataFlavor.stringFlavor) ? DataFlavor.stringFlavor
				: DataFlavor.selectBestTextFlavor(t.getTransferDataFlavors());
		// The reader is closed when importText returns or throws; an IOException from reading or
		// importing makes the import report false.
		try (Reader reader = flavor.getReaderForText(t)) {
			importText(reader, (JTextComponent) comp);
			return true;
		} catch (UnsupportedFlavorException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the transferred text and puts it into the component.
	 */
	protected abstract void importText(Reader reader, JTextComponent tc) throws IOException;
}
