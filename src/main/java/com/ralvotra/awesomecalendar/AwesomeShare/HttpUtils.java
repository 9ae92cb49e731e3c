/*
 * Sends a plist dictionary to a share endpoint as a multipart POST and reports the outcome to an
 * AwesomeResultListener. sendData blocks the calling thread while the request runs, and the
 * listener is invoked on that thread. A completed exchange reports RESULT_SUCCESS with the
 * server's error-code header as responseCode. Each exception caught along the way reports
 * RESULT_ERROR in both code fields, with a message text.
 */
package com.ralvotra.awesomecalendar.AwesomeShare;

import com.dd.plist.NSDictionary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	/**
	 * Must be set before sendData, which calls it without checking.
	 */
	public AwesomeResultListener listener;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR = -1;
	
	public void setAwesomeResultListener(AwesomeResultListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Turns each byte into two upper-case hex digits preceded by a space. For example, {10, -1}
	 * gives " 0A FF": the negative byte's "ffffffff" is cut to its last two characters.
	 */
	public static String BinToHex(byte[] buf) {
		String res = "", token;
		
		for (int ix = 0; ix < buf.length; ix += 1) {
			token = Integer.toHexString(buf[ix]);
			
			if (token.length() >= 2) {
				token = token.substring(token.length() - 2);
			} else {
				// Pads a one-digit token with a leading zero, so 10 becomes "0a".
				for (int jx = 0; jx < (2 - token.length()); jx += 1) {
					token = "0" + token;
				}
			}
			res = res + " " + token;
		}
		return res.toUpperCase();
	}
	
	public void sendData(final int command, final NSDictionary dic, String uri) {
		// The system property "awesomecalendar.share.url" (e.g. http://127.0.0.1:8080), when set,
		// takes the place of the scheme and host of uri.
		String shareUrl = System.getProperty("awesomecalendar.share.url");
		// Keeps uri's path from the first '/' after "://" and puts it after the property value. A
		// property ending in a port with an uri ending in "/register" gives that host and port
		// followed by "/register".
		if (shareUrl != null)
			uri = shareUrl + uri.substring(uri.indexOf('/', uri.indexOf("://") + 3));
		final HttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(uri);
		post.setHeader("Accept-Charset", "UTF-8");
		post.setHeader("ENCTYPE", "multipart/form-data");		
		// Fixed multipart boundary. The dictionary is serialized to an XML plist in UTF-8 and sent
		// as the single part "data".
		MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "0xKhTmLbOuNdArY", Charset.forName("UTF-8"));
		post.setEntity(multipartContent);
		HttpParams params = httpclient.getParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);		
		// Both connecting and waiting for data time out after 60 seconds, after which execute
		// throws and the listener receives RESULT_ERROR.
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		
		try {
			ContentBody cd = new InputStreamBody(new ByteArrayInputStream(dic.toXMLPropertyList().getBytes(Charset.forName("UTF-8"))), "my-file.txt");
			multipartContent.addPart("data", cd);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onAwesomeResult(command, RESULT_ERROR, RESULT_ERROR, new StringBuilder(String.valueOf(e.getLocalizedMessage()))
			     .append(", ").append(e.getMessage()).append("Content body exception").toString());
			return ;
		}
		
		ResponseHandler<String> resHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse res) {
				try {
					InputStream is = res.getEntity().getContent();
					StringBuilder builder = new StringBuilder();
					// Defaults to "0" when the header is absent, which onAwesomeResult treats as
					// success. The first header with that name wins, and the HTTP status line is
					// never read.
					String code = "0";
					for (Header h : res.getAllHeaders()) {
						if(h.getName().equals("Awesomecalendar-Errorcode")) {
							code = h.getValue();
							break;
						}
					}
					// The answer is read as UTF-8 text, so a character split between two reads stays
					// whole.
					Reader reader = new InputStreamReader(is, "UTF-8");
					char[] b = new char[1024];

					while (true) {
						int n = reader.read(b);
						if (n == -1) break;
						builder.append(b, 0, n);
					}
					is.close();
					listener.onAwesomeResult(command, RESULT_SUCCESS, Integer.valueOf(code), builder.toString());
				} catch(IllegalStateException e) { 
					listener.onAwesomeResult(command, RESULT_ERROR, RESULT_ERROR, new StringBuilder(String.valueOf(e.getMessage())).append("Illegal state").toString()); 
				} catch(IOException e) { 
					listener.onAwesomeResult(command, RESULT_ERROR, RESULT_ERROR, new StringBuilder(String.valueOf(e.getMessage())).append("ioexeption").toString());
				}
				// The result travels through the listener, so the value returned to execute is not
				// used.
				return null;
			}
		};

		try {
			httpclient.execute(post, resHandler);
		} catch (IOException e) {
			listener.onAwesomeResult(command, RESULT_ERROR, RESULT_ERROR, new StringBuilder(String.valueOf(e.getMessage())).append("ioexeption 2").toString());
		}
  	}
}
