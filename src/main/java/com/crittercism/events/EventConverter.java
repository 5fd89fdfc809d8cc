/*
 * Converts EventMessage events between three forms: a JSON summary string, a sorted Map of plain
 * Java values, and back into an Event built with its builders. Attribute keys get a value type
 * from fixed key sets. Some sets are compiled into regex alternations so that numbered keys such
 * as thread_03_name match. The first matching type, tested in a fixed order, decides which
 * ValueField accessor is read. eventToMap and mapToEvent work as a pair: the Java type written on
 * the way out (StringBuilder for text, Long for long fields) picks the ValueField setter on the
 * way back. Times pass through epoch milliseconds, so sub-millisecond Timestamp precision is
 * dropped.
 */
package com.crittercism.events;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class EventConverter {

    /**
     * 1000, used to split epoch milliseconds into whole seconds and a remainder; MILLIS_TO_NANOS
     * is 1,000,000 and scales that remainder into the nanos field.
     */
    private static long SECONDS_TO_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private static long MILLIS_TO_NANOS = TimeUnit.MILLISECONDS.toNanos(1);

    // generated thread names
    private static String THREAD_NAME_KEY = "thread_[0-9][0-9]_name";

    static {
        // thread key formats; the results are not kept
        THREAD_NAME_KEY.replace("[0-9][0-9]", "%02d");
        "thread_[0-9][0-9]_id".replace("[0-9][0-9]", "%02d");
        "thread_[0-9][0-9]_state".replace("[0-9][0-9]", "%02d");
        "thread_[0-9][0-9]_stacktrace_txt".replace("[0-9][0-9]", "%02d");
    }

    /**
     * Matched as regex alternatives, not by set lookup. An entry containing [0-9][0-9] therefore
     * accepts any two-digit thread index, for example thread_12_state. This set is tested before
     * every other type, so a key listed here and elsewhere is read as a string.
     */
    private static Set<String> stringKeys = new HashSet(
            Arrays.asList("app_id", "app_version", "carrier", "device_model",
                          "library_version", "locale", "name", "platform",
                          "protocol_version", "system_name", "system_version",
                          "error_reason", THREAD_NAME_KEY, "thread_[0-9][0-9]_state",
                          "url", "http_method", "user_name", "app_config_app_name",
                          "arch",
                          /* add json web keys */
                          "activities", "appId", "appVersion", "deviceModel", "libraryVersion",
                          "protocolVersion", "systemName", "systemVersion"));
    /**
     * Set iteration order does not matter here, because matches() must consume the whole key, and
     * it will backtrack into whichever alternative fits.
     */
    private static Pattern stringKeyPattern = Pattern.compile(join("|", stringKeys));

    private static boolean isStringKey(String key) {
        return stringKeyPattern.matcher(key).matches();
    }

    /**
     * Text keys are kept apart from ordinary strings so that eventToMap can hand them out as
     * StringBuilder. That lets mapToEvent store them back with setFieldText instead of
     * setFieldString.
     */
    private static Set<String> textKeys = new HashSet(
            Arrays.asList("error_stacktrace_txt", "thread_[0-9][0-9]_stacktrace_txt"));
    private static Pattern textKeyPattern = Pattern.compile(join("|", textKeys));

    private static boolean isTextKey(String key) {
        return textKeyPattern.matcher(key).matches();
    }

    /**
     * Looked up by exact equality, with no regex. A numbered key placed in this set would only
     * match its literal pattern text.
     */
    private static Set<String> integerKeys = new HashSet(
            Arrays.asList("app_load_type", "app_version_code", "custom_event_type",
                          "mcc", "mnc", "session_number", "state", "user_flow_type",
                          "value", "suspect_line", "http_status_code", "net_error_table",
                          "net_error_code", "orientation",
                          /* add json web keys */
                          "appLoadType", "appVersionCode", "customEventType",
                          "sessionNumber", "userFlowType"));

    private static boolean isIntegerKey(String key) {
        return integerKeys.contains(key);
    }

    // generated thread ids
    private static String THREAD_ID_KEY = "thread_[0-9][0-9]_id";

    /**
     * Compiled to a pattern below so that any thread_NN_id key is read with getFieldLong.
     */
    private static Set<String> longKeys = new HashSet(
            Arrays.asList("active_time_millis", "elapsed_time_millis",
                          "user_flow_timeout_millis", "error_thread_id",
                          THREAD_ID_KEY,
                          "bytes_received", "bytes_sent",
                          "memory_total", "memory_usage",
                          "disk_space_total", "disk_space_free", "sd_space_total",
                          "sd_space_free",
                          /* add json web keys */
                          "activeTimeMillis", "elapsedTimeMillis", "userFlowTimeoutMillis"));
    private static Pattern longKeyPattern = Pattern.compile(join("|", longKeys));

    private static boolean isLongKey(String key) {
        return longKeyPattern.matcher(key).matches();
    }

    private static Set<String> booleanKeys = new HashSet(
            Arrays.asList("current", "is_ndk"));

    private static boolean isBooleanKey(String key) {
        return booleanKeys.contains(key);
    }

    /**
     * Kept separate from doubleKeys because the value is read with getFieldFloat. The result is
     * then boxed as Float, which mapToEvent uses to choose setFieldFloat.
     */
    private static Set<String> floatKeys = new HashSet(
            Arrays.asList("rate", "battery_level", "dpi", "xdpi","ydpi"));

    private static boolean isFloatKey(String key) {
        return floatKeys.contains(key);
    }

    private static Set<String> doubleKeys = new HashSet(
            Arrays.asList("latitude", "longitude"));

    private static boolean isDoubleKey(String key) {
        return doubleKeys.contains(key);
    }

    /**
     * Values are rebuilt from the hi and lo halves of a UUIDWrapper by toUuid.
     */
    private static Set<String> uuidKeys = new HashSet(
            Arrays.asList("device_uuid", "session_id", "crash_id",
                          /* add json web keys */
                          "deviceUuid", "sessionId"));

    private static boolean isUuidKey(String key) {
        return uuidKeys.contains(key);
    }

    /**
     * Values are stored as Timestamp, then turned into java.util.Date through epoch milliseconds.
     */
    private static Set<String> dateTimeKeys = new HashSet(
            Arrays.asList("end_time", "start_time", "sent_at",
                          /* add json web keys */
                          "endTime", "startTime"));

    private static boolean isDateTimeKey(String key) {
        return dateTimeKeys.contains(key);
    }

    // generated stack traces
    private static String THREAD_STACK_KEY = "thread_[0-9][0-9]_stacktrace";
    private static String THROWABLE_STACK_KEY = "throwable_[0-9][0-9]_stacktrace";

    /**
     * Stack traces are string lists: each key's value is read with getFieldStringList and carried
     * as a List of strings.
     */
    private static Set<String> stackTraceKeys = new HashSet(
            Arrays.asList("error_stacktrace", THREAD_STACK_KEY, THROWABLE_STACK_KEY));
    private static Pattern stackTraceKeyPattern = Pattern.compile(join("|", stackTraceKeys));

    private static boolean isStackTraceKey(String key) {
        return stackTraceKeyPattern.matcher(key).matches();
    }

    /**
     * Joins strings into a single string.
     *
     * @param separator Separator to insert between elements in the collection.
     * @param collection Strings to join.
     * @return The strings joined with the separator.
     */
    private static String join(String separator,
                               Iterable<String> collection) {
        // With separator "|" and items a and b the result is "a|b". An empty collection gives the
        // empty string, and a single item gets no separator.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String item: collection) {
            if (first)
                first = false;
            else
                sb.append(separator);
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * hi holds the most significant 64 bits and lo the least significant. toUuid and eventUuid
     * rebuild the same UUID from that split.
     */
    private static EventMessage.UUIDWrapper toUuidWrapper(UUID uuid) {
        return EventMessage.UUIDWrapper.newBuilder()
                                       .setHi(uuid.getMostSignificantBits())
                                       .setLo(uuid.getLeastSignificantBits())
                                       .build();
    }

    private static UUID toUuid(EventMessage.ValueField fv) {
        EventMessage.UUIDWrapper wrapper = fv.getFieldUUID();
        return new UUID(wrapper.getHi(), wrapper.getLo());
    }

    /**
     * The event's own id lives in its EventExtension, not in the attribute map.
     */
    private static UUID eventUuid(EventMessage.Event e) {
        EventMessage.UUIDWrapper wrapper = e.getEventExt().getEventId();
        return new UUID(wrapper.getHi(), wrapper.getLo());
    }

    /**
     * Example: 1500 ms gives seconds 1500/1000 = 1 and nanos (1500 % 1000) * 1,000,000 =
     * 500,000,000.
     */
    private static Timestamp toTimestamp(final long time) {
        return Timestamp.newBuilder()
                        .setSeconds(time / SECONDS_TO_MILLIS)
                        .setNanos((int)((time % SECONDS_TO_MILLIS) * MILLIS_TO_NANOS))
                        .build();
    }

    /**
     * Inverse of toTimestamp. Nanos are divided down to whole milliseconds, so 1 s plus
     * 500,999,999 ns gives 1500 ms.
     */
    private static long toEpochMillis(final Timestamp time) {
        return (time.getSeconds() * SECONDS_TO_MILLIS +
                time.getNanos() / MILLIS_TO_NANOS);
    }

    /**
     * Writes only type, id, optional name, reason and url, and an ISO timestamp per event. Other
     * attributes are left out.
     */
    private static String eventsToJson(EventMessage.Events events) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n")
          .append("  \"events\": [\n");

        // Each event block ends with "},\n". The comma is trimmed from the last block after the
        // loop.
        for (EventMessage.Event e : events.getEventList()) {
            sb.append("    {\n")
              .append("      \"type\": \"")
              .append(e.getType()).append("\",\n")
              .append("      \"id\": \"")
              .append(eventUuid(e).toString()).append("\",\n");

            Map<String,EventMessage.ValueField> attributes = e.getAttributeMap();

            // Some events have names, error reasons or urls
            if (attributes.containsKey("name")) {
                // JSONObject.quote escapes the value and adds the surrounding quotes. type and id
                // are written between literal quotes without escaping.
                sb.append("      \"name\": ")
                  .append(JSONObject.quote(attributes.get("name").getFieldString())).append(",\n");
            }
            if (attributes.containsKey("error_reason")) {
                sb.append("      \"reason\": ")
                  .append(JSONObject.quote(attributes.get("error_reason").getFieldString())).append(",\n");
            }
            if (attributes.containsKey("url")) {
                sb.append("      \"url\": ")
                  .append(JSONObject.quote(attributes.get("url").getFieldString())).append(",\n");
            }

            // timestamp is always the last member, so its line carries no trailing comma.
            sb.append("      \"timestamp\": \"");
            long millis = toEpochMillis(e.getTimestamp());
            sb.append(formatIsoDate(new Date(millis)));
            sb.append("\"\n");

            sb.append("    },\n");
        }
        // The last event's closing brace takes no comma.
        if (!events.getEventList().isEmpty()) {
            // Drops the ",\n" after the last event's closing brace. With no events nothing is
            // trimmed, and the output is an empty events array.
            sb.setLength(sb.length() - 2);
            sb.append("\n");
        }

        sb.append("  ]\n");
        sb.append("}\n");

        return sb.toString();
    }

    /**
     * A new formatter per call means no formatter state is shared between callers. Output is
     * always in GMT with millisecond precision and a literal Z.
     */
    private static String formatIsoDate(Date d) {
        SimpleDateFormat isoDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        isoDateFormat.setLenient(false);
        return isoDateFormat.format(d);
    }

    public static String toAnnotatedJson(EventMessage.Events events) {
        if (!"logger".equals("release")) {
            return eventsToJson(events);
        } else {
            // Writes every attribute rather than the summary fields. Each line ends with a // note
            // naming the ValueField accessor used, so the text is a readable listing rather than
            // strict JSON.
            StringBuilder sb = new StringBuilder();
            sb.append("{\n")
              .append("  \"events\": [\n");

            for (EventMessage.Event e : events.getEventList()) {
                sb.append("    {\n")
                  .append("      \"type\": \"")
                  .append(e.getType()).append("\", // string\n")
                  .append("      \"id\": \"")
                  .append(eventUuid(e).toString()).append("\", // EventExtenstion with UUIDWrapper\n");

                sb.append("      \"timestamp\": \"");
                long millis = toEpochMillis(e.getTimestamp());
                sb.append(formatIsoDate(new Date(millis)));
                sb.append("\", // Timestamp\n");

                Map<String,EventMessage.ValueField> attributes = e.getAttributeMap();

                // Same classification order as eventToMap, with text keys skipped here. The second
                // loop below writes them, so long text fields come after all other attributes.
                for (String k : attributes.keySet()) {
                    if (isStringKey(k)) {
                        sb.append("      \"").append(k).append("\": \"")
                          .append(attributes.get(k).getFieldString()).append("\", // FieldString\n");
                    } else if (isTextKey(k)) {
                      // text fields are appended after all other attributes
                    } else if (isIntegerKey(k)) {
                        sb.append("      \"").append(k).append("\": ")
                          .append(attributes.get(k).getFieldInteger()).append(", // FieldInteger\n");
                    } else if (isLongKey(k)) {
                        sb.append("      \"").append(k).append("\": ")
                          .append(attributes.get(k).getFieldLong()).append(", // FieldLong\n");
                    } else if (isBooleanKey(k)) {
                        sb.append("      \"").append(k).append("\": ")
                          .append(attributes.get(k).getFieldBoolean() ? "true" : "false").append(", // FieldBoolean\n");
                    } else if (isFloatKey(k)) {
                        sb.append("      \"").append(k).append("\": ")
                          .append(attributes.get(k).getFieldFloat()).append(", // FieldFloat\n");
                    } else if (isDoubleKey(k)) {
                        sb.append("      \"").append(k).append("\": ")
                          .append(attributes.get(k).getFieldDouble()).append(", // FieldDouble\n");
                    } else if (isUuidKey(k)) {
                        sb.append("      \"").append(k).append("\": \"")
                          .append(toUuid(attributes.get(k)).toString()).append("\", // FieldUUID\n");
                    } else if (isDateTimeKey(k)) {
                        sb.append("      \"").append(k).append("\": \"");
                        long datemillis = toEpochMillis(attributes.get(k).getFieldDateTime());
                        sb.append(formatIsoDate(new Date(datemillis)));
                        sb.append("\", // FieldDateTime\n");
                    } else if (isStackTraceKey(k)) {
                        // The list is written with List.toString, as in [a, b], so its elements
                        // are not quoted.
                        sb.append("      \"").append(k).append("\": ")
                          .append(attributes.get(k).getFieldStringList().getValueList()).append(", // FieldStringList\n");
                    } else {
                        // Keys that match no type set are written with the ValueField's own
                        // toString and flagged as unknown.
                        sb.append("      \"").append(k).append("\": \"").append(attributes.get(k)).append("\", // UNKNOWN ATTRIBUTE !!!!\n");
                    }
                }

                // Second pass over the same keys, writing only text fields, so they appear last in
                // each event.
                for (String k : attributes.keySet()) {
                    if (isTextKey(k)) {
                        sb.append("      \"").append(k).append("\": \"")
                          .append(attributes.get(k).getFieldText()).append("\", // FieldText\n");
                    }
                }
                sb.append("    },\n");
            }

            sb.append("  ]\n");
            sb.append("}\n");

            return sb.toString();
        }
    }

    /**
     * Returns a TreeMap, so keys come out in sorted order. The reserved keys event_type, event_id
     * (UUID) and event_timestamp (Date) sit beside the attribute keys. Any attribute key that
     * matches no type set stops the conversion with an IOException naming that key, and no map is
     * returned.
     */
    public static Map<String,Object> eventToMap(EventMessage.Event e) throws java.io.IOException {
        Map<String,Object> map = new TreeMap();
        map.put("event_type", e.getType());
        map.put("event_id",eventUuid(e));

        long millis = toEpochMillis(e.getTimestamp());
        Date d = new Date(millis);
        map.put("event_timestamp", d);

        Map<String,EventMessage.ValueField> attributes = e.getAttributeMap();

        for (String k : attributes.keySet()) {
            if (isStringKey(k)) {
                map.put(k, attributes.get(k).getFieldString());
            } else if (isTextKey(k)) {
                // Text is wrapped in a StringBuilder rather than returned as String. mapToEvent
                // tells text from plain strings by this type alone.
                String text = attributes.get(k).getFieldText();
                StringBuilder tb = new StringBuilder(text);
                map.put(k, tb);
            } else if (isIntegerKey(k)) {
                // Boxed as Integer, which mapToEvent checks before Long, so integer and long
                // attributes keep their ValueField kind on a round trip.
                map.put(k, attributes.get(k).getFieldInteger());
            } else if (isLongKey(k)) {
                map.put(k, attributes.get(k).getFieldLong());
            } else if (isBooleanKey(k)) {
                map.put(k, attributes.get(k).getFieldBoolean());
            } else if (isFloatKey(k)) {
                map.put(k, attributes.get(k).getFieldFloat());
            } else if (isDoubleKey(k)) {
                map.put(k, attributes.get(k).getFieldDouble());
            } else if (isUuidKey(k)) {
                map.put(k, toUuid(attributes.get(k)));
            } else if (isDateTimeKey(k)) {
                long datemillis = toEpochMillis(attributes.get(k).getFieldDateTime());
                Date date = new Date(datemillis);
                map.put(k, date);
            } else if (isStackTraceKey(k)) {
                map.put(k, attributes.get(k).getFieldStringList().getValueList());
            } else {
                map.put(k, attributes.get(k));
                throw new java.io.IOException("Unknown attribute: " + k);
            }
        }

        return map;
    }

    /**
     * Expects the reserved keys written by eventToMap and removes them from the caller's map. The
     * map is therefore changed, and the later loop sees only attributes. A missing event_id or
     * event_timestamp fails when it is first used. A value of the wrong type fails at its cast.
     */
    public static EventMessage.Event mapToEvent(Map<String,Object> map) {
        UUID uuid = (UUID)map.remove("event_id");
        EventMessage.EventExtension ext = EventMessage.EventExtension.newBuilder()
                                                                     .setEventId(toUuidWrapper(uuid))
                                                                     .build();

        String type = (String)map.remove("event_type");

        // Converted through epoch milliseconds; toTimestamp splits it back into seconds and nanos.
        Date d = (Date)map.remove("event_timestamp");
        long ts = d.getTime();

        EventMessage.Event.Builder b = EventMessage.Event.newBuilder()
                                         .setType(type)
                                         .setTimestamp(toTimestamp(ts))
                                         .setEventExt(ext);

        // Attributes are collected first and added in one putAllAttribute call when the event is
        // built.
        Map<String,EventMessage.ValueField> attrs = new TreeMap();

        if (map != null) {
            for (Map.Entry<String,Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();

                EventMessage.ValueField f;

                // Null values and values of types not listed below are skipped. Their keys do not
                // appear in the built event.
                if (val == null) {
                    continue;
                } else if (val instanceof List) {
                    // Any List is taken to hold strings and becomes a string list. This matches
                    // the stack-trace values produced by eventToMap.
                    @SuppressWarnings("unchecked")
                    List<String> strings = (List<String>)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldStringList(EventMessage.StringListWrapper
                                                                               .newBuilder()
                                                                               .addAllValue(strings)
                                                                               .build())
                                               .build();
                } else if (val instanceof UUID) {
                    UUID u = (UUID)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldUUID(toUuidWrapper(u))
                                               .build();
                } else  if (val instanceof Date) {
                    Date date = (Date)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldDateTime(toTimestamp(date.getTime()))
                                               .build();
                } else if (val instanceof String) {
                    String strVal = (String)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldString(strVal)
                                               .build();
                } else if (val instanceof StringBuilder) {
                    // A StringBuilder marks a text field, the counterpart of the wrapping done in
                    // eventToMap.
                    StringBuilder sb = (StringBuilder)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldText(sb.toString())
                                               .build();
                } else if (val instanceof Boolean) {
                    boolean bVal = (Boolean)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldBoolean(bVal)
                                               .build();
                } else if (val instanceof Integer) {
                    // Each boxed numeric type maps to its own setter. A value that should be
                    // stored as a long must be passed as a Long, not an Integer.
                    int iVal = (Integer)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldInteger(iVal)
                                               .build();
                } else if (val instanceof Long) {
                    long lVal = (Long)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldLong(lVal)
                                               .build();
                } else if (val instanceof Float) {
                    float fVal = (Float)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldFloat(fVal)
                                               .build();
                } else if (val instanceof Double) {
                    double dVal = (Double)val;
                    f = EventMessage.ValueField.newBuilder()
                                               .setFieldDouble(dVal)
                                               .build();
                } else {
                    // Unknown types are ignored
                    continue;
                }

                // The same key is never seen twice, because map entries are unique. Each surviving
                // entry gives exactly one attribute.
                attrs.put(key,f);
            }
        }

        return b.putAllAttribute(attrs).build();
    }
}
