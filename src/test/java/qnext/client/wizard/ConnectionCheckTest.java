package qnext.client.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.upnp.Console;
import com.zalrelix.upnp.PortMapper;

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
		StartTest.passes(Driver.class, null, base -> {
			String proxy = new String(Files.readAllBytes(new File(base, "proxy.xml").toPath()), StandardCharsets.UTF_8);
			assertTrue(proxy, proxy.contains("<configure>false</configure>") && proxy.contains("<outgoing>0</outgoing>"));
		});
	}

	/** A removal the routers do not take (here no router is found) leaves the mapping in the port mapper's table. */
	@Test
	public void failedRemovalKeepsTheMapping() throws Exception {
		Console.getInstance().start();
		PortMapper mapper = Console.getInstance().getPortMapper();
		mapper.addMapping(5236, true, true, "Qnext");
		try {
			assertFalse(mapper.removeMapping(5236, true, "Qnext"));
			assertEquals(1, mapper.getMappingCount());
		} finally {
			mapper.deleteMapping(5236, true);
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
				StartTest.Driver.await("the detection's results", () -> {
					InstanceQuery finish = StartTest.Driver.find("finish");
					return (finish != null && finish.getBaseComponent().isEnabled()) ? finish : null;
				});
			});
		}
	}
}
