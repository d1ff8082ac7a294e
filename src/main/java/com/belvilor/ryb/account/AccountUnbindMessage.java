/*
 * Sends an account-unbind request carrying a phone number. sendUnbind wraps the number in a
 * request whose JSON is the base request's JSON plus a phone field, and hands it to the inherited
 * send under the MSG_ACCOUNT_UNBIND message name.
 */
package com.belvilor.ryb.account;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 账号解绑消息
 */
public class AccountUnbindMessage extends DataHandler {

	public static final String ACCOUNT_UNBIND_MSG = "MSG_ACCOUNT_UNBIND";

	public AccountUnbindMessage() {
		super(ACCOUNT_UNBIND_MSG);

	}

	public void sendUnbind(String phone) {
		UnbindRequest request = new UnbindRequest();
		request.phone = phone;

		send(request);
	}

	private class UnbindRequest extends NoOpRequest {

		/**
		 * phone
		 */
		private String phone;

		@Override
		public JSONObject toJson() {

			JSONObject json = super.toJson();

			try {
				// putOpt skips the key when phone is null, so a null phone yields the base JSON
				// unchanged.
				json.putOpt("phone", phone);
			}
			catch (JSONException e) {
				Logger.logException(e);
			}

			return json;
		}
	}
}
