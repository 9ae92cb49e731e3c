/*
 * Stand-in for the Google Tasks service (tasks/v1) that the task library's real client
 * (google-api-services-tasks) talks to, which can't be had here. A small HTTP server on 127.0.0.1
 * keeps one user's task lists and tasks in memory and answers the requests the client sends, in the
 * service's JSON:
 *   GET   tasks/v1/users/@me/lists                    the task lists
 *   POST  tasks/v1/users/@me/lists                    a new list {"title"}
 *   GET   tasks/v1/lists/L/tasks                      the list's tasks, parents before children;
 *         ?updatedMin (changed since), showDeleted (default false), showCompleted (default true),
 *         maxResults (default 20) and pageToken (nextPageToken of the page before)
 *   POST  tasks/v1/lists/L/tasks?parent&previous      a new task, first under its parent or right
 *                                                     after previous
 *   POST  tasks/v1/lists/L/tasks/T/move?parent&previous  moves a task, subtasks with it
 *   PATCH tasks/v1/lists/L/tasks/T                    changes the fields sent (the client sends it as
 *                                                     POST with X-HTTP-Method-Override: PATCH)
 * Ids, positions (the zero-padded place among siblings), updated times, completion and the deleted
 * state are kept as the service keeps them: completing stamps the time, reopening clears it, and a
 * deleted task takes its subtasks with it. Tasks are never hidden here (nothing clears completed
 * tasks). Requests without a bearer token get 401, unknown lists and tasks 404, a parent or previous
 * task that does not fit 400. start() returns the root URL, which goes into the system property
 * "awesomecalendar.tasks.url".
 */
package com.ralvotra.awesomecalendar.hoststandin;

import com.google.api.client.util.DateTime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksServerStandIn {

	private static class Item {
		String id, parent, title, notes, status = "needsAction", due, completed, position;
		boolean deleted;
		long updated;
	}

	private static class TaskList {
		String id, title;
		long updated;
		/** Siblings keep their order in this list. */
		final List<Item> items = new ArrayList<Item>();
	}

	private final Map<String, TaskList> lists = new LinkedHashMap<String, TaskList>();
	private int nextId = 1;
	private HttpServer server;

	/** Starts on a free port of 127.0.0.1 and returns the root URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/tasks/v1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
				if (method == null)
					method = exchange.getRequestMethod();
				String[] path = exchange.getRequestURI().getRawPath().substring("/tasks/v1/".length()).split("/");
				for (int i = 0; i < path.length; i++)
					path[i] = URLDecoder.decode(path[i], "UTF-8");
				try {
					String auth = exchange.getRequestHeaders().getFirst("Authorization");
					// Any value beginning with "Bearer " is accepted here, whatever the token,
					// while the real service rejects a token it cannot verify.
					if (auth == null || !auth.startsWith("Bearer "))
						throw new Failure(401, "Login Required");
					synchronized (TasksServerStandIn.this) {
						answer(exchange, 200, serve(method, path, query(exchange), body(exchange)).toString());
					}
				} catch (Failure e) {
					// Error bodies carry only a code and a message here, while the real service's
					// errors also hold an errors array with reason and domain.
					answer(exchange, e.code, "{\"error\":{\"code\":" + e.code + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}}");
				} catch (JSONException e) {
					answer(exchange, 400, "{\"error\":{\"code\":400,\"message\":" + JSONObject.quote(e.getMessage()) + "}}");
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private JSONObject serve(String method, String[] path, Map<String, String> query, JSONObject body) throws JSONException, Failure {
		long now = System.currentTimeMillis();
		if (path.length == 3 && path[0].equals("users") && path[1].equals("@me") && path[2].equals("lists")) {
			if (method.equals("GET")) {
				JSONArray items = new JSONArray();
				// Every list comes back on one page here, with maxResults and pageToken ignored,
				// while the real service pages task lists as it pages tasks.
				for (TaskList list : lists.values())
					items.put(toJson(list));
				return new JSONObject().put("kind", "tasks#taskLists").put("items", items);
			}
			if (method.equals("POST"))
				return toJson(addList(body.optString("title"), now));
		}
		if (path.length < 3 || !path[0].equals("lists") || !path[2].equals("tasks"))
			throw new Failure(404, "Not Found");
		TaskList list = lists.get(path[1]);
		if (list == null)
			throw new Failure(404, "Task list not found");
		if (path.length == 3 && method.equals("GET"))
			return page(list, query);
		if (path.length == 3 && method.equals("POST"))
			return toJson(addTask(list, body, query.get("parent"), query.get("previous"), now));
		Item item = path.length > 3 ? find(list, path[3]) : null;
		if (item == null)
			throw new Failure(404, "Task not found");
		if (path.length == 5 && path[4].equals("move") && method.equals("POST")) {
			place(list, item, query.get("parent"), query.get("previous"), now);
			return toJson(item);
		}
		if (path.length == 4 && method.equals("PATCH")) {
			change(item, body, now);
			if (item.deleted)
				deleteChildren(list, item.id, now);
			return toJson(item);
		}
		// Other calls the real service offers, such as getting, replacing or deleting one task,
		// clearing completed tasks, or getting, changing and deleting a list, end here with 404.
		throw new Failure(404, "Not Found");
	}

	/** The tasks of a list in tree order that match the query, one page of them. */
	private JSONObject page(TaskList list, Map<String, String> query) throws JSONException {
		long updatedMin = query.containsKey("updatedMin") ? DateTime.parseRfc3339(query.get("updatedMin")).getValue() : 0;
		List<Item> found = new ArrayList<Item>();
		for (Item item : tree(list, null, new ArrayList<Item>())) {
			if (item.updated >= updatedMin && (!item.deleted || "true".equals(query.get("showDeleted")))
					&& (item.completed == null || !"false".equals(query.get("showCompleted"))))
				found.add(item);
		}
		// A page token here is only the index of the next matching task, written as text, while
		// the real service's tokens are opaque strings.
		int from = Math.min(found.size(), query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0);
		// maxResults is used as given here, with no upper limit, while the real service sends at
		// most 100 tasks per page.
		int to = Math.min(found.size(), from + (query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 20));
		JSONObject result = new JSONObject().put("kind", "tasks#tasks");
		JSONArray items = new JSONArray();
		for (Item item : found.subList(from, to))
			items.put(toJson(item));
		if (to > from)
			result.put("items", items);
		if (to < found.size())
			result.put("nextPageToken", String.valueOf(to));
		return result;
	}

	private List<Item> tree(TaskList list, String parent, List<Item> out) {
		for (Item item : list.items) {
			if (same(item.parent, parent)) {
				out.add(item);
				tree(list, item.id, out);
			}
		}
		return out;
	}

	/** Takes the fields the body names; completing stamps the time and reopening clears it. */
	private static void change(Item item, JSONObject body, long now) throws JSONException {
		if (body.has("title"))
			item.title = body.isNull("title") ? null : body.getString("title");
		if (body.has("notes"))
			item.notes = body.isNull("notes") ? null : body.getString("notes");
		// Due is kept exactly as sent here, time of day included, while the real service keeps
		// only the date and drops the time.
		if (body.has("due"))
			item.due = body.isNull("due") ? null : body.getString("due");
		if (body.has("completed"))
			item.completed = body.isNull("completed") ? null : body.getString("completed");
		if (body.has("status") && !body.isNull("status"))
			item.status = body.getString("status");
		if (body.has("deleted"))
			item.deleted = body.optBoolean("deleted");
		if (item.status.equals("needsAction"))
			item.completed = null;
		else if (item.completed == null)
			item.completed = time(now);
		item.updated = now;
	}

	private void deleteChildren(TaskList list, String parent, long now) {
		for (Item child : list.items) {
			if (same(child.parent, parent) && !child.deleted) {
				child.deleted = true;
				child.updated = now;
				deleteChildren(list, child.id, now);
			}
		}
	}

	/** Puts the item first under parent, or right after previous, then numbers the siblings anew. */
	private void place(TaskList list, Item item, String parent, String previous, long now) throws Failure {
		Item ancestor = parent == null ? null : find(list, parent);
		if (parent != null && ancestor == null)
			throw new Failure(400, "Invalid parent");
		for (; ancestor != null; ancestor = ancestor.parent == null ? null : find(list, ancestor.parent)) {
			if (ancestor == item)
				throw new Failure(400, "Invalid parent");
		}
		Item prev = previous == null ? null : find(list, previous);
		if (previous != null && (prev == null || prev == item || !same(prev.parent, parent)))
			throw new Failure(400, "Invalid previous");
		list.items.remove(item);
		int at = list.items.size();
		if (prev != null) {
			at = list.items.indexOf(prev) + 1;
		} else {
			for (int i = list.items.size() - 1; i >= 0; i--) {
				if (same(list.items.get(i).parent, parent))
					at = i;
			}
		}
		item.parent = parent;
		item.updated = now;
		list.items.add(at, item);
		Map<String, Integer> count = new HashMap<String, Integer>();
		for (Item sibling : list.items) {
			Integer n = count.get(sibling.parent);
			n = n == null ? 0 : n + 1;
			count.put(sibling.parent, n);
			String position = String.format("%020d", n);
			if (!position.equals(sibling.position)) {
				sibling.position = position;
				sibling.updated = now;
			}
		}
	}

	private static Item find(TaskList list, String id) {
		for (Item item : list.items) {
			if (item.id.equals(id))
				return item;
		}
		return null;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private TaskList addList(String title, long now) {
		TaskList list = new TaskList();
		list.id = "l" + nextId++;
		list.title = title;
		list.updated = now;
		lists.put(list.id, list);
		return list;
	}

	private Item addTask(TaskList list, JSONObject body, String parent, String previous, long now) throws JSONException, Failure {
		Item item = new Item();
		item.id = "t" + nextId++;
		change(item, body, now);
		place(list, item, parent, previous, now);
		return item;
	}

	/** Adds a list as made elsewhere; returns its id. */
	public synchronized String addList(String title) {
		return addList(title, System.currentTimeMillis()).id;
	}

	/**
	 * Adds a task as made elsewhere, last under parent (null for the top level), due on an RFC 3339
	 * date or null; returns its id.
	 */
	public synchronized String addTask(String listId, String parent, String title, String due) throws Exception {
		TaskList list = lists.get(listId);
		String last = null;
		for (Item sibling : list.items) {
			if (same(sibling.parent, parent))
				last = sibling.id;
		}
		return addTask(list, new JSONObject().put("title", title).put("due", due), parent, last, System.currentTimeMillis()).id;
	}

	/** The id of the list with this title, or null. */
	public synchronized String listId(String title) {
		for (TaskList list : lists.values()) {
			if (list.title.equals(title))
				return list.id;
		}
		return null;
	}

	/** The task with this title in any list, as the service sends it (deleted ones too), or null. */
	public synchronized JSONObject task(String title) throws JSONException {
		for (TaskList list : lists.values()) {
			for (Item item : list.items) {
				if (title.equals(item.title))
					return toJson(item);
			}
		}
		return null;
	}

	/** The titles of a list's tasks that are not deleted, parents before children, siblings in order. */
	public synchronized List<String> titles(String listId) {
		List<String> titles = new ArrayList<String>();
		for (Item item : tree(lists.get(listId), null, new ArrayList<Item>())) {
			if (!item.deleted)
				titles.add(item.title);
		}
		return titles;
	}

	private static JSONObject toJson(TaskList list) throws JSONException {
		return new JSONObject().put("kind", "tasks#taskList").put("id", list.id).put("title", list.title)
				.put("updated", time(list.updated));
	}

	private static JSONObject toJson(Item item) throws JSONException {
		// No etag, selfLink or links are written here, though the real service sends them with
		// each task.
		JSONObject json = new JSONObject().put("kind", "tasks#task").put("id", item.id).put("title", item.title)
				.put("updated", time(item.updated)).put("position", item.position).put("status", item.status)
				.put("parent", item.parent).put("notes", item.notes).put("due", item.due).put("completed", item.completed);
		if (item.deleted)
			json.put("deleted", true);
		return json;
	}

	private static String time(long millis) {
		return new DateTime(false, millis, 0).toStringRfc3339();
	}

	private static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The request's query parameters, decoded; the weather stand-in reads them the same way. */
	static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return result;
	}

	/** The request's JSON body, unzipped when the client sent it gzipped; empty when there is none. */
	private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		String text = bytes.toString("UTF-8").trim();
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
