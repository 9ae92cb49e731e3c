/*
 * Stand-in for the Yahoo weather service behind YahooWeather.WeatherManager (place search and the
 * current weather of a place), which can't be had here. A small HTTP server on 127.0.0.1 keeps the
 * places and their current conditions that tests and the start run put in, and answers from them:
 *   GET /search?q=NAME          {"places":[{"woeid":"2459115","name":"New York","region":"NY, US"}]}
 *                               places whose name contains NAME, any case, "_" standing for a space
 *   GET /weather?w=WOEID&u=c|f  {"temp":21,"text":"Sunny"}, the temperature in the unit asked for;
 *                               404 for a place it does not keep
 * start() returns its address, which goes into the system property "awesomecalendar.weather.url".
 */
package com.ralvotra.awesomecalendar.hoststandin;

import static com.ralvotra.awesomecalendar.hoststandin.TasksServerStandIn.answer;
import static com.ralvotra.awesomecalendar.hoststandin.TasksServerStandIn.query;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServerStandIn {

	/** woeid -> {name, region, temperature in Celsius, conditions} */
	private final Map<String, Object[]> places = new LinkedHashMap<String, Object[]>();
	private HttpServer server;

	/** Starts on a free port of 127.0.0.1 and returns the server's address. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/search", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = query(exchange).get("q");
				JSONArray found = new JSONArray();
				try {
					synchronized (places) {
						for (Map.Entry<String, Object[]> place : places.entrySet()) {
							String placeName = (String) place.getValue()[0];
							if (name != null && placeName.toLowerCase().contains(name.replace('_', ' ').toLowerCase()))
								found.put(new JSONObject().put("woeid", place.getKey()).put("name", placeName)
										.put("region", place.getValue()[1]));
						}
					}
					answer(exchange, 200, new JSONObject().put("places", found).toString());
				} catch (JSONException e) {
					answer(exchange, 500, e.toString());
				}
			}
		});
		server.createContext("/weather", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = query(exchange);
				Object[] place;
				synchronized (places) {
					place = places.get(query.get("w"));
				}
				if (place == null) {
					answer(exchange, 404, "unknown place");
					return;
				}
				int celsius = (Integer) place[2];
				long temp = "f".equals(query.get("u")) ? Math.round(celsius * 9 / 5.0 + 32) : celsius;
				try {
					answer(exchange, 200, new JSONObject().put("temp", temp).put("text", place[3]).toString());
				} catch (JSONException e) {
					answer(exchange, 500, e.toString());
				}
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a place, or replaces its current conditions. */
	public void putPlace(int woeid, String name, String region, int celsius, String conditions) {
		synchronized (places) {
			places.put(String.valueOf(woeid), new Object[] { name, region, celsius, conditions });
		}
	}
}
