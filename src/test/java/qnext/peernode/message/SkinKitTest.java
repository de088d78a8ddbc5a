/*
 * Packs the skin folder and the plug-in's resources into temporary jars, loads one shared Skin
 * from the first, parses each plug-in frame file from the second into it, then reads every Java
 * source of the plug-in's package as text. The tests scan that text with regular expressions for
 * the literal ids passed to findComponent, findStringTableEntry, findImage and constructMenuItem,
 * and require each id to resolve in the loaded skin or in the window its id belongs to. loadKit
 * fills the static skin and sources before any test runs, and all paths are relative to the
 * working directory.
 */
package qnext.peernode.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.ApplicationBridge;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in's skin kit, loaded the way MessageNode.initialize loads it, gives the chat window
 * and the dialogs every part the plug-in's code looks up, of the kind it expects, and the
 * strings, images and menu items the code asks the skin for.
 */
public class SkinKitTest
{
    /**
     * Folder inside the plug-in jar that holds the frame files; it is both the prefix of each
     * file's entry name and the kit base handed to the parser.
     */
    private static final String KIT = "qnext/peernode/message/resource";
    /**
     * Each pair is a frame file and the frame id it defines; open builds a window by that id, and
     * frameOf maps looked-up part ids onto these ids.
     */
    private static final String[][] FRAMES = {
        { "main.xml", "PN_INSTANT_MESSAGING" }, { "options.xml", "PN_INSTANT_MESSAGING.PROPERTIES" },
        { "protocolacct.xml", "PROTOCOL_ACCT" }, { "protocoladd.xml", "PROTOCOL_ADD" },
        { "protocoladmin.xml", "PROTOCOL_ADMIN" }, { "protocolauth.xml", "PROTOCOL_AUTHORIZATION" },
        { "protocolauthview.xml", "PROTOCOL_AUTH_VIEW" } };

    private static Skin skin;
    /**
     * Whole text of each plug-in source file, one string per file, filled once by loadKit.
     */
    private static List<String> sources = new ArrayList<String>();

    /**
     * Writes every regular file under root into a new temporary jar, named by its path relative to
     * root; directories get no entries of their own, and the jar is removed when the JVM exits.
     */
    private static File jar(String name, Path root) throws IOException
    {
        File jar = File.createTempFile(name, ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             Stream<Path> files = Files.walk(root))
        {
            for (Iterator<Path> i = files.iterator(); i.hasNext();)
            {
                Path p = i.next();
                if (Files.isRegularFile(p))
                {
                    // Jar entry names use forward slashes, so a path built with backslashes on
                    // Windows is rewritten before it becomes a name.
                    out.putNextEntry(new JarEntry(root.relativize(p).toString().replace('\\', '/')));
                    out.write(Files.readAllBytes(p));
                }
            }
        }
        return jar;
    }

    @BeforeClass
    public static void loadKit() throws Exception
    {
        skin = new Skin(new Bridge(), jar("skin", Paths.get("002_qnext/src/main/skins/brockton")).getPath(), false, false);
        String plugin = jar("message", Paths.get("001_com/src/main/resources")).getPath();
        for (String[] f : FRAMES)
        {
            // The parser object is dropped at once; what counts is what parsing leaves in the
            // shared skin, which the windows opened later are built from.
            new SkinParser(skin, plugin, KIT + "/" + f[0], KIT, false, true, false);
        }
        try (Stream<Path> files = Files.walk(Paths.get("001_com/src/main/java/qnext/peernode/message")))
        {
            for (Iterator<Path> i = files.iterator(); i.hasNext();)
            {
                Path p = i.next();
                if (p.toString().endsWith(".java"))
                {
                    sources.add(new String(Files.readAllBytes(p), "UTF-8"));
                }
            }
        }
    }

    /** Every literal the code passes to the given call, e.g. findStringTableEntry("key". */
    private static List<String> literals(String call)
    {
        List<String> found = new ArrayList<String>();
        // Matches the call name, an opening parenthesis, optional whitespace and a double-quoted
        // literal, capturing the text between the quotes: findImage( "a.gif" yields a.gif. A first
        // argument that is a variable or a concatenation is not matched, so it is not checked.
        Pattern p = Pattern.compile(Pattern.quote(call) + "\\(\\s*\"([^\"]+)\"");
        for (String s : sources)
        {
            Matcher m = p.matcher(s);
            while (m.find())
            {
                found.add(m.group(1));
            }
        }
        return found;
    }

    /**
     * Builds the frame's window on the event thread and waits for it; the main frame becomes a
     * SkinApplication, every other frame an ownerless SkinDialog, and only the content pane is
     * returned. The one-element array carries the result out of the inner class, and a checked
     * failure is rethrown unchecked so that invokeAndWait reports it to the test.
     */
    private static SkinWindow open(final String frame) throws Exception
    {
        final SkinWindow[] pane = new SkinWindow[1];
        final ApplicationCallback callback = new ApplicationCallback()
        {
            // Actions are ignored, because the tests only look parts up.
            public void parseAction(InstanceQuery source, String[] tokens, int count)
            {
            }
        };
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (frame.equals("PN_INSTANT_MESSAGING"))
                    {
                        SkinApplication window = new SkinApplication();
                        window.initializeSkin(skin, callback, frame, true, true);
                        pane[0] = window.getSkinContentPane();
                    }
                    else
                    {
                        pane[0] = new SkinDialog(skin, callback, (JFrame) null, frame, false, null).getSkinContentPane();
                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
        return pane[0];
    }

    /**
     * The frame a part the code looks up belongs to: the longest frame id its id starts with (the
     * options use IMO., the account dialog also PROTOCOL.icon and Status).
     */
    private static String frameOf(String id)
    {
        if (id.equals("PROTOCOL.icon") || id.equals("Status"))
        {
            return "PROTOCOL_ACCT";
        }
        if (id.startsWith("IMO."))
        {
            return "PN_INSTANT_MESSAGING.PROPERTIES";
        }
        // The longest prefix wins: an id starting with PN_INSTANT_MESSAGING.PROPERTIES. also
        // starts with PN_INSTANT_MESSAGING., and the longer frame id is kept. With no match the
        // result is null, and that lookup is checked in no window.
        String frame = null;
        for (String[] f : FRAMES)
        {
            if (id.startsWith(f[1] + ".") && (frame == null || f[1].length() > frame.length()))
            {
                frame = f[1];
            }
        }
        return frame;
    }

    @Test
    public void windowsHaveThePartsTheCodeLooksUp() throws Exception
    {
        // Group 1 is the looked-up id; group 3 is the simple class name of an optional second
        // argument written as Name.class, which is resolved in the skin package.
        Pattern lookup = Pattern.compile("findComponent\\(\\s*\"([^\"]+)\"\\s*(,\\s*(\\w+)\\.class)?");
        int checked = 0;
        for (String[] f : FRAMES)
        {
            SkinWindow pane = open(f[1]);
            for (String s : sources)
            {
                Matcher m = lookup.matcher(s);
                while (m.find())
                {
                    if (f[1].equals(frameOf(m.group(1))))
                    {
                        // Without a class argument, the type passed on is null.
                        Class<?> type = m.group(3) == null ? null : Class.forName("com.zalrelix.skin." + m.group(3));
                        assertNotNull(f[1] + ": " + m.group(1), pane.findComponent(m.group(1), type, true));
                        checked++;
                    }
                }
            }
        }
        // Counts every matched lookup, repeats included; the lower bound keeps a scan that matched
        // nothing from passing silently.
        assertTrue(String.valueOf(checked), checked > 60);
    }

    @Test
    public void skinHasTheStringsImagesAndMenusTheCodeAsksFor()
    {
        for (String key : literals("findStringTableEntry"))
        {
            assertFalse(key, skin.findStringTableEntry(key, true) == null);
        }
        for (String key : literals("findImage"))
        {
            assertNotNull(key, Skin.findImage(key, true));
        }
        for (String id : literals("constructMenuItem"))
        {
            assertNotNull(id, skin.findMenuItem(id));
        }
    }

    /** The chat window, closed as InstantMessagePanel.closeWindow closes it, leaves the screen. */
    @Test
    public void aClosedChatWindowIsGone() throws Exception
    {
        final SkinApplication[] window = new SkinApplication[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    window[0] = new SkinApplication();
                    window[0].initializeSkin(skin, new ApplicationCallback()
                    {
                        public void parseAction(InstanceQuery source, String[] tokens, int count)
                        {
                        }
                    }, "PN_INSTANT_MESSAGING", true, true);
                    window[0].setVisible(true);
                    // The window is shown and disposed in the same event-thread task, so the
                    // checks below run only after dispose has completed.
                    window[0].dispose();
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
        // isDisplayable turns false only once the window's native resources are released, which
        // dispose does; isShowing alone would also be false for a window that was merely hidden.
        assertFalse(window[0].isShowing());
        assertFalse(window[0].isDisplayable());
    }

    /** The application side the skin asks for windows, states and files; nothing to add here. */
    static class Bridge implements ApplicationBridge
    {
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
