/*
 * Part of the stand-in for the app's servers (see StubServer): Solr's select handler over the documents that Backend
 * holds for each core. It understands what the app sends: field:value terms with * wildcards and \ escapes, AND / OR
 * and parentheses, fq (also {!geofilt sfield=..} with pt and d in km), sort (fields and geodist(), asc|desc), start
 * and rows.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Solr {

    static String select(String core, StubServer.Request request) {
        List<JsonObject> all = Backend.core(core);
        if (all == null) return null;
        String sfield = request.param("sfield");
        String pt = request.param("pt");
        String d = request.param("d");
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        String q = request.param("q");
        if (q != null && !q.trim().isEmpty()) filters.add(new Parser(q).parse());
        List<String> fqs = request.params.get("fq");
        if (fqs != null) {
            for (String fq : fqs) {
                fq = fq.trim();
                if (fq.startsWith("{!")) {
                    int end = fq.indexOf('}');
                    String local = fq.substring(2, end);
                    String field = sfield, point = pt, dist = d;
                    Matcher m = Pattern.compile("(\\w+)=(\\S+)").matcher(local);
                    while (m.find()) {
                        if (m.group(1).equals("sfield")) field = m.group(2);
                        if (m.group(1).equals("pt")) point = m.group(2);
                        if (m.group(1).equals("d")) dist = m.group(2);
                    }
                    if (sfield == null) sfield = field;
                    if (local.startsWith("geofilt")) {
                        final String f = field;
                        final double[] p = point(point);
                        final double km = Double.parseDouble(dist.trim());
                        filters.add(doc -> {
                            double[] at = point(str(doc.get(f)));
                            return p != null && at != null && haversine(p, at) <= km;
                        });
                    }
                    String rest = fq.substring(end + 1).trim();
                    if (!rest.isEmpty()) filters.add(new Parser(rest).parse());
                } else if (!fq.isEmpty()) {
                    filters.add(new Parser(fq).parse());
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : all) {
            boolean ok = true;
            for (Predicate<JsonObject> filter : filters) ok &= filter.test(doc);
            if (ok) found.add(doc);
        }
        String sort = request.param("sort");
        if (sort != null && !sort.trim().isEmpty()) {
            Comparator<JsonObject> order = null;
            for (String clause : sort.trim().split("\\s*,\\s*")) {
                String[] parts = clause.trim().split("\\s+");
                Comparator<JsonObject> c;
                if (parts[0].startsWith("geodist(")) {
                    final String f = sfield;
                    final double[] p = point(pt);
                    c = Comparator.comparingDouble(doc -> {
                        double[] at = point(str(doc.get(f)));
                        return p == null || at == null ? Double.MAX_VALUE : haversine(p, at);
                    });
                } else {
                    final String f = parts[0];
                    c = (a, b) -> compare(str(a.get(f)), str(b.get(f)));
                }
                if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) c = c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
            found.sort(order);
        }
        int start = Backend.intOf(request.param("start"), 0);
        int rows = Backend.intOf(request.param("rows"), 10);
        JsonArray docs = new JsonArray();
        // The fl parameter is never read, so each matching document is returned whole; Solr limits
        // the returned fields to those fl names.
        for (int i = start; i < found.size() && i < (long) start + rows; i++) docs.add(found.get(i).deepCopy());
        JsonObject response = new JsonObject();
        response.addProperty("numFound", found.size());
        response.addProperty("start", start);
        response.add("docs", docs);
        JsonObject header = new JsonObject();
        header.addProperty("status", 0);
        // QTime is always 0 here, unlike Solr, which reports the milliseconds the query actually
        // took.
        header.addProperty("QTime", 0);
        JsonObject root = new JsonObject();
        root.add("responseHeader", header);
        root.add("response", response);
        return root.toString();
    }

    /**
     * Values compare as numbers when both parse as doubles and otherwise as text ignoring case,
     * with missing values last before any reversal; Solr instead sorts by the field's schema type,
     * so string fields there compare case-sensitively.
     */
    private static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double[] point(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Lucene's classic parser with OR as the default operator: clauses joined by AND are required, and the other
     * clauses count only when no clause is required (at least one of them must match then).
     */
    private static class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Predicate<JsonObject> parse() {
            Predicate<JsonObject> p = query(null);
            return p == null ? doc -> true : p;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean word(String w) {
            skip();
            if (s.startsWith(w, i) && (i + w.length() == s.length() || Character.isWhitespace(s.charAt(i + w.length())) || s.charAt(i + w.length()) == '(')) {
                i += w.length();
                return true;
            }
            return false;
        }

        private boolean atEnd() {
            skip();
            return i >= s.length() || s.charAt(i) == ')';
        }

        private Predicate<JsonObject> query(String field) {
            List<Predicate<JsonObject>> clauses = new ArrayList<>();
            List<Boolean> required = new ArrayList<>();
            while (!atEnd()) {
                boolean and = word("AND");
                if (!and) word("OR");
                if (atEnd()) break;
                Predicate<JsonObject> p = clause(field);
                if (p == null) continue;
                if (and && !required.isEmpty()) required.set(required.size() - 1, true);
                clauses.add(p);
                required.add(and);
            }
            if (clauses.isEmpty()) return null;
            return doc -> {
                boolean anyMust = false, anyShould = false, shouldHit = false;
                for (int k = 0; k < clauses.size(); k++) {
                    boolean hit = clauses.get(k).test(doc);
                    if (required.get(k)) {
                        anyMust = true;
                        if (!hit) return false;
                    } else {
                        anyShould = true;
                        shouldHit |= hit;
                    }
                }
                return anyMust || !anyShould || shouldHit;
            };
        }

        private Predicate<JsonObject> group(String field) {
            i++;
            Predicate<JsonObject> p = query(field);
            skip();
            if (i < s.length() && s.charAt(i) == ')') i++;
            return p;
        }

        private Predicate<JsonObject> clause(String field) {
            skip();
            if (i < s.length() && s.charAt(i) == '(') return group(field);
            if (s.startsWith("*:*", i)) {
                i += 3;
                return doc -> true;
            }
            // a term: [field:]value, where the value may itself be a group
            int startTerm = i;
            StringBuilder name = new StringBuilder();
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.')) name.append(s.charAt(i++));
            if (name.length() > 0 && i < s.length() && s.charAt(i) == ':') {
                i++;
                if (i < s.length() && s.charAt(i) == '(') return group(name.toString());
                return term(name.toString(), value());
            }
            i = startTerm;
            String v = value();
            // A character that starts no term is skipped rather than rejected, so malformed
            // queries still match something; Solr answers such a query with a 400 syntax error.
            if (v.isEmpty()) {
                i++;
                return null;
            }
            return term(field, v);
        }

        /** Reads one value as a regex: escapes are literal, * is a wildcard. */
        private String value() {
            StringBuilder regex = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c) || c == ')') break;
                if (c == '\\' && i + 1 < s.length()) {
                    regex.append(Pattern.quote(String.valueOf(s.charAt(i + 1))));
                    i += 2;
                    continue;
                }
                if (c == '*') regex.append(".*");
                else regex.append(Pattern.quote(String.valueOf(c)));
                i++;
            }
            return regex.toString();
        }

        private static Predicate<JsonObject> term(String field, String regex) {
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            return doc -> {
                // A term without a field is matched against every field of the document, unlike
                // Solr, which searches only the default field (df).
                if (field == null) {
                    for (String key : doc.keySet()) if (matches(p, doc.get(key))) return true;
                    return false;
                }
                return matches(p, doc.get(field));
            };
        }

        private static boolean matches(Pattern p, JsonElement value) {
            if (value == null || value.isJsonNull()) return false;
            if (value.isJsonArray()) {
                for (JsonElement e : value.getAsJsonArray()) if (matches(p, e)) return true;
                return false;
            }
            String v = str(value);
            // The match is a case-insensitive regex over the whole stored text, with no
            // tokenizing; Solr matches against the terms its analyzers produce, so a word inside a
            // longer text field matches there but not here.
            return v != null && p.matcher(v.toLowerCase(Locale.ROOT)).matches() || v != null && p.matcher(v).matches();
        }
    }
}
