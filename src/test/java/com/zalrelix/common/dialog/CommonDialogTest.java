package com.zalrelix.common.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.overwrite.FileNameVerifier;
import com.zalrelix.common.dialog.util.DnDTransferableListFile;
import com.zalrelix.common.dialog.util.FileTransferHandler;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import qnext.client.LaidOutProgram;
import qnext.client.Qnext;
import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

/**
 * A yes/no/cancel question of the common dialogs, as plug-ins ask it: the dialog's frame and
 * strings come from services/commondialogs.jar through the skin API, the question shows in the
 * message line with the three captions, and the button the user clicks is the answer. The program
 * runs in a JVM of its own (it installs its security manager), started from a laid-out base folder.
 */
public class CommonDialogTest {

	/**
	 * The program's side: starts the core and loads the skin as the program does, asks the
	 * question, and clicks "No" in the dialog once it shows; prints what it saw and the answer.
	 */
	public static void main(String[] args) throws Exception {
		Qnext app = new Qnext();
		QNextServer server = LaidOutProgram.core(app);
		final SkinAPI api = new SkinAPI(server);

		Thread user = new Thread() {
			public void run() {
				try {
					while (true) {
						final SkinDialog[] shown = new SkinDialog[1];
						SwingUtilities.invokeAndWait(() -> {
							for (Window w : Window.getWindows())
								if (w instanceof SkinDialog && w.isShowing()
										&& ((SkinDialog)w).getSkinContentPane().findComponent("IDF_COMMON.Message", true) != null)
									shown[0] = (SkinDialog)w;
						});
						if (shown[0] != null) {
							SwingUtilities.invokeAndWait(() -> {
								SkinWindow window = shown[0].getSkinContentPane();
								System.out.println("MESSAGE=" + ((InstanceLabel)window.findComponent("IDF_COMMON.Message")).getText());
								InstanceButton no = null;
								for (int i = 0; i < 5; i++) {
									InstanceButton b = (InstanceButton)window.findComponent("IDF_COMMON.Button." + i);
									if (b.isVisible())
										System.out.println("BUTTON=" + b.getText());
									if (b.isVisible() && b.getText().equals("No"))
										no = b;
								}
								no.doClick();
							});
							return;
						}
						Thread.sleep(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		user.setDaemon(true);
		user.start();

		int answer = CommonDialog.showYesNoCancelDialog(api, null, "Confirm", "Delete the file?");
		System.out.println("RESULT=" + answer);
		System.out.flush();
		System.exit(0);
	}

	/**
	 * The program's side of the overwrite question's Rename check: the verifier on the folder
	 * args[0], its messages from the skin; prints what a new plain name and a name with '/' get.
	 */
	public static class RenameCheck {
		public static void main(String[] args) throws Exception {
			FileNameVerifier verifier = new FileNameVerifier(new SkinAPI(LaidOutProgram.core(new Qnext())), args[0]);
			System.out.println("PLAIN=" + verifier.canCreate(new StringBuffer("x (2).bin")));
			System.out.println("SLASH=" + verifier.canCreate(new StringBuffer("a/b.bin")));
			System.out.flush();
			System.exit(0);
		}
	}

	/** A name with no extension, in a folder whose name has a dot, gets the extension after it. */
	@Test
	public void anExtensionGoesAfterTheNameNotAtAFoldersDot() {
		assertEquals(new File("a.b", "notes.txt").getPath(), PathUtils.ensureExtensionOf(new File("a.b", "notes").getPath(), ".txt"));
	}

	@Test
	public void aDroppedUriListNamesItsFilesWithTheEscapesDecoded() throws Exception {
		File file = new File(Files.createTempDirectory("drop").toFile(), "two words.txt");
		file.createNewFile();
		final String uriList = file.toURI().toASCIIString() + "\r\n";
		Transferable drop = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DnDTransferableListFile.dataFlavorListUri };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DnDTransferableListFile.dataFlavorListUri.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return uriList;
			}
		};
		assertArrayEquals(new File[] { file }, FileTransferHandler.getFiles(drop));
	}

	@Test
	public void renameTakesAPlainNameAndRefusesOneWithASlash() throws Exception {
		File base = Files.createTempDirectory("dialog-app").toFile();
		File folder = Files.createTempDirectory("rename").toFile();
		try {
			LaidOutProgram.layOut(base);
			Process program = LaidOutProgram.start(base, RenameCheck.class, folder.getPath());
			String output;
			try {
				output = new String(program.getInputStream().readAllBytes());
			} finally {
				program.destroyForcibly().waitFor();
			}
			assertTrue(output, output.contains("PLAIN=null\n"));
			assertTrue(output, output.contains("SLASH=The name contains characters that are not allowed.\n"));
		} finally {
			LaidOutProgram.delete(base);
			folder.delete();
		}
	}

	@Test
	public void yesNoCancelQuestionAnswersWithTheClickedButton() throws Exception {
		File base = Files.createTempDirectory("dialog-app").toFile();
		try {
			LaidOutProgram.layOut(base);

			Process program = LaidOutProgram.start(base, CommonDialogTest.class);
			Map<String, String> seen = new HashMap<String, String>();
			StringBuilder buttons = new StringBuilder();
			StringBuilder log = new StringBuilder();
			try {
				BufferedReader output = new BufferedReader(new InputStreamReader(program.getInputStream()));
				String line;
				while ((line = output.readLine()) != null) {
					log.append(line).append('\n');
					int equals = line.indexOf('=');
					if (line.startsWith("BUTTON="))
						buttons.append(line.substring(7)).append(',');
					else if (equals > 0 && (line.startsWith("MESSAGE=") || line.startsWith("RESULT=")))
						seen.put(line.substring(0, equals), line.substring(equals + 1));
				}
			} finally {
				program.destroyForcibly().waitFor();
			}
			assertEquals(log.toString(), "Delete the file?", seen.get("MESSAGE"));
			// right-aligned: the first caption sits in the rightmost slot, Button.0
			assertEquals("Cancel,No,Yes,", buttons.toString());
			assertEquals(String.valueOf(CommonDialog.NO), seen.get("RESULT"));
		} finally {
			LaidOutProgram.delete(base);
		}
	}

	/** The file chooser's Delete removes a folder with FileUtils.delete: a link in it goes, what it points to stays. */
	@Test
	public void deletingAFolderKeepsTheFilesALinkInItPointsTo() throws Exception {
		File outside = Files.createTempDirectory("outside").toFile();
		File folder = Files.createTempDirectory("folder").toFile();
		File kept = new File(outside, "kept.txt");
		try {
			Files.write(kept.toPath(), "data".getBytes());
			Files.createSymbolicLink(new File(folder, "link").toPath(), outside.toPath());
			assertTrue(FileUtils.delete(folder));
			assertFalse(folder.exists());
			assertTrue(kept.exists());
		} finally {
			new File(folder, "link").delete();
			folder.delete();
			kept.delete();
			outside.delete();
		}
	}
}
