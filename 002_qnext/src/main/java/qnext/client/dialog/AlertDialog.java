/*
 * Builds a skinned alert box with an optional icon, a text body and up to five buttons, lays it
 * out near a 2:1 width-to-height shape, and reports which button was pressed. configure finds the
 * skin's named parts and fills them in. It right-aligns the buttons in the last slots, then
 * bisects the body width, with computeAspectRatio resizing the real dialog at each step. It then
 * centres the window and plays the sound. The static doAlert methods show a modal box on the Swing
 * thread and return the pressed label's index, while createAlert returns the object for the caller
 * to show, poll with getStatus and dispose.
 */
package qnext.client.dialog;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameListener;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.client.server.QNextServer;

public final class AlertDialog
{

	// helper class for handling focus traversal
	private class FocusPolicy extends DefaultFocusTraversalPolicy
	{
		InstanceQuery query = null;
		public FocusPolicy( InstanceQuery query )
			{ this.query = query; }
		/**
		 * Makes the button chosen by buttonFocus the first to receive keyboard focus when the
		 * dialog opens.
		 */
		public Component getDefaultComponent( Container c )
			{ return query.getBaseComponent(); }
	}
	
	// CONSTANTS

	private static final int buttonCount = 5;

	// dialog width limits and the targeted width:height ratio
	private static final int minWidth = 160;
	private static final int maxWidth = 500;
	/**
	 * configure stops searching once width divided by height is within 0.05 of this value.
	 */
	private static final double targetAspectRatio = 2.0;
	
	// properties
	
	private SkinDialog dialog = null;
	private InstanceQuery query = null;
	/**
	 * Stays -1 until a button is pressed, then holds the index of that button's label in
	 * buttonLabels, not the index of its slot.
	 */
	private int result = -1;
	private InstanceImage iconImage = null;
	private InstanceLabel bodyLabel = null;
	private InstancePanel container = null;
	/**
	 * Slots are looked up in the skin as alert.b1 to alert.b5; configure fills the last ones
	 * first.
	 */
	private InstanceButton[] buttons = new InstanceButton[buttonCount];
	
	private List items = Collections.synchronizedList( new ArrayList() );
	
	private AlertDialog(QNextServer server, ImageIcon scaledIcon, String sound, JFrame parentFrame, JDialog parentDialog, String body, String title, String[] buttonLabels, int buttonFocus, boolean modal)
	{
		
		// Any exception from configure, such as a NumberFormatException from a non-numeric skin
		// constant, is only printed, so the public methods check dialog for null before using it.
		try
		{
			// configure dialog
			
			configure( server, scaledIcon, sound, parentFrame, parentDialog, body, title, buttonLabels, buttonFocus, modal );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	// METHODS
	
	public void show()
	{
		if( dialog != null )
		{
			// If buttonFocus matched no label, query stays null and the dialog keeps its existing
			// focus policy.
			if( query != null )
			{
				dialog.setFocusTraversalPolicy( new FocusPolicy(query) );
			}

			// For a modal dialog this call blocks until the dialog is hidden, which showAlert
			// depends on before it reads result.
			dialog.setVisible( true );
		}
	}
	public void hide()
	{
		if( dialog != null )
		{
			dialog.setVisible( false );
		}
	}
	public void dispose()
	{
		if( dialog != null )
		{
			dialog.dispose();
		}
	}
	
	public void addSkinFrameListener(
		SkinFrameListener l
		)
	{
		if( dialog != null )
		{
			dialog.addSkinFrameListener( l );
		}
	}
	public void removeSkinFrameListener(
		SkinFrameListener l
		)
	{
		if( dialog != null )
		{
			dialog.removeSkinFrameListener( l );
		}
	}
	
	public int getStatus()
		{ return result; }
	
	// HELPERS
	
	private void addButtonListener( int button, final int index )
	{
		buttons[ button ].addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent evt )
				{
					// Records the label index before hiding, because hiding is what releases a
					// modal show() and lets the caller read the result.
					result = index;
					hide();
				}
			}
		);
	}
	
	/**
	 * Example: two visible buttons 80 px wide, left margin 10, right button margin 10 and gap 5
	 * give 160 + 10 + 10 + 1 × 5 = 185.
	 */
	private int calculateButtonsWidth(QNextServer server)
	{
		// sum button widths
		int buttonsWidth = 0;
		int visibleButtons = 0;
		for( int i = 0; i < buttons.length; i++ )
		{
			// Slots hidden by configure are skipped, so this must run after the unused buttons are
			// made invisible.
			if( buttons[i].isVisible() )
			{
				buttonsWidth += buttons[i].getPreferredSize().width;
				++visibleButtons;
			}
		}

		// calculate button width plus margins

		String leftMargin = server.skin.findConstant("Style.Left.Margin");
		String rightButtonMargin = server.skin.findConstant("Style.Right.Button.Margin");
		String buttonGap = server.skin.findConstant("Style.Button.Horizontal.Gap");

		return buttonsWidth + Integer.parseInt(leftMargin) +
			Integer.parseInt(rightButtonMargin) + (( visibleButtons - 1 ) * Integer.parseInt(buttonGap));
	}
	
	private int getBodyMinWidth()
	{
		// calculate minimum text width
		
		Dimension minBodyDim = bodyLabel.calculateMinimumWidth(1);

		return minBodyDim.width;
	}

	/**
	 * Sums the outer margins, the container margins, the body width and the icon width (0 when
	 * there is no icon) into a whole dialog width.
	 */
	private int calculateTotalWidth(QNextServer server, int width, int iconWidth)
	{
		String leftMargin = server.skin.findConstant("Style.Left.Margin");
		String rightMargin = server.skin.findConstant("Style.Right.Margin");
		String containerLeftMargin = server.skin.findConstant("Style.Container.Left.Margin");
		String containerRightMargin = server.skin.findConstant("Style.Container.Right.Margin");

		return( Integer.parseInt(leftMargin) +
				Integer.parseInt(containerLeftMargin) + width +
				Integer.parseInt(containerLeftMargin) + iconWidth + Integer.parseInt(containerRightMargin) +
				Integer.parseInt(rightMargin) );
	}

	/**
	 * Widens or narrows the dialog by the gap between the candidate and the label's current width,
	 * lays it out again, then sets the height so the container fits its tallest content. It
	 * returns the new width divided by height; the dialog keeps this size after the call.
	 */
	private double computeAspectRatio( QNextServer server, ImageIcon scaledIcon, int candidateBodyWidth )
	{
		int widthDiff = candidateBodyWidth - bodyLabel.getWidth();

		// increase width
		Dimension dialogDim = dialog.getSize();
		dialogDim.width += widthDiff;
		dialog.setSize( dialogDim );

		// propagate changes

		dialog.getSkinContentPane();
		// Re-lays out the window so the container and the label report their heights for the new
		// width before they are read below.
		SkinWindow.updateSizedWindow( dialog, true, false );	

		int containerHeight = container.getHeight();

		String containerTopMargin = server.skin.findConstant("Style.Container.Top.Margin");
		String containerBottomMargin = server.skin.findConstant("Style.Container.Bottom.Margin");

		int verticalMargins = Integer.parseInt(containerTopMargin) +
				Integer.parseInt(containerBottomMargin);

		int minContainerHeight = bodyLabel.getHeight();

		if( scaledIcon != null && scaledIcon.getIconHeight() > bodyLabel.getHeight() )
		{
			minContainerHeight = scaledIcon.getIconHeight();
		}

		// Content height has a floor of 50 px; for example a 30 px body with a 32 px icon gives 50
		// plus the top and bottom container margins.
		minContainerHeight = Math.max( minContainerHeight, 50 ) + verticalMargins;

		int heightDiff = minContainerHeight - containerHeight;

		// increase height
		dialogDim.height += heightDiff;
		dialog.setSize( dialogDim );

		// calculate aspect ratio
		return dialogDim.getWidth() / dialogDim.getHeight();
	}
	
	/**
	 * The order matters: the parts are looked up first, then text and buttons are set, unused
	 * slots hidden, widths measured, and the size searched. Centring uses the final size, so it
	 * comes after the search.
	 */
	private void configure( QNextServer server, ImageIcon scaledIcon, String sound, JFrame parentFrame, JDialog parentDialog, String body, String title, String[] buttonLabels, int buttonFocus, boolean modal )
		throws Exception
	{
		// create appropriate type of dialog based on the parent type
		if( parentFrame != null )
		{
			this.dialog = new SkinDialog( server.skin, null, parentFrame, "ALERT", modal, null );
		}
		else if( parentDialog != null )
		{
			this.dialog = new SkinDialog( server.skin, null, parentDialog, "ALERT", null, modal, null );
		}
		else
		{
			this.dialog = new SkinDialog( server.skin, null, "ALERT", modal, null );			
		}
		this.iconImage = (InstanceImage) dialog.getSkinContentPane().findComponent( "alert.icon", InstanceImage.class );
		this.bodyLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent( "alert.body", InstanceLabel.class );
		this.container = (InstancePanel) dialog.getSkinContentPane().findComponent( "alert.container", InstancePanel.class );

		// cache button references

		for( int i = 0; i < buttons.length; i++ )
		{
			this.buttons[ i ] = (InstanceButton) dialog.getSkinContentPane().findComponent(
				"alert.b" + (i + 1),
				InstanceButton.class
			);
		}

		// set up dialog
			
		dialog.getSkinContentPane().setTitle( title );
		iconImage.setIcon( scaledIcon );
		bodyLabel.setText( body );

		// compress button entries to have the first one start with the last button

		for( int i = 0; i < buttonLabels.length; i++ )
		{
			// Labels fill the last slots; with two labels, label 0 goes to slot 3 and label 1 to
			// slot 4, and their listeners report 0 and 1.
			int index = buttonCount - buttonLabels.length + i;

			buttons[ index ].setText( buttonLabels[ i ] );

			if( buttonFocus == i )
			{
				this.query = buttons[ index ];
			}

			// add button handler
			addButtonListener( index, i );
		}

		// hide unused buttons

		for( int i = 0; i < (buttonCount - buttonLabels.length); i++ )
		{
			// Leading slots with no label are hidden, which right-aligns the used buttons and
			// keeps them out of the width sum.
			this.buttons[ i ].setVisible( false );
		}

		// extend window width if necessary

		int buttonsWidth = calculateButtonsWidth(server);

		int bodyMinWidth = getBodyMinWidth();

		int totalMinWidth = calculateTotalWidth(server, bodyMinWidth, scaledIcon == null ? 0 : scaledIcon.getIconWidth());

		// calculate temp min width

		int tempWidth = totalMinWidth;
		int tempBodyMinWidth = bodyMinWidth;

		// holy crap! we need to have more space
		if( buttonsWidth > totalMinWidth )
		{
			// simply extend window and recalculate

			int widthDiff = buttonsWidth - totalMinWidth;

			// Example: buttons need 260 while the body needs 200, so the dialog grows to 260 and
			// the extra 60 goes to the body width.
			tempWidth = buttonsWidth;
			tempBodyMinWidth = bodyMinWidth + widthDiff;
		}

		// calculate extra width of window components

		int extraWidth = tempWidth - tempBodyMinWidth;

		int tempMinWidth = minWidth;
		int tempMaxWidth = maxWidth;

		// calculate min width

		if( tempWidth > tempMinWidth )
		{
			// The smallest allowed width rises to fit the content, and the largest rises with it
			// so the range never inverts.
			tempMinWidth = tempWidth;

			if( tempMinWidth > tempMaxWidth )
			{
				tempMaxWidth = tempMinWidth;
			}
		}

		// initialize variables

		int startMinWidth = tempMinWidth - extraWidth;
		// The limits are turned into body widths by removing the fixed margin and icon width, so
		// the search runs on the body alone.
		int startMaxWidth = tempMaxWidth - extraWidth;

		tempMinWidth = startMinWidth;
		tempMaxWidth = startMaxWidth;

		// Example: a minimum of 260 and a maximum of 500 with 80 px of extras give body widths 180
		// to 420, so the search starts at 300.
		int candidateBodyWidth = (tempMaxWidth + tempMinWidth) / 2;

		double lastRatio;

		// search for first result (step points are non-linear when text is involved)

		lastRatio = computeAspectRatio(
			server,
			scaledIcon,
			candidateBodyWidth
		);

		// Bisection ends when the range is under 6 px or the ratio is close enough; each step
		// resizes the real dialog, so the last candidate tried sets the final size.
		while( (tempMaxWidth - tempMinWidth) >= 6 )
		{
			double percentDistance = targetAspectRatio - lastRatio;

			if( Math.abs(percentDistance) < 0.05 )
			{
				break;
			}

			// A ratio above the target means the dialog is too wide for its height, so the upper
			// bound moves down; otherwise the lower bound moves up.
			if( percentDistance < 0 )
			{
				tempMaxWidth = candidateBodyWidth;
			}
			else
			{
				tempMinWidth = candidateBodyWidth;
			}

			candidateBodyWidth = (tempMaxWidth + tempMinWidth) / 2;

			lastRatio = computeAspectRatio(
				server,
				scaledIcon,
				candidateBodyWidth
			);
		}
			
		// center dialog
			
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

		// Centres the dialog horizontally and puts it at one third of the screen height plus 20; a
		// 300×150 dialog on a 1024×768 screen lands at (362, 226).
		dialog.setLocation( ((screenDim.width - dialog.getSize().width) / 2), ((screenDim.height - dialog.getSize().height) / 3) + 20 );

		// play sound if specified
		if( sound != null )
		{
			SoundEffects.play( sound );
		}
	}
	
	/**
	 * Always builds a modal dialog, so show() blocks inside invokeAndWait until a button hides the
	 * dialog.
	 */
	private static int showAlert( QNextServer server, ImageIcon scaledIcon, String sound, JFrame parentFrame, JDialog parentDialog, String body, String title, String[] buttonLabels, int buttonFocus
		)
	{
		final AlertDialog request = new AlertDialog( server, scaledIcon, sound, parentFrame, parentDialog, body, title, buttonLabels, buttonFocus, true );

		Toolbox.invokeAndWait(
			new Runnable()
			{
				public void run()
				{
					request.show();
					// Runs only after the modal show() returns, so the window is released once it
					// has been used.
					request.dispose();
				}
			}			
		);

		// Read after invokeAndWait returns; it is -1 if the dialog closed without any button being
		// pressed.
		return request.result;
	}

	// PUBLIC STATIC METHODS
	
	public static int doAlert( QNextServer server, ImageIcon scaledIcon, String sound, JFrame parentFrame, String body, String title, String[] buttonLabels, int buttonFocus )
	{
		return( AlertDialog.showAlert( server, scaledIcon, sound, parentFrame, null, body, title, buttonLabels, buttonFocus ) );
	}
	
	public static int doAlert( QNextServer server, ImageIcon scaledIcon, String sound, JDialog parentDialog, String body, String title, String[] buttonLabels, int buttonFocus )
	{
		return( AlertDialog.showAlert( server, scaledIcon, sound, null, parentDialog, body, title, buttonLabels, buttonFocus ) );
	}

	public static AlertDialog createAlert( QNextServer server, ImageIcon scaledIcon, String sound, JDialog parentDialog, String body, String title, String[] buttonLabels, int buttonFocus, boolean modal
		)
	{
		// The caller owns this dialog and must call show, read getStatus, and call dispose.
		return( new AlertDialog(server, scaledIcon, sound, null, parentDialog, body, title, buttonLabels, buttonFocus, modal) );
	}
	
	public static AlertDialog createAlert( QNextServer server, ImageIcon scaledIcon, String sound, JFrame parentFrame, String body, String title, String[] buttonLabels, int buttonFocus, boolean modal
		)
	{
		return( new AlertDialog(server, scaledIcon, sound, parentFrame, null, body, title, buttonLabels, buttonFocus, modal) );
	}
}
