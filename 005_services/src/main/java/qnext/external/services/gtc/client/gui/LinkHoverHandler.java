/*
 * Shows a tooltip naming the link under the mouse, and lets links be activated in an editable
 * editor by making it non-editable while Ctrl is held over a link. The editable state seen at
 * construction is put back when the mouse leaves the editor, moves off a link, or Ctrl is
 * released. An activated link is passed to the controller as a URL.
 */
package qnext.external.services.gtc.client.gui;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.accessibility.AccessibleHyperlink;
import javax.accessibility.AccessibleHypertext;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

/**
 * Shows a tooltip for the link at the mouse position. While the ctrl key is
 * down, an editable editor is made non-editable so that links can be
 * activated.
 */
public class LinkHoverHandler extends MouseAdapter implements KeyListener, HyperlinkListener, MouseMotionListener
{
	/** A link to the editor */
	private final JEditorPane editor;

	/** Editable or not */
	private final boolean wasEditable;

	private final ChatUi controller;

	public LinkHoverHandler(JEditorPane resources, ChatUi controller)
	{
		this.editor = resources;
		// Captured once here; resetTooltip always restores this value, so an editable flag changed
		// elsewhere afterwards is overwritten on the next reset.
		this.wasEditable = resources.isEditable();
		this.controller = controller;
	}

	/** Install as a listener for all required events */
	public void install()
	{
		editor.addMouseListener(this);
		editor.addMouseMotionListener(this);
		editor.addKeyListener(this);
		editor.addHyperlinkListener(this);
	}

	/** Remove as a listener for all required events */
	public void uninstall()
	{
		editor.removeMouseListener(this);
		editor.removeMouseMotionListener(this);
		editor.removeKeyListener(this);
		editor.removeHyperlinkListener(this);
	}

	public void mouseExited(MouseEvent e)
	{
		resetTooltip();
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
		String text = linkAt(e.getPoint());
		if (null == text)
			resetTooltip();
		else
		{
			// Only an editor that started editable is switched, and only while Ctrl is held over a
			// link.
			if (true == wasEditable && e.isControlDown())
				editor.setEditable(false);

			// Read after the possible switch above, so a Ctrl-hover on an editable editor picks
			// the non-editable text.
			String msg = editor.isEditable() ? "IDS_GTC_CLNT_TOT_LINK_EDITABLE"
					: "IDS_GTC_CLNT_TOT_LINK_NOEDITABLE";
			String message = controller.getString(msg, new Object[] { text });
			editor.setToolTipText(message);
		}
	}

	private void resetTooltip()
	{
		editor.setToolTipText(null);
		editor.setEditable(wasEditable);
	}

	private final String linkAt(Point p)
	{
		// The casts expect the editor's accessible text to be hypertext; getLinkIndex gives -1
		// when the character under the point is not part of a link.
		JTextComponent.AccessibleJTextComponent editable = (JTextComponent.AccessibleJTextComponent) editor
				.getAccessibleContext().getAccessibleEditableText();

		AccessibleHypertext ht = (AccessibleHypertext) editable.getAccessibleText();
		int mdl = ht.getIndexAtPoint(p);
		int link = ht.getLinkIndex(mdl);
		if (link == -1)
			return null;
		AccessibleHyperlink lnk = ht.getLink(link);
		return lnk.getAccessibleActionDescription(0);
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
		// Only the Ctrl release resets; other keys leave the non-editable state in place until the
		// mouse moves off the link or leaves.
		if (e.getKeyCode() == KeyEvent.VK_CONTROL)
			resetTooltip();
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Entered and exited events are ignored here, since the tooltip is driven by mouseMoved.
		if (e.getEventType() == (HyperlinkEvent.EventType.ACTIVATED))
		{
			URL url = e.getURL();
			controller.setLogoUrl(url);
		}
	}
}
