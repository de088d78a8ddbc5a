/*
 * A JScrollPane with WheelScrollPaneUI is built around a row 2000 pixels wide, in a 200 by 100
 * pane whose vertical bar is never shown, and one wheel event is sent to it, all on the event
 * thread. The horizontal bar's value is read on the event thread after a pause and must be above
 * zero.
 */
package qnext.external.services.common.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The photo viewer's thumbnail strip is a single row with its vertical bar hidden (ThumbnailPanel's
 * single-row mode); turning the wheel over it scrolls the row sideways.
 */
public class WheelScrollPaneUITest {

	@Test
	public void wheelScrollsARowWhoseVerticalBarIsHidden() throws Exception {
		JScrollPane[] strip = new JScrollPane[1];
		SwingUtilities.invokeAndWait(() -> {
			JPanel row = new JPanel();
			row.setPreferredSize(new Dimension(2000, 50));
			strip[0] = new JScrollPane(row, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			strip[0].setUI(new WheelScrollPaneUI());
			strip[0].setSize(200, 100);
			strip[0].doLayout();
			// A unit-scroll wheel event at 10,10 asks for 3 units with a rotation of 1. Only the
			// horizontal bar can move, so its value is the one checked.
			strip[0].dispatchEvent(new MouseWheelEvent(strip[0], MouseEvent.MOUSE_WHEEL,
					System.currentTimeMillis(), 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		});
		// leaves the wheel's animation time to run
		Thread.sleep(500);
		// Reading the value inside invokeAndWait sees the bar after all events queued during the
		// sleep have run.
		int[] value = new int[1];
		SwingUtilities.invokeAndWait(() -> value[0] = strip[0].getHorizontalScrollBar().getValue());
		assertTrue("the row scrolled: " + value[0], value[0] > 0);
	}
}
