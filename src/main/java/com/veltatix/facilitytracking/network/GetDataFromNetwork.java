/*
 * Runs one SOAP call per task: the caller sets the endpoint with setConfig and the parameters with
 * sendData, then executes. onPreExecute shows a progress dialog, and doInBackground posts the
 * envelope built from the parameter map and parses the reply. onPostExecute then dismisses the
 * dialog and hands the result to the callback on the main thread. The configuration and request
 * map are read on the background thread, so they must be set before execute.
 */
package com.veltatix.facilitytracking.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.veltatix.facilitytracking.util.Helper;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls one operation of the SOAP 1.1 service and hands its reply text to the callback: a single
 * value as its own text, a list as "anyType{name=value; ...}" (empty: "anyType{}"), null when the
 * call failed.
 */
public class GetDataFromNetwork extends AsyncTask<Void, Void, Object> {

	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	private Context context;
	private int timeout;
	private String message;
	private GetDataCallBack callBack;
	private ProgressDialog progressDialog;
	private String url, namespace, method;
	private HashMap<String, Object> request = new HashMap<String, Object>();

	/** timeout: connect and read timeout in milliseconds, 0 for none. */
	public GetDataFromNetwork(Context context, int timeout, String message, GetDataCallBack callBack) {
		this.context = context;
		this.timeout = timeout;
		this.message = message;
		this.callBack = callBack;
	}

	public void setConfig(String url, String webservicename, String namespace, String method) {
		// The endpoint is the base URL and service name joined with no separator, so any '/'
		// between them has to be part of one of the two.
		this.url = url + webservicename;
		this.namespace = namespace;
		this.method = method;
	}

	public void sendData(HashMap<String, Object> request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// Not cancelable, so the dialog stays until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAP 1.1 action is the namespace and method joined directly and quoted;
			// namespace "urn:a/" and method "Op" give "urn:a/Op" inside quotes.
			connection.setRequestProperty("SOAPAction", "\"" + namespace + method + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(envelope().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 ends the call with null without reading the body, so a
			// fault the server sends with a 500 never reaches readResult.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return readResult(in);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			// Every failure, including timeouts, unreachable hosts and XML errors, is logged and
			// reported as null.
			Helper.printStackTrace(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		callBack.processResponse(result);
	}

	private String envelope() {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		body.append("<soap:Envelope xmlns:soap=\"").append(ENVELOPE).append("\"><soap:Body>");
		// Only the namespace and parameter values are escaped; the method and map keys go in as
		// written and must be valid XML names. Parameters appear in HashMap iteration order, not
		// insertion order.
		body.append('<').append(method).append(" xmlns=\"").append(TextUtils.htmlEncode(namespace)).append("\">");
		for (Map.Entry<String, Object> entry : request.entrySet()) {
			Object value = entry.getValue();
			// byte[] values become unwrapped base64; anything else becomes its String.valueOf
			// text, so a null value is sent as "null".
			String text = value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP)
					: TextUtils.htmlEncode(String.valueOf(value));
			body.append('<').append(entry.getKey()).append('>').append(text)
					.append("</").append(entry.getKey()).append('>');
		}
		body.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return body.toString();
	}

	/** Reads the first child of the operation's response element, or null for a fault. */
	private Object readResult(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces processed, getName returns the local name, so a Fault element matches
		// whatever prefix it carries.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, "UTF-8");
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("Fault")) {
				return null;
			}
			// Depth 4 is the result element: Envelope is 1, Body 2, the operation's response 3,
			// and its first child 4.
			if (parser.getDepth() == 4) {
				return readValue(parser);
			}
		}
		return null;
	}

	/** A text element gives its text; one with child elements gives "anyType{name=value; }". */
	private String readValue(XmlPullParser parser) throws Exception {
		StringBuilder text = new StringBuilder();
		StringBuilder items = null;
		// Each nested readValue consumes its own end tag, so this loop stops at the end tag of the
		// element it started in.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (items == null) {
					items = new StringBuilder();
				}
				String name = parser.getName();
				items.append(name).append('=').append(readValue(parser)).append("; ");
			}
		}
		if (items != null) {
			return "anyType{" + items + "}";
		}
		// When there are children, whitespace between them is dropped, so
		// <r><string>a</string><string>b</string></r> gives "anyType{string=a; string=b; }". An
		// empty element yields "anyType{}", the same as an empty list.
		return text.length() == 0 ? "anyType{}" : text.toString();
	}
}
