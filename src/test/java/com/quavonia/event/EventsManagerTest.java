/*
 * Tests EventsManager end to end. Each test runs the MID Web Server stub on a free localhost port,
 * starts the extension with a ContextData parameter, and sends real HTTP requests under /em/,
 * checking the status and body text. Events land on the shared SNEventSenderProvider queue, which
 * nothing drains, so counts are compared with a size read beforehand. Messages to the instance are
 * kept in fMessages in order.
 */
package com.quavonia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavonia.mid.probe.event.IEventSender;
import com.quavonia.mid.probe.event.SNEventSenderProvider;
import com.quavonia.mid.webserver.MidWebServer;
import com.snc.automation_common.mid.extension.api.ExtensionContext;
import com.snc.automation_common.mid.extension.api.IMessageSender;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventsManagerTest {
	private static final String TWO_RECORDS = "{\"records\":[{\"source\":\"a\",\"description\":\"disk full\"},{\"source\":\"b\"}]}";
	private IEventSender fQueue = SNEventSenderProvider.getEventSender();
	private List<String> fMessages = new ArrayList<String>();
	private int fPort;
	private EventsManager fExtension;

	@Before
	public void setUp() throws Exception {
		// The script include stub reads <name>.js from this folder, so TransformEvents_Test and
		// TransformEvents_Throws must exist in the test resources and TransformEvents_None must
		// not.
		System.setProperty("mid.script_includes.dir", "src/test/resources/script_includes");
		// Port 0 lets the system pick a free port, and the socket is closed so the web server can
		// bind that same port.
		ServerSocket socket = new ServerSocket(0);
		fPort = socket.getLocalPort();
		socket.close();
		MidWebServer.getInstance().start(fPort);
		fExtension = start("{}");
	}

	@After
	public void tearDown() {
		// The extension is stopped first, then the server. The check is needed because one test
		// leaves the server stopped, and the stub's stop() would throw on a null server.
		fExtension.stop();
		if (MidWebServer.getInstance().isRunning())
			MidWebServer.getInstance().stop();
	}

	/**
	 * Each message to the instance is recorded in fMessages: a map as its toString, and an error
	 * with an "error: " prefix.
	 */
	private EventsManager start(String contextData) throws Exception {
		EventsManager extension = new EventsManager();
		extension.init(new ExtensionContext("ctx1"), null, null, new IMessageSender() {
			public void sendMessage(Map<String, String> parameters) {
				fMessages.add(parameters.toString());
			}

			public void sendErrorMessage(String message) {
				fMessages.add("error: " + message);
			}
		});
		extension.start(Collections.singletonMap("ContextData", contextData));
		return extension;
	}

	/**
	 * Returns the status code, a space and the body, for example "200 " for an empty success. A
	 * body makes the request a JSON POST. For codes of 400 and up the body comes from the error
	 * stream, which may be null.
	 */
	private String request(String path, String transform, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + fPort + "/em/" + path).openConnection();
		if (transform != null)
			connection.setRequestProperty("Transform", transform);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		int code = connection.getResponseCode();
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		return code + " " + (in == null ? "" : new String(in.readAllBytes(), "UTF-8"));
	}

	/**
	 * An empty part matches any body, so then only the status prefix is checked.
	 */
	private void assertAnswer(String start, String part, String answer) {
		assertTrue(answer, answer.startsWith(start) && answer.contains(part));
	}

	@Test
	public void startMountsApiAndStopRemovesIt() throws Exception {
		assertAnswer("200 ", "event_queue_size", request("ping", null, null));
		assertTrue(fExtension.identify().toString().contains("ctx1"));
		fExtension.stop();
		assertAnswer("404 ", "", request("ping", null, null));
	}

	@Test
	public void pingReportsQueue() throws Exception {
		assertEquals("200 {\"event_queue_size\":" + fQueue.getQueueSize() + ",\"full_queue\":false}", request("ping", null, null));
	}

	@Test
	public void jsonv2RecordsGoOnQueueByHeaderQueryAndPath() throws Exception {
		int before = fQueue.getQueueSize();
		assertEquals("200 ", request("inbound_event", "jsonv2", TWO_RECORDS));
		assertEquals("200 ", request("inbound_event?Transform=jsonv2", null, TWO_RECORDS));
		assertEquals("200 ", request("jsonv2", null, TWO_RECORDS));
		// Three requests of two records each give 3 × 2 = 6 new events.
		assertEquals(before + 6, fQueue.getQueueSize());
	}

	@Test
	public void transformScriptIncludeTurnsMessageIntoEvents() throws Exception {
		int before = fQueue.getQueueSize();
		assertEquals("200 ", request("TransformEvents_Test", null, "{\"nodes\":[\"n1\",\"n2\"]}"));
		assertEquals("200 ", request("inbound_event?Transform=TransformEvents_Test", null, "{\"nodes\":[\"n3\"]}"));
		// One event per node is expected: two for n1 and n2, and one for n3.
		assertEquals(before + 3, fQueue.getQueueSize());
	}

	@Test
	public void contextDataLimitsBulkAndMessageSize() throws Exception {
		fExtension.stop();
		fExtension = start("{\"max_bulk_size\":\"1\"}");
		// TWO_RECORDS holds 2 records, which is over the limit of 1.
		assertAnswer("400 ", "Bulk size of events is too big", request("jsonv2", null, TWO_RECORDS));
		fExtension.updateParameters(Collections.singletonMap("ContextData", "{\"max_message_size\":\"10\"}"));
		// The 16-byte body exceeds the 10-byte limit. ContextData is replaced while running, with
		// no restart.
		assertAnswer("400 ", "Message size is too big", request("TransformEvents_Test", null, "{\"nodes\":[\"n1\"]}"));
		fExtension.updateParameters(Collections.singletonMap("ContextData", "{\"max_bulk_size\":\"ten\",\"max_message_size\":\"1e6\"}"));
		// With values that are not plain integers the request passes, so the earlier limits of 1
		// record and 10 bytes no longer apply.
		assertEquals("200 ", request("jsonv2", null, TWO_RECORDS));
	}

	@Test
	public void webServerDownThenUpThenStopping() throws Exception {
		fExtension.stop();
		MidWebServer.getInstance().stop();
		fMessages.clear();
		fExtension = start("{}");
		// Starting while the server is down must first send an error.
		assertAnswer("error: ", "the MID Web Server extension is not running", fMessages.remove(0));
		MidWebServer.getInstance().start(fPort);
		// The stub calls addApi on its subscribers when it starts, so the extension mounts its API
		// once the server comes up.
		assertAnswer("200 ", "event_queue_size", request("ping", null, null));
		assertEquals("[{ExtensionCommand=CLEAR_ERROR}]", fMessages.toString());
		MidWebServer.getInstance().stop();
		// Index 0 is CLEAR_ERROR. Stopping the server calls the subscribers' shutdown, which must
		// report an error.
		assertAnswer("error: ", "Shutting down", fMessages.get(1));
	}

	@Test
	public void statisticsLoggedForEachRequestAndThroughputWhenFine() throws Exception {
		final List<String> logged = new ArrayList<String>();
		// The stub loggers are named after their classes, so records from this package reach this
		// handler. FINE also lets debug records through.
		Logger logger = Logger.getLogger("com.quavonia.event");
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		logger.addHandler(handler);
		logger.setLevel(Level.FINE);
		try {
			// One empty record plus 1000 node records make 1001, exactly the limit set here.
			fExtension.updateParameters(Collections.singletonMap("ContextData", "{\"max_bulk_size\":\"1001\"}"));
			StringBuilder records = new StringBuilder("{\"records\":[{}");
			for (int i = 0; i < 1000; i++)
				records.append(",{\"node\":\"n" + i + "\"}");
			// The first answer is not checked; only the second must succeed.
			request("jsonv2", null, records + "]}");
			assertEquals("200 ", request("jsonv2", null, records + "]}"));
			assertTrue(logged.toString(), logged.toString().contains("MID rest processing [Process json message]: processMessage="));
			assertTrue(logged.toString(), logged.toString().contains("Handle 1001 events"));
		} finally {
			logger.removeHandler(handler);
			// A null level makes the logger inherit its level again, so FINE does not carry into
			// other tests.
			logger.setLevel(null);
		}
	}

	@Test
	public void jsonv2Errors() throws Exception {
		assertAnswer("400 ", "Transform parameter has not been provided", request("inbound_event", null, TWO_RECORDS));
		// A truncated array gives the parser's error text with an empty reason.
		assertAnswer("400 ", "{\"reason\":\"\",\"error\":\"Expected", request("jsonv2", null, "{\"records\":["));
		assertAnswer("400 ", "No events found on message", request("jsonv2", null, "{\"records\":[]}"));
	}

	@Test
	public void transformErrors() throws Exception {
		assertAnswer("400 ", "must start with the prefix: TransformEvents_", request("Other", null, "{}"));
		assertAnswer("400 ", "TransformEvents_None does not exist", request("TransformEvents_None", null, "{}"));
		assertAnswer("400 ", "Failed to run TransformEvents_Throws", request("TransformEvents_Throws", null, "{}"));
	}
}
