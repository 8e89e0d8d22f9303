/*
 * UI-thread step that hands a received SMS code, null if the broadcast lacked it, to verifyCode.
 */
package com.calretix.imparty2.login;

class SmsCodeDelivery implements Runnable {
	final String code;
	private final SmsCodeReceiver receiver;

	SmsCodeDelivery(SmsCodeReceiver smsCodeReceiver, String code) {
		receiver = smsCodeReceiver;
		this.code = code;
	}

	@Override
	public void run() {
		receiver.activity.verifyCode(code);
	}
}
