// Part of the stand-in for the chat service that can't be had (see ChatServer): a tiny JSON reader
// and writer, independent of Android. Objects are Maps, arrays Lists, numbers Long or Double,
// plus String, Boolean and null.
package stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses by recursive descent over one shared cursor, each reader starting at its opening
 * character and leaving the cursor just past its value, and writes by recursion over maps,
 * iterables and scalars. It is looser than the JSON standard in places: number text is any run of
 * digits, '.', 'e', 'E', '+' and '-' handed to Long or Double parsing, so "01" reads as 1. Writing
 * turns NaN and infinities into null, whole doubles below 1e15 in size into integers (2.0 becomes
 * 2, read back as a Long), and other objects into their quoted toString.
 */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
	static Object parse(String text) {
		Json p = new Json(text == null ? "" : text);
		Object v = p.value();
		p.space();
		if (p.i != p.s.length()) throw p.error("trailing text");
		return v;
	}

	/** The parsed object, or an empty map when the text is not a JSON object. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> parseObject(String text) {
		try {
			Object v = parse(text);
			if (v instanceof Map) return (Map<String, Object>) v;
		} catch (IllegalArgumentException e) {
			// not an object
		}
		return new LinkedHashMap<String, Object>();
	}

	/** Shorthand for building objects: obj("a", 1, "b", "x"). */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			quote(b, (String) v);
		} else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
			b.append(v);
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) b.append("null");
			else if (d == Math.rint(d) && Math.abs(d) < 1e15) b.append((long) d);
			else b.append(d);
		} else if (v instanceof Map) {
			b.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				if (it.hasNext()) b.append(',');
			}
			b.append('}');
		} else if (v instanceof Iterable) {
			b.append('[');
			Iterator<?> it = ((Iterable<?>) v).iterator();
			while (it.hasNext()) {
				write(b, it.next());
				if (it.hasNext()) b.append(',');
			}
			b.append(']');
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String str) {
		b.append('"');
		for (int k = 0; k < str.length(); k++) {
			char c = str.charAt(k);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			case '\b': b.append("\\b"); break;
			case '\f': b.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	private void space() {
		while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\t' || s.charAt(i) == '\n' || s.charAt(i) == '\r')) i++;
	}

	private Object value() {
		space();
		if (i >= s.length()) throw error("unexpected end");
		char c = s.charAt(i);
		if (c == '{') return object();
		if (c == '[') return array();
		if (c == '"') return string();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		if (c == '-' || (c >= '0' && c <= '9')) return number();
		throw error("unexpected '" + c + "'");
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		i++;
		space();
		if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
		while (true) {
			space();
			if (i >= s.length() || s.charAt(i) != '"') throw error("expected key");
			String key = string();
			space();
			if (i >= s.length() || s.charAt(i) != ':') throw error("expected ':'");
			i++;
			m.put(key, value());
			space();
			if (i >= s.length()) throw error("unclosed object");
			char c = s.charAt(i++);
			if (c == '}') return m;
			if (c != ',') throw error("expected ',' or '}'");
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<Object>();
		i++;
		space();
		if (i < s.length() && s.charAt(i) == ']') { i++; return l; }
		while (true) {
			l.add(value());
			space();
			if (i >= s.length()) throw error("unclosed array");
			char c = s.charAt(i++);
			if (c == ']') return l;
			if (c != ',') throw error("expected ',' or ']'");
		}
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		while (true) {
			if (i >= s.length()) throw error("unclosed string");
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\') { b.append(c); continue; }
			if (i >= s.length()) throw error("bad escape");
			char e = s.charAt(i++);
			switch (e) {
			case '"': case '\\': case '/': b.append(e); break;
			case 'n': b.append('\n'); break;
			case 'r': b.append('\r'); break;
			case 't': b.append('\t'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				if (i + 4 > s.length()) throw error("bad \\u escape");
				try {
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				} catch (NumberFormatException x) {
					throw error("bad \\u escape");
				}
				i += 4;
				break;
			default: throw error("bad escape");
			}
		}
	}

	private Object number() {
		int start = i;
		if (s.charAt(i) == '-') i++;
		while (i < s.length() && "0123456789.eE+-".indexOf(s.charAt(i)) >= 0) i++;
		String n = s.substring(start, i);
		try {
			if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
				try {
					return Long.parseLong(n);
				} catch (NumberFormatException big) {
					return Double.parseDouble(n);
				}
			}
			return Double.parseDouble(n);
		} catch (NumberFormatException x) {
			throw error("bad number");
		}
	}
}
