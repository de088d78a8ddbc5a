/*
 * Drives windows built from a skin on the Swing event thread. A skin jar is assembled once from
 * the test resource skin.xml and a blank button image, and every test builds its own Wizard,
 * SkinDialog or field on that shared Skin. The tests act through components found by id, then
 * dispose the window. The wizard test chains anonymous WizardPane pages whose Next, Back and
 * Finish handlers build the following page and log each step. The other tests check the layout
 * after a resize, a timed status giving way to the lasting one, a password field's initial text,
 * the order of a modal dialog's shown and hidden events, and a status bar's colours.
 */
package com.zalrelix.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.junit.BeforeClass;
import org.junit.Test;

import qnext.external.services.common.gui.StatusBar;

/**
 * A wizard built from a skin steps through its pages as its buttons are clicked: the skin engine
 * reads the frames from a skin jar, realizes the wizard window and each page into it, and the
 * buttons' skin actions reach the page.
 */
public class WizardTest {

	/**
	 * Built once in loadSkin and shared by every test in the class.
	 */
	private static Skin skin;

	@BeforeClass
	public static void loadSkin() throws Exception {
		File jar = File.createTempFile("testskin", ".jar");
		// The jar is removed only when the test JVM exits, not when loadSkin returns.
		jar.deleteOnExit();
		// Closing the stream finishes the jar before the Skin is given its path below.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("skin.xml"));
			// The resource must be on the test class path; if it is missing, in is null and the
			// transfer throws.
			try (InputStream in = WizardTest.class.getResourceAsStream("/skinkit/skin.xml")) {
				in.transferTo(out);
			}
			out.putNextEntry(new JarEntry("skin/button.png"));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The image is blank and transparent, 20 by 80 pixels, written as PNG bytes into the
			// jar entry.
			ImageIO.write(new BufferedImage(20, 80, BufferedImage.TYPE_INT_ARGB), "png", png);
			out.write(png.toByteArray());
		}
		skin = new Skin(new Bridge(), jar.getPath(), false, false);
	}

	/** Page 1 leads to page 2 with Next; page 2 goes back with Back and ends with Finish. */
	static class Steps {
		final Wizard wizard;
		/**
		 * Each page appends its name when it is built and Finish appends finish, so the first test
		 * can check the whole order.
		 */
		final List<String> log = new ArrayList<String>();

		Steps(Wizard wizard) {
			this.wizard = wizard;
		}

		void first() {
			// The instance initializer registers the page as PAGE_1 and sets the button states;
			// the test then expects Next on and Back and Finish off.
			new WizardPane(wizard) {
				{
					parentWizard.setWizardPane("PAGE_1", this);
					parentWizard.setControlStates(true, false, true, false);
					log.add("page1");
				}

				// Next builds a fresh page 2 rather than reusing one, so every visit logs again.
				public void processNext() {
					second();
				}
			};
		}

		void second() {
			// The test then expects Back on and Next off on this page.
			new WizardPane(wizard) {
				{
					ownerWizard.setWizardPane("PAGE_2", this);
					owner.setControlStates(true, true, false, true);
					log.add("page2");
				}

				public void processBack() {
					// Back builds a new page 1, which is why page1 appears twice in the expected
					// log.
					first();
				}

				public void processFinish() {
					log.add("finish");
					// Finish hides the wizard; disposing it is still left to the test's finally
					// block.
					wizard.hide();
				}
			};
		}
	}

	/**
	 * Answers null when no component has that id, as the check after Back relies on.
	 */
	private static InstanceQuery find(Wizard wizard, String id) {
		return wizard.getSkinFrame().getSkinContentPane().findComponent(id, true);
	}

	private static boolean enabled(Wizard wizard, String button) {
		// Reads the Swing enabled flag of the button's underlying component.
		return find(wizard, button).getBaseComponent().isEnabled();
	}

	/**
	 * The cast throws ClassCastException if the id names anything but an InstanceButton.
	 */
	private static void click(Wizard wizard, String button) {
		((InstanceButton) find(wizard, button)).doClick();
	}

	@Test
	public void stepsThroughItsPagesWithTheButtons() throws Exception {
		// Everything runs on the event thread; an assertion failing there comes back from
		// invokeAndWait wrapped in an InvocationTargetException and fails the test.
		SwingUtilities.invokeAndWait(() -> {
			Wizard wizard = new Wizard(skin, (JFrame) null, "Test wizard", new Dimension(320, 200));
			Steps steps = new Steps(wizard);
			try {
				steps.first();
				// Ids inside a page are looked up through convertComponentForChild, while the
				// wizard's own buttons and pane are found by their plain ids.
				InstanceLabel header = (InstanceLabel) find(wizard, Wizard.convertComponentForChild("header"));
				assertEquals("Choose a name", header.getText());
				assertTrue(enabled(wizard, "next"));
				assertFalse(enabled(wizard, "back"));
				assertFalse(enabled(wizard, "finish"));

				click(wizard, "next");
				// After Next the header shows page 2's text.
				assertEquals("Confirm", ((InstanceLabel) find(wizard, Wizard.convertComponentForChild("header"))).getText());
				InstanceQuery summary = find(wizard, Wizard.convertComponentForChild("summary"));
				assertNotNull("page 2 realized into the pane", summary);
				// the page sits in the wizard's pane, laid out by its bounds expressions
				JComponent pane = find(wizard, "pane").getBaseComponent();
				assertTrue(pane.isAncestorOf(summary.getBaseComponent()));
				// The expected top is 8 + 18 + 6 = 32 pixels within its parent.
				assertEquals(8 + 18 + 6, summary.getBaseComponent().getY());
				// The summary is 16 pixels narrower than the pane; for a 300-pixel pane it would
				// be 284.
				assertEquals(pane.getWidth() - 16, summary.getBaseComponent().getWidth());
				assertTrue(enabled(wizard, "back"));
				assertFalse(enabled(wizard, "next"));

				click(wizard, "back");
				// Back takes page 2's components out of the window, so its summary id no longer
				// resolves.
				assertNull("page 2 removed", find(wizard, Wizard.convertComponentForChild("summary")));
				assertEquals("Choose a name", ((InstanceLabel) find(wizard, Wizard.convertComponentForChild("header"))).getText());

				click(wizard, "next");
				click(wizard, "finish");
				// Expected order: page1, page2, back to page1, page2 again, then finish.
				assertEquals(List.of("page1", "page2", "page1", "page2", "finish"), steps.log);
			} finally {
				// Disposing in finally releases the window even when an assertion has failed.
				wizard.dispose();
			}
		});
	}

	@Test
	public void windowLaysItsComponentsOutAgainWhenResized() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Wizard wizard = new Wizard(skin, (JFrame) null, "Test wizard", new Dimension(320, 200));
			try {
				SkinWindow window = wizard.getSkinFrame().getSkinContentPane();
				// The size set on the content pane must lead to a new layout of its components.
				window.setSize(420, 260);
				Rectangle finish = find(wizard, "finish").getBaseComponent().getBounds();
				// At 420 by 260, Finish sits at x 346 and y 230, 70 by 24, so its place follows
				// the right and bottom edges.
				assertEquals(new Rectangle(420 - 74, 260 - 30, 70, 24), finish);
				assertEquals(260 - 60, find(wizard, "pane").getBaseComponent().getHeight());
			} finally {
				wizard.dispose();
			}
		});
	}

	@Test
	public void timedStatusShowsForAWhileThenTheStatusReturns() throws Exception {
		// One-element arrays let the separate lambdas share these objects, since captured locals
		// must be effectively final.
		final StatusControl[] status = new StatusControl[1];
		final InstanceLabel[] label = new InstanceLabel[1];
		final Wizard[] wizard = new Wizard[1];
		SwingUtilities.invokeAndWait(() -> {
			wizard[0] = new Wizard(skin, (JFrame) null, "Test wizard", new Dimension(320, 200));
			label[0] = (InstanceLabel) find(wizard[0], "Status");
			status[0] = new StatusControl(label[0]);
			// The red colour registered for identity 2 is the one the timed status with 2 shows
			// in.
			status[0].registerIdentity(2, "error", Color.RED);
			status[0].setStatus("Ready");
			status[0].setTimedStatus(2, "Name taken");
		});
		// The later checks run in their own invokeAndWait calls, so the sleep below happens off
		// the event thread and leaves it free meanwhile.
		try {
			SwingUtilities.invokeAndWait(() -> {
				assertEquals("Name taken", label[0].getText());
				assertEquals(Color.RED, label[0].getForeground());
				// a new lasting status waits until the timed one is over
				status[0].setStatus("Checking");
				assertEquals("Name taken", label[0].getText());
			});
			// Waits twice TIMED_STATUS_MS plus half a second, long enough for the timed status to
			// end and the queued Checking to show.
			Thread.sleep(2 * StatusControl.TIMED_STATUS_MS + 500);
			SwingUtilities.invokeAndWait(() -> {
				assertEquals("Checking", label[0].getText());
				// Once the timed status is over, the lasting status shows again in black.
				assertEquals(Color.BLACK, label[0].getForeground());
			});
		} finally {
			// Disposed on the event thread even when a check has failed.
			SwingUtilities.invokeAndWait(() -> wizard[0].dispose());
		}
	}

	/** A password field keeps the text its frame component gives it. */
	@Test
	public void passwordFieldStartsWithItsInitialText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FrameTextEdit component = new FrameTextEdit();
			component.setText("secret");
			InstancePassword field = new InstancePassword(skin, new ComponentTextEdit(), component, new Insets(0, 0, 0, 0));
			// The field's password must equal the text set on the frame component before the field
			// was built.
			assertEquals("secret", new String(field.getPassword()));
		});
	}

	/** A modal dialog tells its listeners it is shown before it is closed, not after. */
	@Test
	public void modalDialogIsShownBeforeItIsHidden() throws Exception {
		final List<String> log = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The true argument makes this dialog modal.
				final SkinDialog dialog = new SkinDialog(skin, null, (JFrame) null, "WIZARD", true, null);
				dialog.addSkinFrameListener(new SkinFrameAdapter() {
					public void windowShown() { log.add("shown"); }
					public void windowHidden() { log.add("hidden"); }
				});
				// Started before setVisible, because a modal setVisible does not return until the
				// dialog is hidden; the timer's one firing after 200 ms hides it.
				Timer close = new Timer(200, e -> dialog.setVisible(false));
				close.setRepeats(false);
				close.start();
				dialog.setVisible(true);
				dialog.dispose();
			} catch (SkinException e) {
				throw new RuntimeException(e);
			}
		});
		// Read only after invokeAndWait has returned, so both events have been recorded by then.
		assertEquals(List.of("shown", "hidden"), log);
	}

	/** The application side the skin asks for windows, states and files; nothing to add here. */
	/** A status label shows an error in the error colour and the next normal message in its own colour again. */
	@Test
	public void aNormalStatusAfterAnErrorGetsTheLabelsOwnColour() throws Exception {
		// Slot 0 holds the label's own colour, slot 1 the colour after the PLAIN message, slot 2
		// the colour after the NONE message.
		final Color[] colors = new Color[3];
		SwingUtilities.invokeAndWait(() -> {
			try {
				SkinDialog dialog = new SkinDialog(skin, null, (JFrame) null, "WIZARD", false, null);
				// This StatusBar drives the single Status label of the dialog; formatNumber
				// answers with plain digits.
				StatusBar bar = new StatusBar(dialog, new String[] { "Status" }) {
					public String formatNumber(Integer number) { return String.valueOf(number); }
				};
				JComponent label = (JComponent) dialog.getSkinContentPane().findComponent("Status");
				colors[0] = label.getForeground();
				// The PLAIN message must change the colour, and the NONE message that follows must
				// bring back the original one.
				bar.showText("Status", "failed", "", "", StatusBar.PLAIN);
				colors[1] = label.getForeground();
				bar.showText("Status", "done", "", "", StatusBar.NONE);
				colors[2] = label.getForeground();
				dialog.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertNotEquals(colors[0], colors[1]);
		assertEquals(colors[0], colors[2]);
	}

	/**
	 * Every method is empty or answers null or false, so the skin gets no application frame,
	 * window region, state or file name from this side.
	 */
	static class Bridge implements ApplicationBridge {
		public void applicationClose() {}
		public void applicationRestart() {}
		public void applicationBrowser(String[] resources, int browserType) {}
		public void applicationResource(String[] args, int type) {}
		public void registerWindow(Component component, SkinWindow skinWindow) {}
		public void unregisterWindow(Component component, SkinWindow skinWindow) {}
		public void setWindowRegion(SkinWindow skinWindow, int[][] coords) {}
		public boolean getMaximizeRect(Rectangle bounds) { return false; }
		public void synchronizeState(SkinFrame frame, ArrayList components) {}
		public JFrame getApplicationFrame() { return null; }
		public boolean evaluateState(SkinFrame frame, String expression) { return false; }
		public SkinControlPaneBridge getControlPaneBridge(String panelId) { return null; }
		public void initializeRegistry(SkinRegistry registry) {}
		public Double evaluateExpressionToken(String token, JComponent component, Border border) { return null; }
		public String[] getOpenFileName(int trigger, JFrame parent, String title, String defaultFile, String extensions,
				String[] descriptions, int idxDefault, boolean multi, boolean browse) { return null; }
		public String getSaveFileName(int trigger, JFrame parent, String title, String defaultFile, String extensions,
				String[] descriptions, int idxDefault) { return null; }
		public String browseForFolder(int trigger, JFrame parent, String text, String defaultPath) { return null; }
	}
}
