package qnext.client.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceQuery;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import probe.ProbeServer;
import qnext.client.LaidOutProgram;
import qnext.client.StartTest;

/**
 * The connection wizard's "Detect automatically" in the program, against the probe-host stand-in
 * named in its probe_host setting: the check runs to its end and writes its results to proxy.xml
 * (set up, outgoing connections not blocked).
 */
public class ConnectionCheckTest {

	@Test
	public void detectionWritesItsResults() throws Exception {
		File base = Files.createTempDirectory("qnext-app").toFile();
		File data = Files.createTempDirectory("qnext-directory").toFile();
		try {
			String outcome = StartTest.run(Driver.class, base, data);
			assertEquals(outcome + "\n" + StartTest.tail(new File(base, "driver.log")), "OK", outcome);
			String proxy = new String(Files.readAllBytes(new File(base, "proxy.xml").toPath()), StandardCharsets.UTF_8);
			assertTrue(proxy, proxy.contains("<configure>false</configure>") && proxy.contains("<outgoing>0</outgoing>"));
		}
		finally {
			StartTest.delete(base);
			StartTest.delete(data);
		}
	}

	/** In the program's process: the probe host on a free port, named in qnext.properties. */
	public static class Driver {

		public static void main(String[] args) throws Exception {
			int port = LaidOutProgram.freePort();
			ProbeServer.main(new String[] { "" + port });
			File settings = new File("qnext.properties");
			String text = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
			Files.write(settings.toPath(), text.replaceAll("(?m)^probe_host=.*$", "probe_host=127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8));
			StartTest.Driver.report(() -> {
				StartTest.Driver.click(StartTest.Driver.await("the connection wizard", () -> StartTest.Driver.find("automatic.0")));
				return StartTest.Driver.await("the detection's results", () -> {
					InstanceQuery finish = StartTest.Driver.find("finish");
					return (finish != null && finish.getBaseComponent().isEnabled()) ? finish : null;
				});
			});
		}
	}
}
