// Replacement for the ticket-desk CRM API, which can't be had here. It serves, on 127.0.0.1 and a
// free port, every request the app makes, with JSON shaped as the app's parsers read it. It works
// on the data of stubs/crm-api/data.json and keeps its changes in memory while it runs.
package crmapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmApi {
    private static final int PAGE_SIZE = 4;
    private static final String EMPLOYEE = "Luis Gómez";

    private final HttpServer server;
    /** The data, changed in memory by the requests. */
    public final JSONObject data;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> media = new HashMap<>();
    /** "METHOD path" of each request received, in order. */
    public final List<String> requests = new ArrayList<>();

    public CrmApi() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/crm-api/data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crm-api/", this::handle);
        server.start();
    }

    /** The base address the app's setting points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/crm-api";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/crm-api".length());
            String method = ex.getRequestMethod();
            requests.add(method + " " + path);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            JSONObject body = raw.length > 0 ? new JSONObject(new String(raw, StandardCharsets.UTF_8)) : new JSONObject();

            if (path.equals("/login/") && method.equals("POST")) {
                login(ex, body);
            } else if (path.equals("/forgot-password/") && method.equals("POST")) {
                if (data.getJSONObject("user").getString("username").equals(body.optString("username")))
                    json(ex, 200, ok().put("msg", "Te hemos enviado un correo para recuperar la contraseña"));
                else
                    json(ex, 404, new JSONObject().put("detail", "Usuario no encontrado"));
            } else if (path.startsWith("/media/") && media.containsKey(path)) {
                send(ex, 200, "image/jpeg", media.get(path));
            } else if (!authorized(ex)) {
                json(ex, 401, new JSONObject().put("detail", "Las credenciales de autenticación no se proveyeron."));
            } else if (path.equals("/logout/") && method.equals("POST")) {
                tokens.remove(token(ex));
                json(ex, 200, ok().put("msg", "Sesión cerrada"));
            } else {
                route(ex, method, path, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, new JSONObject().put("detail", String.valueOf(e)));
            } catch (JSONException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> query, JSONObject body) throws IOException, JSONException {
        Matcher ticket = Pattern.compile("/tickets/(\\d+)/(interaction/)?").matcher(path);
        String get = method.equals("GET") ? path : "";
        if (get.equals("/tickets/")) {
            page(ex, path, query, filter(data.getJSONArray("tickets"), query, "subject", this::ticketRow));
        } else if (path.equals("/tickets/") && method.equals("POST")) {
            newTicket(ex, body);
        } else if (ticket.matches()) {
            JSONObject t = find(data.getJSONArray("tickets"), "id", Integer.parseInt(ticket.group(1)));
            if (t == null)
                json(ex, 404, new JSONObject().put("detail", "No encontrado."));
            else if (ticket.group(2) != null && method.equals("POST"))
                reply(ex, t, body);
            else if (method.equals("PUT"))
                updateTicket(ex, t, body);
            else
                json(ex, 200, ok().put("results", thread(t)));
        } else if (get.equals("/tickets/queues/")) {
            json(ex, 200, ok().put("results", data.getJSONArray("queues")));
        } else if (get.equals("/tickets/projects/")) {
            json(ex, 200, ok().put("results", data.getJSONArray("projects")));
        } else if (get.equals("/tickets/budgets/")) {
            page(ex, path, query, filter(data.getJSONArray("budgets"), query, "name", b -> withLink(b, "budgets")));
        } else if (path.equals("/tickets/budgets/") && method.equals("POST")) {
            actionBudget(ex, body);
        } else if (get.equals("/tickets/invoices/")) {
            page(ex, path, query, filter(data.getJSONArray("invoices"), query, "number", i -> withLink(i, "invoices")));
        } else if (get.equals("/tickets/bag-hours/")) {
            page(ex, path, query, filter(data.getJSONArray("bags"), new HashMap<>(), "name", b -> withLink(b, "bags")));
        } else if (path.equals("/tickets/edit-profile/") && method.equals("POST")) {
            String name = "/media/avatar-" + (media.size() + 1) + ".jpg";
            media.put(name, Base64.getMimeDecoder().decode(body.getString("image_profile")));
            data.getJSONObject("user").put("image_profile", url() + name);
            json(ex, 200, ok().put("results", new JSONObject().put("image_profile", url() + name)));
        } else if (path.equals("/tickets/update-token/") && method.equals("PUT")) {
            data.getJSONObject("user").put("device_token", body.getString("device_token"));
            json(ex, 200, ok().put("msg", "Token actualizado"));
        } else if (get.startsWith("/tickets/documents/")) {
            JSONObject doc = document(path.substring("/tickets/".length()));
            if (doc == null)
                json(ex, 404, new JSONObject().put("detail", "No encontrado."));
            else
                send(ex, 200, "application/pdf", pdf(doc));
        } else {
            json(ex, 404, new JSONObject().put("detail", "No encontrado."));
        }
    }

    private void login(HttpExchange ex, JSONObject body) throws IOException, JSONException {
        JSONObject user = data.getJSONObject("user");
        if (!user.getString("username").equals(body.optString("username")) || !user.getString("password").equals(body.optString("password"))) {
            json(ex, 400, new JSONObject().put("detail", "Usuario o contraseña incorrectos"));
            return;
        }
        if (body.has("device_token"))
            user.put("device_token", body.getString("device_token"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        JSONObject result = new JSONObject(user.toString());
        result.remove("password");
        result.remove("username");
        result.remove("device_token");
        json(ex, 200, ok().put("results", result.put("token", token)));
    }

    private String token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Token ") ? header.substring(6) : null;
    }

    private boolean authorized(HttpExchange ex) {
        return tokens.contains(token(ex));
    }

    private interface Row {
        JSONObject of(JSONObject item) throws JSONException;
    }

    /** The items whose status is among the "status" ids and whose text field holds "search". */
    private List<JSONObject> filter(JSONArray items, Map<String, String> query, String textField, Row row) throws JSONException {
        Set<Integer> statuses = new HashSet<>();
        for (String s : query.getOrDefault("status", "").split(","))
            if (s.matches("\\d+"))
                statuses.add(Integer.parseInt(s));
        String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int status = item.has("task_status") ? item.getInt("task_status") : item.optInt("status");
            if ((statuses.isEmpty() || statuses.contains(status)) && item.getString(textField).toLowerCase(Locale.ROOT).contains(search))
                result.add(row.of(item));
        }
        return result;
    }

    private void page(HttpExchange ex, String path, Map<String, String> query, List<JSONObject> items) throws IOException, JSONException {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int from = (page - 1) * PAGE_SIZE, to = Math.min(items.size(), from + PAGE_SIZE);
        Object next = JSONObject.NULL;
        if (to < items.size()) {
            query.put("page", String.valueOf(page + 1));
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String, String> e : query.entrySet())
                q.append(q.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
            next = url() + path + "?" + q;
        }
        JSONArray results = new JSONArray(items.subList(Math.min(from, to), to));
        JSONObject answer = ok().put("next", next);
        if (path.equals("/tickets/bag-hours/"))
            answer.put("results", new JSONObject().put("available_hours", data.getString("available_hours")).put("bags", results));
        else
            answer.put("results", results);
        json(ex, 200, answer);
    }

    private JSONObject ticketRow(JSONObject t) throws JSONException {
        JSONArray interactions = t.getJSONArray("interactions");
        JSONObject last = interaction(interactions.getJSONObject(interactions.length() - 1), 0);
        JSONObject row = new JSONObject();
        for (String key : Arrays.asList("id", "type", "task_status", "priority", "estimated_time", "subject", "to_bill", "is_archived", "is_approved"))
            if (t.has(key))
                row.put(key, t.get(key));
        return row.put("last_interaction_time", last.get("elapsed_time"))
                .put("last_interaction_photo", last.get("author_photo"))
                .put("last_interaction_initials", last.get("author_initials"))
                .put("last_interaction_color", last.get("author_color"))
                .put("contact_name", userName())
                .put("project_name", find(data.getJSONArray("projects"), "id", t.getInt("project")).getString("name"));
    }

    private JSONObject thread(JSONObject t) throws JSONException {
        JSONArray interactions = new JSONArray();
        for (int i = 0; i < t.getJSONArray("interactions").length(); i++)
            interactions.put(interaction(t.getJSONArray("interactions").getJSONObject(i), t.getInt("id") * 100 + i));
        JSONObject thread = new JSONObject().put("id", t.getInt("id")).put("estimated_time", t.get("estimated_time"))
                .put("is_estimated", t.getBoolean("is_estimated")).put("interactions", interactions);
        return t.has("is_approved") ? thread.put("is_approved", t.getBoolean("is_approved")) : thread;
    }

    private JSONObject interaction(JSONObject i, int id) throws JSONException {
        boolean employee = i.getString("author").equals("employee");
        JSONObject user = data.getJSONObject("user");
        return new JSONObject().put("id", id).put("elapsed_time", i.getString("elapsed_time"))
                .put("description", i.getString("description")).put("is_employee", employee)
                .put("author_name", employee ? EMPLOYEE : userName())
                .put("author_photo", employee ? "" : user.getString("image_profile"))
                .put("author_initials", employee ? "LG" : user.getString("initials"))
                .put("author_color", employee ? "#43A047" : user.getString("color"));
    }

    private String userName() throws JSONException {
        JSONObject user = data.getJSONObject("user");
        return user.getString("first_name") + " " + user.getString("last_name");
    }

    private void reply(HttpExchange ex, JSONObject t, JSONObject body) throws IOException, JSONException {
        String text = body.optString("description").trim();
        if (text.isEmpty()) {
            json(ex, 400, new JSONObject().put("detail", "La descripción es obligatoria"));
            return;
        }
        t.getJSONArray("interactions").put(new JSONObject().put("author", "user").put("elapsed_time", "ahora").put("description", text));
        json(ex, 200, ok().put("msg", "Respuesta enviada"));
    }

    private void updateTicket(HttpExchange ex, JSONObject t, JSONObject body) throws IOException, JSONException {
        if (body.optInt("approve") == 1)
            t.put("is_approved", true);
        if (body.optInt("archive") == 1)
            t.put("is_archived", true);
        if (body.has("status"))
            t.put("task_status", body.getInt("status"));
        json(ex, 200, ok().put("msg", "Ticket actualizado"));
    }

    private void newTicket(HttpExchange ex, JSONObject body) throws IOException, JSONException {
        if (body.optString("subject").isEmpty() || body.optString("description").isEmpty()
                || find(data.getJSONArray("projects"), "id", body.optInt("project")) == null
                || find(data.getJSONArray("queues"), "id", body.optInt("queue")) == null) {
            json(ex, 400, new JSONObject().put("detail", "Faltan datos del ticket"));
            return;
        }
        JSONArray tickets = data.getJSONArray("tickets");
        int id = 0;
        for (int i = 0; i < tickets.length(); i++)
            id = Math.max(id, tickets.getJSONObject(i).getInt("id"));
        id++;
        tickets.put(new JSONObject().put("id", id).put("type", 5).put("task_status", body.optBoolean("backlog") ? 9 : 0)
                .put("priority", 0).put("estimated_time", JSONObject.NULL).put("is_estimated", false)
                .put("subject", body.getString("subject")).put("project", body.getInt("project"))
                .put("queue", body.getInt("queue")).put("to_bill", false).put("is_archived", false)
                .put("interactions", new JSONArray().put(new JSONObject().put("author", "user")
                        .put("elapsed_time", "ahora").put("description", body.getString("description")))));
        json(ex, 201, ok().put("msg", "Ticket #" + id + " creado"));
    }

    private void actionBudget(HttpExchange ex, JSONObject body) throws IOException, JSONException {
        JSONObject budget = find(data.getJSONArray("budgets"), "id", body.optInt("estimate"));
        int approve = body.optInt("approve");
        if (budget == null || budget.getInt("status") != 2 || (approve != 1 && approve != 3)) {
            json(ex, 400, new JSONObject().put("detail", "El presupuesto no está pendiente"));
            return;
        }
        budget.put("status", approve).put("status_name", approve == 1 ? "Aprobado" : "Denegado");
        json(ex, 200, ok().put("msg", approve == 1 ? "Presupuesto aprobado" : "Presupuesto denegado"));
    }

    /** A copy of the list's item with its pdf_link. */
    private static JSONObject withLink(JSONObject item, String list) throws JSONException {
        return new JSONObject(item.toString()).put("pdf_link", pdfLink(item, list));
    }

    /** The link of the item's PDF, "documents/budget-11.pdf" for example. */
    private static String pdfLink(JSONObject item, String list) throws JSONException {
        String name = list.equals("bags") ? "bag-" + item.getString("date") : list.substring(0, list.length() - 1) + "-" + item.getInt("id");
        return "documents/" + name + ".pdf";
    }

    private JSONObject document(String link) throws JSONException {
        for (String list : Arrays.asList("budgets", "invoices", "bags")) {
            JSONArray items = data.getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (link.equals(pdfLink(item, list)))
                    return item;
            }
        }
        return null;
    }

    /** A one-page PDF listing the document's fields. */
    private static byte[] pdf(JSONObject doc) throws JSONException {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL\n");
        for (java.util.Iterator<String> keys = doc.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String line = key + ": " + doc.get(key).toString().replaceAll("<[^>]*>", "");
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") ' \n");
        }
        text.append("ET");
        String stream = text.toString();
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JSONObject find(JSONArray items, String key, int value) throws JSONException {
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).optInt(key, -1) == value)
                return items.getJSONObject(i);
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 1);
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
