/*
 * Stand-in for the share server behind AwesomeShare, AwesomeShareRegister and BaseActivity (the
 * share-api, share-server and calendar-backend hosts), which can't be had here. A small HTTP server
 * on 127.0.0.1 takes each request as HttpUtils.sendData posts it: a multipart upload whose part
 * "data" holds an XML property list. It answers with the result in the header
 * "Awesomecalendar-Errorcode" (0 success, 403 number registered on another device, 401 unknown
 * number or device, 400 no readable "data" part) and, for searchuser and checkupdate, a plist body.
 *   /register        phonenumber, deviceid, name, country_code, apid: keeps the user by number;
 *                    the same number from another device is refused with 403
 *   /deleteaccount   removes the user and what was waiting for them
 *   /searchuser      contacts (numbers): answers {contacts: [{phonenumber}]}, the registered ones
 *   /sendevent, /sendnote, /sendtodo   receivers (numbers): each registered receiver gets a copy of
 *                    the request's other fields with a unique "key", "sender", "sendername" and
 *                    "post_date"
 *   /checkupdate     answers {events, notes, todos}, each an array (maybe empty) of every item
 *                    waiting for the user, whatever fromdate says, until they are acknowledged
 *   /received        events, notes, todos (keys): drops those items from the user's waiting ones
 * All but register need a registered number sent from its device. The app looks for the header
 * name in exactly this case, which com.sun.net.httpserver would rewrite to
 * "Awesomecalendar-errorcode", so the server reads and writes HTTP/1.1 on a plain socket: the
 * request line, headers, a body of Content-Length or chunked, "100 Continue" when asked, and one
 * answer per connection. start() returns the server's address, which goes into the system property
 * "awesomecalendar.share.url".
 */
package com.ralvotra.awesomecalendar.hoststandin;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareServerStandIn {

	private static final String[] KINDS = { "events", "notes", "todos" };

	private static class User {
		String deviceId;
		String name;
		/** kind ("events", "notes", "todos") -> waiting items by key */
		final Map<String, Map<String, NSDictionary>> waiting = new LinkedHashMap<String, Map<String, NSDictionary>>();
	}

	/** phone number -> user */
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private int lastKey = 0;
	private ServerSocket server;

	/** Starts on a free port of 127.0.0.1 and returns the server's address. */
	public String start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					final Socket connection;
					try {
						connection = server.accept();
					} catch (IOException e) {
						return; // stopped
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							serve(connection);
						}
					}).start();
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve(Socket connection) {
		try {
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = connection.getOutputStream();
			String[] requestLine = line(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			// A header sent more than once keeps only its last value here, whereas an HTTP/1.1
			// server may join the repeated values into one comma-separated value.
			for (String header = line(in); header.length() > 0; header = line(in)) {
				int colon = header.indexOf(':');
				if (colon > 0)
					headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
			}
			byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? chunked(in)
					: read(in, headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0);

			NSDictionary request = data(headers.get("content-type"), body);
			NSDictionary response = new NSDictionary();
			int code;
			if (request == null || requestLine.length < 2) {
				code = 400;
			} else {
				synchronized (users) {
					code = answer(requestLine[1], request, response);
				}
			}
			byte[] answer = response.count() > 0 ? response.toXMLPropertyList().getBytes("UTF-8") : new byte[0];
			out.write(("HTTP/1.1 200 OK\r\nAwesomecalendar-Errorcode: " + code
					+ "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + answer.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(answer);
			out.flush();
		} catch (IOException e) {
			// the client went away; nothing to answer
		} finally {
			try {
				connection.close();
			} catch (IOException e) {
			}
		}
	}

	/** Does what path asks, fills response and returns the error code. */
	private int answer(String path, NSDictionary request, NSDictionary response) {
		String phone = text(request, "phonenumber");
		String deviceId = text(request, "deviceid");
		User user = users.get(phone);
		if (path.equals("/register")) {
			if (phone == null || deviceId == null)
				return 400;
			if (user != null && !user.deviceId.equals(deviceId))
				return 403;
			user = new User();
			user.deviceId = deviceId;
			user.name = text(request, "name");
			users.put(phone, user);
			return 0;
		}
		if (user == null || !user.deviceId.equals(deviceId))
			return 401;

		if (path.equals("/deleteaccount")) {
			users.remove(phone);
		} else if (path.equals("/searchuser")) {
			List<String> found = new ArrayList<String>();
			for (String number : strings(request, "contacts")) {
				if (users.containsKey(number) && !found.contains(number))
					found.add(number);
			}
			NSArray contacts = new NSArray(found.size());
			for (int i = 0; i < found.size(); i++) {
				NSDictionary contact = new NSDictionary();
				contact.put("phonenumber", found.get(i));
				contacts.setValue(i, contact);
			}
			response.put("contacts", contacts);
		} else if (path.equals("/sendevent") || path.equals("/sendnote") || path.equals("/sendtodo")) {
			String kind = KINDS[Arrays.asList("/sendevent", "/sendnote", "/sendtodo").indexOf(path)];
			for (String number : strings(request, "receivers")) {
				User receiver = users.get(number);
				if (receiver == null)
					continue;
				NSDictionary item = new NSDictionary();
				for (Map.Entry<String, NSObject> field : request.entrySet()) {
					if (!Arrays.asList("phonenumber", "deviceid", "receivers").contains(field.getKey()))
						item.put(field.getKey(), field.getValue());
				}
				String key = "item" + (++lastKey);
				item.put("key", key);
				item.put("sender", phone);
				item.put("sendername", user.name);
				item.put("post_date", new NSDate(new Date()));
				waiting(receiver, kind).put(key, item);
			}
		} else if (path.equals("/checkupdate")) {
			for (String kind : KINDS) {
				Map<String, NSDictionary> items = waiting(user, kind);
				response.put(kind, new NSArray(items.values().toArray(new NSObject[items.size()])));
			}
		} else if (path.equals("/received")) {
			for (String kind : KINDS) {
				for (String key : strings(request, kind))
					waiting(user, kind).remove(key);
			}
		} else {
			return 404;
		}
		return 0;
	}

	private static Map<String, NSDictionary> waiting(User user, String kind) {
		Map<String, NSDictionary> items = user.waiting.get(kind);
		if (items == null) {
			items = new LinkedHashMap<String, NSDictionary>();
			user.waiting.put(kind, items);
		}
		return items;
	}

	private static String text(NSDictionary dic, String key) {
		return dic.get(key) != null ? dic.get(key).toString() : null;
	}

	private static List<String> strings(NSDictionary dic, String key) {
		List<String> result = new ArrayList<String>();
		if (dic.get(key) instanceof NSArray) {
			for (NSObject value : ((NSArray) dic.get(key)).getArray())
				result.add(value.toString());
		}
		return result;
	}

	/** A line of the request head, without its CRLF. */
	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	private static byte[] read(InputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		for (int done = 0, n; done < length; done += n) {
			n = in.read(bytes, done, length - done);
			if (n < 0)
				throw new IOException("body cut short");
		}
		return bytes;
	}

	/** A chunked body: chunks of "size in hex CRLF data CRLF", up to a size of 0 and the trailer. */
	private static byte[] chunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0;) {
			body.write(read(in, size));
			line(in);
		}
		while (line(in).length() > 0) {
			// trailer headers, unused
		}
		return body.toByteArray();
	}

	/** The plist in the multipart part named "data", or null if there is none to read. */
	private static NSDictionary data(String type, byte[] bytes) throws IOException {
		int at = type != null ? type.indexOf("boundary=") : -1;
		if (at < 0)
			return null;
		String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].trim();
		// ISO-8859-1 keeps one char per byte, so positions in the text are positions in the body.
		String body = new String(bytes, "ISO-8859-1");

		for (String part : body.split(boundary)) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"data\""))
				continue;
			String content = part.substring(headersEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			try {
				return (NSDictionary) XMLPropertyListParser.parse(content.getBytes("ISO-8859-1"));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
