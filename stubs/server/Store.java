/*
 * Stand-in for the vendor's CRM server (not the real server): the data of the local
 * replacement server in stubs/server.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Tables as fastjson JSONArrays of row objects, loaded from every stubs/server/seed/*.json
 * ({"table": [rows], ...}); the rows of a table that several files fill are merged in file-name
 * order. The tables are mutable: what the app uploads is stored and seen by later queries.
 * {@link #reset()} goes back to the seed. The seed folder is the system property
 * "crm.seed.dir", else stubs/server/seed under the working directory or one of its parents.
 */
public class Store {
	private static final Map<String, JSONArray> TABLES = new TreeMap<String, JSONArray>();
	private static boolean mLoaded = false;

	/** Drops all changes and loads the seed again. */
	public static synchronized void reset() {
		TABLES.clear();
		File dir = seedDir();
		File[] files = dir == null ? null : dir.listFiles((d, n) -> n.endsWith(".json"));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				try {
					String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
					JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
					for (String name : seed.keySet()) {
						rawTable(name).addAll(seed.getJSONArray(name));
					}
				} catch (IOException | RuntimeException e) {
					throw new IllegalStateException("bad seed file " + f + ": " + e.getMessage(), e);
				}
			}
		}
		mLoaded = true;
	}

	static synchronized void ensureLoaded() {
		if (!mLoaded) {
			reset();
		}
	}

	private static File seedDir() {
		String prop = System.getProperty("crm.seed.dir");
		if (prop != null) {
			return new File(prop);
		}
		File dir = new File("").getAbsoluteFile();
		while (dir != null) {
			File seed = new File(dir, "stubs/server/seed");
			if (seed.isDirectory()) {
				return seed;
			}
			dir = dir.getParentFile();
		}
		return null;
	}

	/** The table (created empty when it does not exist); changes to it are kept. */
	public static synchronized JSONArray table(String name) {
		ensureLoaded();
		return rawTable(name);
	}

	private static JSONArray rawTable(String name) {
		JSONArray t = TABLES.get(name);
		if (t == null) {
			t = new JSONArray();
			TABLES.put(name, t);
		}
		return t;
	}

	/** The rows matching the filter (the row objects themselves, so they can be changed). */
	public static synchronized JSONArray select(String table, Predicate<JSONObject> filter) {
		JSONArray out = new JSONArray();
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (filter.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The rows whose field equals the value (compared as text, so 3 matches "3"). */
	public static JSONArray find(String table, String field, Object value) {
		return select(table, r -> Objects.equals(String.valueOf(r.get(field)), String.valueOf(value)));
	}

	/** The first row whose field equals the value, or null. */
	public static JSONObject first(String table, String field, Object value) {
		JSONArray rows = find(table, field, value);
		return rows.isEmpty() ? null : rows.getJSONObject(0);
	}

	/** Adds a row; a row without "id" gets the table's largest id + 1. Returns the row's id. */
	public static synchronized int insert(String table, JSONObject row) {
		JSONArray t = table(table);
		if (!row.containsKey("id")) {
			int max = 0;
			for (Object o : t) {
				max = Math.max(max, ((JSONObject) o).getIntValue("id"));
			}
			row.put("id", max + 1);
		}
		t.add(row);
		return row.getIntValue("id");
	}

	/** Removes the rows matching the filter; returns how many. */
	public static synchronized int delete(String table, Predicate<JSONObject> filter) {
		JSONArray t = table(table);
		int before = t.size();
		t.removeIf(o -> filter.test((JSONObject) o));
		return before - t.size();
	}
}
