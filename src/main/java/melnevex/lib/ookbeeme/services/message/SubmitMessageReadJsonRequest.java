/*
 * Marks a message as read by sending an OkHttp PUT whose body is an empty JSON object, then maps
 * the reply's "data" object into a SubmitMessageReadCore. The constructor passes the token, token
 * version and device id to the base class setters. loadDataFromNetwork then builds the request
 * through addOkHttpHeaderTemplete. The app code is also the third superclass argument.
 */
package melnevex.lib.ookbeeme.services.message;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ookbeeme.service.BaseJsonRequest;
import melnevex.lib.AppUtils;

import org.json.JSONObject;

public class SubmitMessageReadJsonRequest extends BaseJsonRequest<SubmitMessageReadCore>{
	
	private String mAppCode;
	private String mToken;
	private int mTokenVersion;
	private String mDeviceId;
	
	/**
	 * The credentials are copied into this class's fields and also handed to the base class
	 * setters.
	 */
	public SubmitMessageReadJsonRequest(String url, String appCode, String token, int mTokenVersion, String mDeviceId) {
		super(url, SubmitMessageReadCore.class, appCode);
		this.mAppCode = appCode;
		this.mToken = token;
		this.mTokenVersion = mTokenVersion;
		this.mDeviceId = mDeviceId;
		setAuthorzieToken(mToken);
		setTokenVersion(mTokenVersion);
		setDeviceId(mDeviceId);
	}
	
	@Override
	public SubmitMessageReadCore loadDataFromNetwork() throws Exception {
		try {
			JSONObject jsonBody = new JSONObject();

			OkHttpClient mOkHttpClient = new OkHttpClient();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");

			// empty JSON body; the header template turns the builder into the request
			Request requestLogin = addOkHttpHeaderTemplete(new Request.Builder()
					.url(getUrl())
					.put(RequestBody.create(JSON, jsonBody.toString()))
			);
			Response responseLogin = mOkHttpClient.newCall(requestLogin).execute();

			// On a non-2xx reply the body is closed before throwing. The throw is caught below, so
			// the caller sees only the final bare Exception.
			if (!responseLogin.isSuccessful()) {
				responseLogin.body().close();
				throw new IOException("Unexpected code " + responseLogin);
			}

			InputStream inputStream = responseLogin.body().byteStream();
			byte[] byteCon;
			try {
				if (isResponseGzip(responseLogin.headers()))
					inputStream = new GZIPInputStream(inputStream);

				byteCon = AppUtils.toByteArray(inputStream);
				inputStream.close();
			} finally {
				// Closing in finally releases the body even if unzipping or reading fails.
				responseLogin.body().close();
			}
			String resultStr = new String(byteCon,"UTF-8");

			JSONObject object = new JSONObject(resultStr);
			// A reply without a "data" key falls through to the bare Exception below, the same as
			// a network or parsing failure.
			if(object.has("data"))
			{
				SubmitMessageReadCore result = new SubmitMessageReadCore();
				result.setData( new SubmitMessageReadInfo(object.getJSONObject("data")));
				return result;
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		// Reached on every failure path; the caught cause is only printed, not attached to this
		// exception.
		throw new Exception();
	}

}
