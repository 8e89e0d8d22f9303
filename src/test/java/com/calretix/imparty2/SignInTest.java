/*
 * Covers the sign-in paths. These are a provider through Start.signIn, a token the server refuses,
 * and phone sign-in with a code either typed in or taken from an SMS broadcast. It also tests the
 * query parser that reads the login pages' result URLs. signedInAs() is the shared end check
 * across the main screen, saved prefs, the server and the service. requestSms() creates the host
 * itself, so the phone tests call it instead of building one. sms() and deliverPdu() build the
 * SMS_RECEIVED intent that the app's receiver reads.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calretix.imparty2.data.CountryPrefixes;
import com.calretix.imparty2.launcher.Host;
import com.calretix.imparty2.launcher.Start;
import com.calretix.imparty2.login.GoogleLoginActivity;
import com.calretix.imparty2.login.PhoneNumberActivity;
import com.calretix.imparty2.service.MessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	Host host;

	@After
	public void end() {
		StartTest.stop(host);
	}

	AlertDialog lastDialog() {
		return (AlertDialog) host.dialogs().get(host.dialogs().size() - 1);
	}

	boolean signedInAs(String provider, String username) {
		MessagingService service = host.service(MessagingService.class);
		// Requires all of: the main screen on top, an identity the server knows, the saved email
		// pref holding that uid, and a service logged in under that username.
		return host.top(ContactListActivity.class) != null && host.server.uidOf(provider, username) != null
				&& host.server.uidOf(provider, username).equals(PrefsHelper.getEmail(host.app))
				&& service != null && service.loginResult != null && username.equals(service.loginResult.username);
	}

	@Test
	public void providerSignInSavesCredentialsAndLogsIn() {
		host = new Host();
		host.launch(ContactListActivity.class);
		Start.signIn(host, "facebook", "carla@example.com");
		assertTrue(host.waitFor(() -> signedInAs("facebook", "carla@example.com"), 10000));
		// Sign-in also saves a non-empty token.
		assertFalse(PrefsHelper.getToken(host.app).isEmpty());
	}

	@Test
	public void refusedTokenKeepsTheSignInScreen() {
		host = new Host();
		host.launch(ContactListActivity.class);
		assertTrue(host.waitFor(() -> host.top(LoginActivity.class) != null && !host.dialogs().isEmpty(), 5000));
		// Item 1 of the provider dialog opens GoogleLoginActivity, loaded in no_user mode.
		shadowOf(lastDialog()).clickOnItem(1);
		assertTrue(host.waitFor(() -> host.top(GoogleLoginActivity.class) != null, 5000));
		WebView page = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?mode=no_user"));
		// A result URL with an empty hash is refused: a toast shows, the sign-in screen stays, and
		// nothing is saved locally or created on the server.
		shadowOf(page).getWebViewClient().onPageFinished(page,
				"https://accounts.example/flogin.php?result=ok&provider=google&username=dan%40example.com&hash=&expires=0");
		assertTrue(host.waitFor(() -> "No se ha podido iniciar sesion".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(host.top() instanceof LoginActivity);
		assertFalse(PrefsHelper.isLoggedIn(host.app));
		assertNull(host.server.uidOf("google", "dan@example.com"));
	}

	/** From the sign-in screen's provider list to the countdown, with the number under that country's prefix. */
	PhoneNumberActivity requestSms(String iso, String number) {
		host = new Host();
		host.launch(ContactListActivity.class);
		assertTrue(host.waitFor(() -> host.top(LoginActivity.class) != null && !host.dialogs().isEmpty(), 5000));
		// Item 4 of the provider dialog opens PhoneNumberActivity.
		shadowOf(lastDialog()).clickOnItem(4);
		assertTrue(host.waitFor(() -> host.top(PhoneNumberActivity.class) != null, 5000));
		PhoneNumberActivity phone = host.top(PhoneNumberActivity.class);
		((Spinner) phone.findViewById(R.id.Spinner1)).setSelection(CountryPrefixes.indexOf(iso));
		TextView prefix = (TextView) phone.findViewById(R.id.textView4);
		String cc = CountryPrefixes.prefixes[CountryPrefixes.indexOf(iso)];
		// The prefix label follows the spinner; waiting for it makes sure the country change has
		// taken effect before the number is typed.
		assertTrue(host.waitFor(() -> prefix.getText().toString().equals(cc), 5000));
		((EditText) phone.findViewById(R.id.editText1)).setText(number);
		phone.findViewById(R.id.button1).performClick();
		host.step();
		assertTrue(host.screenText().contains("Enviar SMS"));
		// The confirm dialog shows + then the prefix and number. For example, MX with 5512345678
		// gives +525512345678, the same digits the server keys that SMS by.
		assertTrue(host.screenText().contains("+" + cc + number));
		lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After confirming, the waiting panel replaces the send form.
		assertTrue(host.waitFor(() -> phone.findViewById(R.id.whait_sms).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, phone.findViewById(R.id.send_sms).getVisibility());
		TextView countdown = (TextView) phone.findViewById(R.id.textView5);
		// The countdown reads mm:ss between 01:00 and 02:59, and the button beside it stays
		// disabled while it runs.
		assertTrue(host.waitFor(() -> countdown.getText().toString().matches("0[12]:[0-5]\\d"), 5000));
		assertFalse(((Button) phone.findViewById(R.id.button)).isEnabled());
		return phone;
	}

	@Test
	public void phoneSignInWithTheTypedCode() {
		PhoneNumberActivity phone = requestSms("MX", "5512345678");
		// The server's last SMS to the full number; its digits alone form the code.
		String sms = host.server.lastSmsText("525512345678");
		((EditText) phone.findViewById(R.id.editText2)).setText(sms.replaceAll("\\D", ""));
		phone.findViewById(R.id.button3).performClick();
		assertTrue(host.waitFor(() -> signedInAs("phone", "525512345678"), 10000));
	}

	@Test
	public void phoneSignInWithTheCodeFromAnSms() {
		requestSms("ES", "600111222");
		// The same text, delivered as an incoming SMS, signs in with no typing.
		host.app.sendOrderedBroadcast(sms(host.server.lastSmsText("34600111222")), null);
		assertTrue(host.waitFor(() -> signedInAs("phone", "34600111222"), 10000));
	}

	@Test
	public void anSmsIsTakenOnlyWhileACodeIsAwaited() {
		host = new Host();
		List<String> codes = new ArrayList<String>(), otherApp = new ArrayList<String>();
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getStringExtra("code"));
			}
		}, new IntentFilter("com.calretix.imparty2.SMS_VERIFICATION"));
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				otherApp.add("sms");
			}
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		// No registration_expires is saved yet, so the app takes no code, and the broadcast still
		// reaches the other receiver.
		host.app.sendOrderedBroadcast(sms("Tu codigo: 12-34-56. Gracias"), null);
		host.step();
		assertEquals(Arrays.asList(), codes);
		assertEquals(1, otherApp.size());
		// A code is now awaited until one minute from now.
		PreferenceManager.getDefaultSharedPreferences(host.app).edit().putLong("registration_expires", System.currentTimeMillis() + 60000).commit();
		host.app.sendOrderedBroadcast(sms("Tu codigo: 12-34-56. Gracias"), null);
		host.step();
		// The digits of 12-34-56 are joined into 123456. The other receiver's count stays at 1, so
		// this time the broadcast did not reach it.
		assertEquals(Arrays.asList("123456"), codes);
		assertEquals(1, otherApp.size());
	}

	static Intent sms(String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// One PDU in 3gpp format, from a fixed sender.
		sms.putExtra("pdus", new Object[] {deliverPdu("34700000000", text)});
		sms.putExtra("format", "3gpp");
		return sms;
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit alphabet (plain letters, digits and punctuation). */
	static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		// The sender length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x91);
		// Packs the digits two per byte, with the second digit in the high nibble; an odd count is
		// padded with 0xF. For example, 34700000000 (11 digits) takes six bytes, the last being
		// 0xF0.
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0);
		pdu.write(0);
		pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
		// The user-data length counts characters, not bytes.
		pdu.write(text.length());
		// Places each character's low 7 bits at a running bit offset and writes out every full
		// byte. After T and u, bits reaches 14, so one byte goes out and 6 bits remain; 8
		// characters fill 7 bytes.
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xFF);
		}
		// Any leftover bits go out as a final partial byte.
		if (bits > 0) pdu.write(acc);
		return pdu.toByteArray();
	}

	@Test
	public void queryPairsAreRead() {
		host = new Host();
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("result", "ok");
		expected.put("username", "dan@example.com");
		expected.put("expires", "");
		// A key with no = maps to an empty value, and %40 is decoded to @.
		assertEquals(expected, AppUtils.parseQuery("https://a.example/flogin.php?result=ok&username=dan%40example.com&expires"));
		assertEquals(Collections.singletonMap("result", "ok"), AppUtils.parseQuery("https://a.example/flogin.php?result=ok"));
		expected.clear();
		expected.put("provider", "phone");
		expected.put("hash", "a=b");
		// Without a ?, the whole string is read as the query, and a decoded = inside a value stays
		// part of that value.
		assertEquals(expected, AppUtils.parseQuery("provider=phone&hash=a%3Db"));
	}
}
