/*
 * Checks SendData's request format and reply parsing against a local HTTP server under
 * Robolectric. Before each test, a JDK HttpServer on a free loopback port answers /cgi-bin/app
 * with whatever mReply holds and records the request in mRequest. RestClient's constructor prefers
 * the service.url property over its given URL, so setting that property points requests at this
 * server. Each test sets mReply, calls SendData and compares the recorded request and the parsed
 * result.
 */
package com.drasavio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendDataTest {
	private HttpServer mServer;
	private String mReply;
	private String mRequest;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back with getAddress when the
		// property is set.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/cgi-bin/app", exchange -> {
			// Method, raw query and body are joined by spaces. A POST has no query, so the record
			// reads "POST null ...". A GET has an empty body, so its record ends in a space.
			mRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Every test must set mReply before calling SendData, since a null mReply throws here.
			byte[] body = mReply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
		System.setProperty("service.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/cgi-bin/app");
	}

	@After
	public void stopServer() {
		mServer.stop(0);
		// The property is cleared so that later tests do not reach this stopped server.
		System.clearProperty("service.url");
	}

	@Test
	public void checkLoginReadsCodeAndMessage() {
		mReply = "<errorcode>0</errorcode>";
		ApiResponse response = SendData.checkLogin("demo", "secret");
		assertEquals("0", response.errorCode);
		assertEquals("Configuration saved.", response.errorMessage);
		assertEquals("POST null admin=demo&AdminPwd=secret&Function=login&company=parla", mRequest);

		mReply = "<errorcode>2</errorcode><errormsg>Wrong password</errormsg>";
		response = SendData.checkLogin("demo", "wrong");
		assertEquals("2", response.errorCode);
		assertEquals("Wrong password", response.errorMessage);

		// Without an errorcode element the code stays null, while errormsg is still read.
		mReply = "<errormsg>Busy</errormsg>";
		response = SendData.checkLogin("demo", "secret");
		assertNull(response.errorCode);
		assertEquals("Busy", response.errorMessage);
	}

	@Test
	public void getParlaWizardSettingsKeepsSipEntriesAligned() {
		// Only 1001 and 1003 have a third field equal to SIP, ignoring case. 2001 is FAX, and 1002
		// has no third field. 1003 lacks a fourth field, so its name is expected to default to
		// "Parla Account".
		mReply = "<errorcode>0</errorcode><service>1001|p1|SIP|Office</service><service>2001|p2|FAX|Fax</service>"
				+ "<service>1002|p3</service><service>1003|p4|sip</service>";
		ParlaAccount account = SendData.getParlaWizardSettings("demo", "secret");
		assertEquals("GET admin=demo&AdminPwd=secret&Function=getuserextensions&company=parla ", mRequest);
		assertEquals("0", account.responseErrorCode);
		assertEquals(Arrays.asList("1001", "1003"), account.extenssionNumbers);
		assertEquals(Arrays.asList("Office", "Parla Account"), account.extenssionName);
		assertEquals(Arrays.asList("p1", "p4"), account.password);
		assertEquals(Arrays.asList("SIP", "sip"), account.serviceType);

		// With no errorcode, the lists are expected to stay null even for a valid SIP entry.
		mReply = "<service>1001|p1|SIP|Office</service>";
		assertNull(SendData.getParlaWizardSettings("demo", "secret").extenssionNumbers);
	}

	@Test
	public void sendPhoneReturnsNewNumberOrMessage() {
		Context context = RuntimeEnvironment.getApplication();
		// sendPhone gets no credentials as arguments, yet the request carries admin=demo, so they
		// come from these preferences. commit stores them before the call.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("username", "demo").putString("password", "secret").commit();
		mReply = "<errorcode>0</errorcode><Newphone>5551234</Newphone><Carrier>X</Carrier>";
		assertEquals("5551234,X", SendData.sendPhone(context, "123", "555", "1", "xml"));
		// The flag is static and nothing here resets it, so it stays true for later tests in the
		// same process.
		assertTrue(MyAsyncTask.isGotNewNumber);
		assertEquals("POST null admin=demo&AdminPwd=secret&Function=goip&phone=123&prefix=555&port=1"
				+ "&output_type=xml&company=parla", mRequest);

		mReply = "<errorcode>3</errorcode><errormsg>No phone</errormsg>";
		assertEquals("No phone", SendData.sendPhone(context, "", "555", "1", "xml"));
		// This reply has no errormsg, yet "No phone", the text of the previous reply, is still
		// expected.
		mReply = "<errorcode>3</errorcode><msg></msg>";
		assertEquals("No phone", SendData.sendPhone(context, "", "555", "1", "xml"));
	}

	@Test
	public void triggerNotificationShowsClickableHtml() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SendData.triggerNotification(activity, "See <a href=\"https://example.org\">this</a>");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		assertTrue(dialog.isShowing());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The anchor is rendered as HTML, so only its text remains.
		assertEquals("See this", message.getText().toString());
		// LinkMovementMethod makes the link respond to taps.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
	}
}
