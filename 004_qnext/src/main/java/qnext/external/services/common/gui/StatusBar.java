/*
 * Shows text and icons in named skinned components of a status bar, either at once or through a
 * per-component blink queue. Every public show call goes through showLater to the event dispatch
 * thread. There showValue decodes the flags and either sets the value directly or hands a Message
 * to the component's BlinkListener and starts its Swing timer. Each listener's queue holds shown
 * history in front and waiting messages behind. Timer callbacks flash the component, hold it for
 * blinkDelay, then take the next message. One lock guards this state; stopBlinking tears down all
 * timers and makes later updates be ignored. Subclasses supply formatNumber.
 */
package qnext.external.services.common.gui;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.layout.DefaultView;
import qnext.external.services.common.gui.layout.SkinnedView;
import qnext.external.services.text.util.StringUtils;

public abstract class StatusBar extends DefaultView
{
	/**
	 * Bit flags ORed together in the flags argument of the show methods; showValue decides what
	 * each bit does.
	 */
	public static final int NONE =          0x0000 ;
	public static final int PLAIN =         0x0001 ;
	public static final int BLINK =         0x0002 ;
	public static final int BOLD =          0x0004 ;
	public static final int ITALIC =        0x0008 ;
	public static final int UNDERLINE =     0x0010 ;
	public static final int NO_WAIT =       0x0020 ;
	public static final int KEEP_HISTORY =  0x0040 ;
	public static final int REPLACE =       0x0080 ;

	private static final String SOUND_ERROR = "error" ;

	/**
	 * Number of hide/show cycles per blinking message; 0 shows each message steadily for
	 * blinkDelay ms with no flashing.
	 */
	private int blinkCount = 2;
	/**
	 * Milliseconds a blinking message stays visible after its flashes before the next queued one
	 * is taken.
	 */
	private int blinkDelay = 5000 ;
	/**
	 * Cap on the shown-message history kept in each blink queue, and on the waiting messages
	 * listed in the tooltip.
	 */
	private int maxMessages = 5 ;
	private boolean tooltipEnabled = true ;

	/**
	 * Client-property keys for per-component state: the blink Timer, and the foreground the
	 * component had before its first text was set.
	 */
	private static final String BLINK_TIMER_KEY = "TextBlinkTimer";
	private static final String DEFAULT_COLOR_KEY = "TextDefaultColor";

	/**
	 * Guards every blink queue, every timer and the disposed flag; taken by showValue,
	 * stopBlinking and each timer callback.
	 */
	private final Object lock = new Object() ;

	private Color errorColor ;
	private Color defaultColor ;
	private boolean disposed = false ;


	public StatusBar(SkinnedView parentView, String[] names)
	{
		super(parentView, names) ;

    Skin skin = parentView.getSkinApi().getSkin() ;
    applySkin(skin) ;
	}

	public StatusBar(SkinFrame parentFrame, String[] names)
	{
		super(parentFrame, names) ;

    Skin skin = parentFrame.getSkin() ;
    applySkin(skin) ;
	}

  /**
   * A null defaultColor shows the text in the foreground the component had before its first text.
   */
  private void applySkin(Skin skin)
  {
    // Used as the foreground for messages sent with the PLAIN bit.
    errorColor = ComponentLayout.findColor(skin, "Status.Error.Color") ;
    defaultColor = null ;
  }

	public void setBlinkCount(int blinkCount)
	{
		this.blinkCount = blinkCount;
	}

  public void setMaxMessages(int max)
  {
    maxMessages = max ;
  }

	public void setBlinkDelay(int blinkDelay)
	{
		this.blinkDelay = blinkDelay;
	}

	public void setTooltipEnabled(boolean tooltipEnabled)
	{
		this.tooltipEnabled = tooltipEnabled;
	}

	protected final void relayout()
	{
		// Resizes directly when already on the event dispatch thread, otherwise posts the work
		// there, as Swing components are meant to be touched only from that thread.
		if (SwingUtilities.isEventDispatchThread())
		{
			frame.getSkinContentPane().resizeComponents() ;
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					frame.getSkinContentPane().resizeComponents();
				}
			});
		}
	}

	private static void setComponentText(JComponent component, String text, Color foregroundColor)
	{
		if (null != component)
		{
			// The first call records the component's own foreground, so a later null color
			// restores it instead of keeping the last error color.
			if (null == component.getClientProperty(DEFAULT_COLOR_KEY))
				component.putClientProperty(DEFAULT_COLOR_KEY, component.getForeground());
			if (null == foregroundColor)
				foregroundColor = (Color) component.getClientProperty(DEFAULT_COLOR_KEY);
		}

		// A null component fails both instanceof checks and only logs the warning.
		if (component instanceof InstanceLabel)
		{
			((InstanceLabel) component).setText(text);

			if (null != foregroundColor)
				component.setForeground(foregroundColor);
		}
		else if (component instanceof InstanceTextField)
		{
			((InstanceTextField) component).setText(text);

			if (null != foregroundColor)
				component.setForeground(foregroundColor);

			// TODO: necessary?
			((InstanceTextField) component).setCaretPosition(0);
		}
		else
		{
			DebugLog.logAt("KStatusBar allows only InstanceLabel and InstanceTextField", DebugLog.Level2.WARN, false);
		}
	}

	/**
	 * Unsupported types yield null, which callers treat as changed text.
	 */
	private static String getComponentText(JComponent component)
	{
		if (component instanceof InstanceLabel)
		{
			return ((InstanceLabel) component).getText() ;
		}
		else if (component instanceof InstanceTextField)
		{
			return ((InstanceTextField) component).getText() ;
		}
		else
		{
			DebugLog.logAt("KStatusBar allows only InstanceLabel and InstanceTextField", DebugLog.Level2.WARN, false);
			return null ;
		}
	}

	private static void setComponentIcon(JComponent component, ImageIcon icon)
	{
		if (null == component)
		{
			return;
		}

		// A null icon leaves the current image as it is.
		if (null != icon)
		{
			if (component instanceof InstanceImage)
			{
				((InstanceImage) component).setIcon(icon);
			}
			else
			{
				DebugLog.logAt("KStatusBar allows only InstanceImage for images", DebugLog.Level2.WARN, false);
			}
		}
	}

	private static ImageIcon getComponentIcon(JComponent component)
	{
		if (null == component)
		{
			return null ;
		}

		if (component instanceof InstanceImage)
		{
			return ((InstanceImage) component).getIcon() ;
		}
		else
		{
			DebugLog.logAt("KStatusBar allows only InstanceImage for images", DebugLog.Level2.WARN, false);
			return null ;
		}
	}


	private void showValue(JComponent component, Object value, int flags)
	{
		// PLAIN picks the error color and sound, BLINK queues the value, UNDERLINE drops all
		// waiting messages first, BOLD puts it ahead of them, ITALIC keeps its text after the
		// queue empties, NO_WAIT lets it queue even if already waiting, KEEP_HISTORY leaves it out
		// of the tooltip, and REPLACE allows a relayout.
		boolean playSound = (flags & PLAIN) != 0 ;
		boolean blink = (flags & BLINK) != 0 ;
		boolean replace = (flags & UNDERLINE) != 0 ;
		boolean italic = (flags & BOLD) != 0 ;
		boolean blinking = (flags & ITALIC) != 0 ;
		boolean noWait = (flags & NO_WAIT) != 0 ;
		boolean tooltip = (flags & KEEP_HISTORY) == 0 ;
		boolean forceRecalc = (flags & REPLACE) != 0 ;

		synchronized (lock)
		{
			// TODO: if the 'forceRecalc' update comes in while 'blinking', then what?
			if (blink)
			{
				// One timer and listener per component, created on first use and kept in a client
				// property until stopBlinking removes them.
				Timer timer = (Timer) component.getClientProperty(BLINK_TIMER_KEY) ;
				if (null == timer)
				{
					BlinkListener listener = new BlinkListener();
					// This period does not decide timing: startBlinking fires at once and every
					// callback sets its own delay.
					timer = new Timer((blinkCount == 0) ? blinkDelay : 500, listener);
					// TODO: determine what setCoalesce really does
					timer.setCoalesce(false);
					component.putClientProperty(BLINK_TIMER_KEY, timer);

					listener.setComponent(component);
				}

				// The listener added when the timer was created is its only one.
				BlinkListener listener = (BlinkListener) (timer.getActionListeners()[0]);
				listener.enqueue(new Message(value, playSound, blinking, tooltip, forceRecalc), replace, italic, noWait);

				// A stopped timer means the queue had gone idle, so this message must restart the
				// cycle; a running timer picks it up once the current message finishes.
				if (false == timer.isRunning())
				{
					listener.startBlinking();
				}
			}
			else // (false == blink)
			{
				if (value instanceof String)
				{
					String oldText = getComponentText(component) ;
					// Unchanged text is skipped, so neither color nor layout changes; a null old
					// text counts as changed.
					if ((null == oldText) || (false == oldText.equals(value)))
					{
						Color color = (playSound) ? errorColor : defaultColor ;
						setComponentText(component, (String) value, color);

						if (forceRecalc)
						{
							relayout() ;
						}
					}
				}
				else if (value instanceof ImageIcon)
				{
					ImageIcon oldIcon = getComponentIcon(component) ;
					ImageIcon newIcon = (ImageIcon) value ;
					if ((null == oldIcon) || (false == oldIcon.equals(newIcon)))
					{
						setComponentIcon(component, newIcon) ;
						if (forceRecalc)
						{
							// Layout is redone only when there was no icon or the size differs;
							// swapping one 16x16 icon for another only sets the icon.
							if ((null == oldIcon) || (oldIcon.getIconHeight() != newIcon.getIconHeight()) ||
							    (oldIcon.getIconWidth() != newIcon.getIconWidth()))
							{
								relayout() ;
							}
						}
					}
				}
			}
		}
	}

	private void showNamed(String name, Object value, int flags)
	{
		// After stopBlinking, updates still posted to the event thread are dropped here.
		if (false == disposed)
		{
			JComponent component = getComponent(name);
			showValue(component, value, flags);
		}
	}

	private void showLater(final String name, final Object value, final int flags)
	{
		// Runs inline when already on the event dispatch thread, so same-thread calls take effect
		// before returning.
		if (SwingUtilities.isEventDispatchThread())
		{
			showNamed(name, value, flags) ;
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					showNamed(name, value, flags);
				}
			});
		}
	}

	public void showIcon(String name, ImageIcon icon, int flags)
	{
		showLater(name, icon, flags) ;
	}

	public void showText(String name, String text, String prefix, String suffix, int flags)
	{
		// A null prefix or suffix becomes the text "null" through string concatenation.
		showLater(name, prefix + text + suffix, flags) ;
	}

	public void showNumber(String name, Integer number, int flags)
	{
		showNumberFormatted(name, number, "", "", flags) ;
	}

	// TODO: using ErrorColor and uppper CasedText dependend from error-flag?
	public void showNumberFormatted(String name, Integer number, String pre, String post, int flags)
	{
		showText(name, formatNumber(number), pre, post, flags) ;
	}

	// TODO: using ErrorColor and uppper CasedText dependend from error-flag?
	public final void showFormatted(String name, Integer number, String middle, String pre, String post, String sep, int flags)
	{
		showText(name, StringUtils.replaceAll(formatNumber(number), middle, pre), post, sep, flags) ;
	}

	public final void showFormattedPair(String name, Integer number, String middle, Integer number2, String pre, String post, int flags)
	{
		showText(name, StringUtils.replaceAll(formatNumber(number), middle, formatNumber(number2)), pre, post, flags) ;
	}

	public final void setTooltip(String name, String text)
	{
		JComponent component = getComponent(name) ;
		component.setToolTipText(text) ;
	}

	/**
	 * Subclasses turn a number into display text; the number-showing methods pass the result on to
	 * showText.
	 */
	public abstract String formatNumber(Integer number) ;


	public void stopBlinking()
	{
		synchronized (lock)
		{
			// Each component's timer is stopped, its listener detached and the property cleared,
			// discarding any queued messages.
			for (int item = 0; item < components.size(); ++item)
			{
				JComponent component = (JComponent) components.get(item);

				Timer timer = (Timer) component.getClientProperty(BLINK_TIMER_KEY);
				if (null != timer)
				{
					timer.stop();
					timer.removeActionListener(timer.getActionListeners()[0]);
					component.putClientProperty(BLINK_TIMER_KEY, null);
				}
			}

			// From now on showNamed ignores every update.
			disposed = true ;
		}
	}


	/**
	 * The blinking works like this: a timer adjusted several times for
	 * On-Off-On-..., with a final On-phase to wait for a selected on-phase
	 * duration before the idle phase starts.
	 * The queue is only read in the idle phase.
	 */
	private class BlinkListener implements ActionListener
	{
		/**
		 * The component this listener blinks; set right after construction, before the timer first
		 * fires.
		 */
		private JComponent component;
		/**
		 * Phase counter: odd steps below 2*blinkCount hide, even ones show, 2*blinkCount holds for
		 * blinkDelay, and anything larger reads the queue.
		 */
		private int step;
		// TODO: introduce timed event queue
		private LinkedList queue;
		/**
		 * Queue indices below visibleStart are already shown messages (history); from visibleStart
		 * on they still wait.
		 */
		private int visibleStart ;
		/**
		 * Taken from the ITALIC bit of the last shown message; when true its text stays after the
		 * queue runs dry.
		 */
		private boolean wasErrorShown ;


		public BlinkListener()
		{
			queue = new LinkedList() ;
			visibleStart = 0 ;
			wasErrorShown = false ;
		}

		public void actionPerformed(ActionEvent e)
		{
			synchronized (lock)
			{
				Timer timer = (Timer) component.getClientProperty(BLINK_TIMER_KEY);
				// The timer runs one shot at a time; each phase restarts it with its own delay.
				timer.setRepeats(false);

				// Trace with blinkCount 2: after 500 ms shown, step 1 hides for 250 ms, step 2
				// shows for 500, step 3 hides for 250, step 4 shows for blinkDelay, step 5 takes
				// the next message.
				if (step / 2 < blinkCount)
				{
					if (1 == step % 2)
					{
						component.setVisible(false);
						timer.setDelay(250);
						timer.setInitialDelay(250);
					}
					else
					{
						component.setVisible(true);
						timer.setDelay(500);
						timer.setInitialDelay(500);
					}

					timer.start();
				}
				else if (step == blinkCount * 2)
				{
					component.setVisible(true);
					timer.setDelay(blinkDelay);
					timer.setInitialDelay(blinkDelay);
					timer.start();
				}
				else
				{
					// Messages are waiting: take the oldest one, at visibleStart.
					if (visibleStart != queue.size())
					{
						Message message = (Message) queue.get(visibleStart) ;
						wasErrorShown = message.blinking ;

						// remove duplicated entries (shown messages of course still staying and shown)
						boolean wasInstantUpdate = false ;
						// If the same value is already in history, the older copy is removed; this
						// shifts the message into history without growing it.
						for (int nrPos = 0 ; nrPos < visibleStart ; ++nrPos)
						{
							Message nr = (Message) queue.get(nrPos) ;
							if (message.isDuplicateOf(nr))
							{
								queue.remove(nrPos) ;
								wasInstantUpdate = true ;
								break ;
							}
						}

						// check the queue size
						if (false == wasInstantUpdate)
						{
							// Otherwise history grows up to maxMessages and then drops its oldest
							// entry; e.g. maxMessages 5, visibleStart 5, size 7: index 0 goes and
							// the message moves to index 4.
							if (visibleStart < maxMessages)
							{
								++visibleStart ;
							}
							else
							{
								if (queue.size() > maxMessages)
								{
									queue.remove(0) ;
								}
							}
						}

						if (message.value instanceof String)
						{
							String oldText = getComponentText(component) ;
							if ((null == oldText) || (false == oldText.equals(message.value)))
							{
								Color color = (message.playSound) ? errorColor : defaultColor ;
								setComponentText(component, (String) message.value, color) ;

								if (message.forceRefresh)
								{
									relayout() ;
								}
							}

							// The tooltip is rebuilt only after text messages.
							if (tooltipEnabled)
							{
								updateTooltip() ;
							}
						}
						else if (message.value instanceof ImageIcon)
						{
							ImageIcon oldIcon = getComponentIcon(component) ;
							ImageIcon newIcon = (ImageIcon) message.value ;
							if ((null == oldIcon) || (false == oldIcon.equals(newIcon)))
							{
								setComponentIcon(component, newIcon) ;
								if (message.forceRefresh)
								{
									if ((null == oldIcon) || (oldIcon.getIconHeight() != newIcon.getIconHeight()) ||
									    (oldIcon.getIconWidth() != newIcon.getIconWidth()))
									{
										relayout() ;
									}
								}
							}
						}

						if (message.playSound)
						{
							SoundEffects.play(SOUND_ERROR);
						}

						// Restarts the cycle for the new message; returning skips ++step, so the
						// next callback sees step 1.
						step = 1;
						// With blinkCount 0 the message is held for blinkDelay straight away.
						int firstDelay = (blinkCount == 0) ? blinkDelay : 500 ;
						timer.setDelay(firstDelay);
						timer.setInitialDelay(firstDelay);
						timer.start();

						return ;
					}
					else // removes the final message
					{
						// The timer stays stopped until showValue calls startBlinking again.
						timer.stop();
						if (! wasErrorShown)
						{
							// Clears the text and, through the null color, restores the foreground
							// saved by setComponentText.
							setComponentText(component, "", null) ;
						}
					}
				}

				++step;
			}
		}

		public void setComponent(JComponent component)
		{
			this.component = component;
		}

		/**
		 * Called only from showValue while it holds lock.
		 */
		public void enqueue(Message message, boolean replace, boolean italic, boolean noWait)
		{
			// Drops every waiting message but keeps history.
			if (replace)
			{
				for (int nrPos = visibleStart ; nrPos < queue.size() ; )
				{
					queue.remove(nrPos) ;
				}

				queue.add(message) ;
			}
			else if (italic) // insert at the start of all new messages (after that comes those with 'wait'-flag)
			{
				// Waiting duplicates are removed so the message appears once, at the front of the
				// wait list.
				for (int nrPos = visibleStart ; nrPos < queue.size() ; )
				{
					Message nr = (Message) queue.get(nrPos) ;
					// remove duplicated entries (shown messages of course still staying and shown)
					if (message.isDuplicateOf(nr))
					{
						queue.remove(nrPos) ;
					}
					else
					{
						++nrPos ;
					}
				}

				queue.add(visibleStart, message) ;
			}
			else // wait-case
			{
				// when suppressing duplicates (with wait, not with instant)...
				if (! noWait)
				{
					// A value already waiting is not queued again; a copy in history does not
					// block it.
					boolean wasDuplicate = false ;

					// iterating through all still waiting messages
					for (int nrPos = visibleStart ; nrPos < queue.size() ; ++nrPos)
					{
						Message nr = (Message) queue.get(nrPos) ;

						if (message.isDuplicateOf(nr))
						{
							wasDuplicate = true ;
							break ;
						}
					}

					if (false == wasDuplicate)
					{
						queue.add(message) ;
					}
				}
				// with 'noWait' each message is added
				else
				{
					queue.add(message) ;
				}
			}
		}

		public void startBlinking()
		{
			// A step past 2*blinkCount makes the first callback read the queue instead of
			// flashing.
			step = blinkCount * 2 + 1;

			Timer timer = (Timer) component.getClientProperty(BLINK_TIMER_KEY);
			// Zero initial delay fires the first callback right away.
			timer.setInitialDelay(0);
			timer.start();
		}

		private void updateTooltip()
		{
			StringBuffer allMessages = new StringBuffer(0) ;

			// using a doubly linked list: iterating always from the end = newest
			int nrStart = queue.size() - 1 ;
			// taking only the maxMessages amount into account
			if (nrStart >= (visibleStart + maxMessages))
			{
				// Covers all history plus at most maxMessages waiting entries; e.g. visibleStart
				// 2, maxMessages 5 and size 10 start at index 6.
				nrStart = (visibleStart + maxMessages) - 1 ;
			}
			// Walks newest first; history lines get a "* " marker, and empty or tooltip-excluded
			// texts are skipped.
			for (int nrPos = nrStart ; nrPos >= 0 ; --nrPos)
			{
				Message nr = (Message) queue.get(nrPos) ;

				if (nr.tooltip && (nr.value instanceof String) && (((String) nr.value).length() > 0))
				{
					if (nrPos >= visibleStart)
					{
						allMessages.append(nr.value).append("\n") ;
					}
					else
					{
						allMessages.append("* ").append(nr.value).append("\n") ;
					}
				}
			}

			// With no qualifying text the existing tooltip is left unchanged.
			if (allMessages.length() > 1)
			{
				// removing the last newline
				allMessages.deleteCharAt(allMessages.length() - 1) ;

				component.setToolTipText(allMessages.toString()) ;
			}
		}
	}

	/**
	 * One queued value together with the flags showValue decoded for it.
	 */
	private class Message
	{
		public Object value ;
		boolean playSound ;
		/**
		 * Holds the ITALIC bit; copied into wasErrorShown when the message is shown.
		 */
		boolean blinking ;
		/**
		 * False when the message was sent with KEEP_HISTORY.
		 */
		boolean tooltip ;
		boolean forceRefresh ;

		public Message(Object value, boolean playSound, boolean blinking, boolean tooltip, boolean forceRefresh)
		{
			this.value = value ;
			this.playSound = playSound ;
			this.blinking = blinking ;
			this.tooltip = tooltip ;
			this.forceRefresh = forceRefresh ;
		}

		/**
		 * Strings match on equal content and icons through equals; a string and an icon never
		 * match.
		 */
		public boolean isDuplicateOf(Message message)
		{
			if ((message.value instanceof String) && (this.value instanceof String))
			{
				return 0 == ((String) this.value).compareTo((String) message.value) ;
			}
			else if ((message.value instanceof ImageIcon) && (this.value instanceof ImageIcon))
			{
				return this.value.equals(message.value) ;
			}
			else
			{
				return false ;
			}
		}
	}
}
