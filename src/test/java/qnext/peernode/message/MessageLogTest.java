/*
 * Writes two chat messages through a MessageLog backed by a file in a temporary folder, polls
 * readHistory until they appear, and checks that they read back in order while the raw file bytes
 * never hold the plain text. A second test checks that a file the log does not accept is read as
 * an empty history and is deleted.
 */
package qnext.peernode.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The chat log: messages written to it encrypted are read back as they were.
 */
public class MessageLogTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 100 times at 50 ms, about five seconds, until the history holds count entries;
     * it returns the last read either way, so a timeout shows up as a size mismatch in the caller.
     */
    private static History waitFor(MessageLog log, int count) throws InterruptedException
    {
        History history = log.readHistory();
        for (int i = 0; i < 100 && history.size() < count; i++)
        {
            Thread.sleep(50);
            history = log.readHistory();
        }
        return history;
    }

    @Test
    public void readsBackTheMessagesItWroteEncrypted() throws Exception
    {
        File file = new File(folder.getRoot(), "logs/42.log");
        MessageLog log = new MessageLog(file.getPath());
        log.queueMessage(new MessageWrapper("hello there", 0L, false, 0));
        waitFor(log, 1);
        log.queueMessage(new MessageWrapper("second line", 0L, false, 0));
        History history = waitFor(log, 2);

        assertEquals(2, history.size());
        assertEquals("hello there", history.get(0).message);
        assertEquals("second line", history.get(1).message);
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("hello there"));
    }

    @Test
    public void deletesALogOfAnotherVersion() throws Exception
    {
        File file = new File(folder.getRoot(), "old.log");
        Files.write(file.toPath(), new byte[] { 0, 0, 0, 99, 0, 0, 0, 1, 7 });
        History history = new MessageLog(file.getPath()).readHistory();

        assertEquals(0, history.size());
        assertFalse(file.exists());
    }
}
