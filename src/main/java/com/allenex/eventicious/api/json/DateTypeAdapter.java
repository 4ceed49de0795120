/*
 * Gson adapter that reads and writes Date values as ISO 8601 strings in GMT, with parsing loosened
 * for strings that lack a Z suffix or carry more than three fractional digits. read and write
 * delegate to parseDate and writeDate, and formatDate gives the same formatting outside Gson.
 */
package com.allenex.eventicious.api.json;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateTypeAdapter extends TypeAdapter {

    /**
     * Matches a dot followed by three or more digits; the first match in the string is taken as
     * the seconds fraction.
     */
    private static final Pattern ISO_FRACTION_PATTERN = Pattern.compile("\\.[0-9]{3,}");

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeDate(out, (Date) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return parseDate(in);
    }

    public Date parseDate(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String date = in.nextString();
        // dates without a zone designator are treated as UTC
        if (!date.endsWith("Z")) {
            date += "Z";
        }
        // keep at most three fractional digits
        Matcher matcher = ISO_FRACTION_PATTERN.matcher(date);
        if (matcher.find()) {
            String fraction = matcher.group(0);
            if (fraction.length() > 3) {
                // Keeps the dot and three digits, so ".123456" becomes ".123"; every occurrence of
                // the matched text in the string is replaced.
                date = date.replace(fraction, fraction.substring(0, 4));
            }
        }
        try {
            return ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (ParseException e) {
            // The exception message is the adjusted string, with any appended Z and trimmed
            // fraction.
            throw new JsonSyntaxException(date, e);
        }
    }

    public void writeDate(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(ISO8601Utils.format(value, true, TimeZone.getTimeZone("GMT")));
    }

    public static String formatDate(Date date, boolean includeMillis, boolean withSuffix) {
        String result = ISO8601Utils.format(date, includeMillis, TimeZone.getTimeZone("GMT"));
        return withSuffix ? result : result.replace("Z", "");
    }
}
