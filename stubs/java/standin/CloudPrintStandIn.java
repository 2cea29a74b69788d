/*
 * Stand-in for GC Print's cloud print API (the company's service, which commands the printers,
 * can't be had here). A small com.sun.net.httpserver server that answers every path the app calls
 * from the state read at start from stubs/seed.json (users, accounts, printers, jobs, materials),
 * and changes that state when the app pauses, cancels or deletes jobs. It also serves the mock API
 * as a static file host (GET /mock/<folder>/<file> from stubs/mock/) and the placeholder images in
 * stubs/images/ (GET /images/<file>), which the API's answers link to by the server's own address.
 *
 * Run alone: CloudPrintStandIn [port [seed file]] (defaults 8080 and stubs/seed.json). Tests start
 * it in-process with new CloudPrintStandIn(0, seed).start() on a free port.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CloudPrintStandIn {

    /** The header that carries the API token, as the app's header_api_token string names it. */
    public static final String TOKEN_HEADER = "X-Api-Token";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final File stubsDir;
    private final ObjectNode state;
    /** API token -> user id */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> cameraFrames = new HashMap<>();
    private final List<String> wishes = new ArrayList<>();
    /** user id -> push device token */
    private final Map<String, String> devices = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/seed.json");
        CloudPrintStandIn standIn = new CloudPrintStandIn(port, seed).start();
        System.out.println("Cloud print stand-in on http://localhost:" + standIn.port());
    }

    public CloudPrintStandIn(int port, File seed) throws IOException {
        state = (ObjectNode) JSON.readTree(seed);
        stubsDir = seed.getAbsoluteFile().getParentFile();
        long nowSeconds = System.currentTimeMillis() / 1000;
        for (JsonNode printer : state.withArray("printers")) {
            JsonNode job = printer.get("currentJob");
            if (job != null) {
                // A running job started elapsed minutes ago and ends after its estimate.
                long start = nowSeconds - job.path("elapsedBuildTimeMinutes").asLong() * 60;
                ((ObjectNode) job).put("startTime", start);
                ((ObjectNode) job).put("endTime", start + job.path("estimatedBuildTimeMinutes").asLong() * 60);
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public CloudPrintStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The current state of one printer, as the next GET of its details shows it. */
    public synchronized ObjectNode printer(String printerId) {
        return findPrinter(printerId).deepCopy();
    }

    public synchronized List<String> wishes() {
        return new ArrayList<>(wishes);
    }

    public synchronized Map<String, String> devices() {
        return new HashMap<>(devices);
    }

    private static class Reply {
        int status;
        String contentType = "application/json;charset=UTF-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, JsonNode json) {
            this.status = status;
            this.body = json.toString().getBytes(StandardCharsets.UTF_8);
        }

        Reply(String contentType, byte[] body) {
            this.status = 200;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> form = readForm(exchange);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");

        // Static files: the mock API and the images the answers link to.
        if (method.equals("GET") && path.length == 3 && path[0].equals("mock")) {
            return staticFile(new File(stubsDir, "mock/" + path[1] + "/" + path[2]));
        }
        if (method.equals("GET") && path.length == 2 && path[0].equals("images")) {
            return staticFile(new File(stubsDir, "images/" + path[1]));
        }

        if (method.equals("POST") && path.length == 1 && path[0].equals("sessions")) {
            for (JsonNode user : state.withArray("users")) {
                if (user.path("username").asText().equals(form.get("username"))
                        && user.path("password").asText().equals(form.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, user.path("id").asText());
                    return new Reply(200, JSON.createObjectNode().put("token", token));
                }
            }
            return error(403, "Invalid user name or password.");
        }

        String token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        JsonNode user = token == null ? null : find(state.withArray("users"), "id", sessions.get(token));
        if (user == null) {
            return error(401, "Not signed in or the session has expired.");
        }

        switch (method + " /" + String.join("/", path)) {
            case "DELETE /sessions":
                sessions.remove(token);
                return new Reply(200, JSON.createObjectNode());
            case "GET /sessions/me":
                return new Reply(200, JSON.createObjectNode().put("id", user.path("id").asText())
                        .put("name", user.path("name").asText())
                        .put("avatarUrl", base + "/images/" + user.path("avatar").asText()));
            case "POST /ping":
                return new Reply(200, JSON.createObjectNode());
            case "GET /accounts":
                ArrayNode accounts = JSON.createArrayNode();
                for (JsonNode accountId : user.withArray("accounts")) {
                    JsonNode account = find(state.withArray("accounts"), "id", accountId.asText());
                    accounts.addObject().put("id", account.path("id").asLong()).put("name", account.path("name").asText())
                            .put("avatarUrl", base + "/images/" + account.path("avatar").asText());
                }
                return new Reply(200, accounts);
            case "POST /wish":
                String message = form.get("message");
                if (message == null || message.trim().isEmpty()) {
                    return error(400, "The message is empty.");
                }
                wishes.add(message);
                return new Reply(200, JSON.createObjectNode().put("received", wishes.size()));
            case "POST /notifications":
                if (form.get("device") == null || form.get("device").isEmpty()) {
                    return error(400, "No device token was given.");
                }
                devices.put(user.path("id").asText(), form.get("device"));
                return new Reply(200, JSON.createObjectNode());
        }

        if (path[0].equals("accounts") && path.length >= 3) {
            return accountRoute(method, path, user, base);
        }
        return error(404, "No such path: " + method + " " + exchange.getRequestURI().getPath());
    }

    /** Everything under /accounts/:accountId/ */
    private Reply accountRoute(String method, String[] path, JsonNode user, String base) throws Exception {
        JsonNode account = find(state.withArray("accounts"), "id", path[1]);
        if (account == null || find(user.withArray("accounts"), null, path[1]) == null) {
            return error(404, "Unknown account " + path[1] + ".");
        }

        if (method.equals("GET") && path.length == 4 && path[2].equals("thumbnails")) {
            for (JsonNode printer : state.withArray("printers")) {
                if (printer.path("account").asText().equals(path[1]) && hasThumbnail(printer, path[3])) {
                    return staticFile(new File(stubsDir, "images/thumbnail.png"));
                }
            }
            return error(404, "Unknown thumbnail " + path[3] + ".");
        }
        if (!path[2].equals("printers")) {
            return error(404, "No such path.");
        }

        if (method.equals("GET") && path.length == 3) {
            if (!account.path("agents").asBoolean()) {
                return error(400, "NO_AGENTS_CONNECTED_TO_ACCOUNT");
            }
            ArrayNode items = JSON.createArrayNode();
            for (JsonNode printer : state.withArray("printers")) {
                if (printer.path("account").asText().equals(path[1])) {
                    items.add(summary(printer));
                }
            }
            return new Reply(200, page(items));
        }

        ObjectNode printer = findPrinter(path[3]);
        if (printer == null || !printer.path("account").asText().equals(path[1])) {
            return error(404, "Unknown printer " + path[3] + ".");
        }
        String status = printer.path("status").asText();
        JsonNode currentJob = printer.get("currentJob");

        if (method.equals("GET") && path.length == 4) {
            return new Reply(200, details(printer, base));
        }
        if (method.equals("GET") && path.length == 5 && path[4].equals("camera")) {
            if (!can(printer, "can_display_camera_image")) {
                return error(404, "This printer has no camera.");
            }
            int frame = cameraFrames.merge(printer.path("id").asText(), 1, Integer::sum);
            Reply image = staticFile(new File(stubsDir, "images/camera.png"));
            image.headers.put("ETag", printer.path("id").asText() + "/" + frame);
            image.headers.put("Cache-Control", "max-age=" + state.path("cameraMaxAgeSeconds").asInt(1));
            return image;
        }
        if (method.equals("POST") && path.length == 5 && path[4].equals("pause")) {
            if (!can(printer, "can_pause") || !status.equalsIgnoreCase("Printing")) {
                return error(409, "The printer cannot be paused now.");
            }
            printer.put("status", "Paused");
            return new Reply(200, JSON.createObjectNode());
        }
        if (path.length >= 6 && path[4].equals("jobs")) {
            boolean isCurrent = currentJob != null && currentJob.path("id").asText().equals(path[5]);
            JsonNode queued = find(printer.withArray("jobs"), "id", path[5]);
            if (!isCurrent && queued == null) {
                return error(404, "Unknown job " + path[5] + ".");
            }
            if (method.equals("POST") && path.length == 7 && path[6].equals("pause")) {
                if (!isCurrent || !can(currentJob, "can_stop") || !status.equalsIgnoreCase("Printing")) {
                    return error(409, "The job cannot be paused now.");
                }
                printer.put("status", "Paused");
                return new Reply(200, JSON.createObjectNode());
            }
            if (method.equals("DELETE") && path.length == 6) {
                if (isCurrent) {
                    if (!can(currentJob, "can_cancel")) {
                        return error(409, "The job cannot be cancelled.");
                    }
                    printer.remove("currentJob");
                    printer.put("status", "Cancelled");
                } else {
                    if (!can(printer, "can_delete_queued_jobs")) {
                        return error(409, "Queued jobs cannot be deleted on this printer.");
                    }
                    ArrayNode jobs = printer.withArray("jobs");
                    for (int i = 0; i < jobs.size(); i++) {
                        if (jobs.get(i) == queued) {
                            jobs.remove(i);
                            break;
                        }
                    }
                }
                return new Reply(200, JSON.createObjectNode());
            }
        }
        return error(404, "No such path.");
    }

    private ObjectNode summary(JsonNode printer) {
        ObjectNode summary = JSON.createObjectNode();
        for (String field : new String[]{"id", "name", "vendor", "type", "status"}) {
            summary.set(field, printer.get(field));
        }
        summary.put("printer_status_code", printer.path("status").asText().toUpperCase().replace(' ', '_'));
        if (printer.hasNonNull("currentJob")) {
            summary.set("currentJob", job(printer, printer.get("currentJob")));
        }
        return summary;
    }

    private ObjectNode details(JsonNode printer, String base) {
        ObjectNode details = summary(printer);
        details.put("genderImage", base + "/images/" + printer.path("genderImage").asText());
        details.set("capabilities", printer.get("capabilities"));
        details.set("materials", page(printer.withArray("materials")));
        ArrayNode queue = JSON.createArrayNode();
        for (JsonNode queued : printer.withArray("jobs")) {
            queue.add(job(printer, queued));
        }
        details.set("jobs", page(queue));
        return details;
    }

    /** A job as the API answers it: progress, slices and material use follow from its minutes. */
    private ObjectNode job(JsonNode printer, JsonNode seedJob) {
        ObjectNode job = ((ObjectNode) seedJob).deepCopy();
        job.remove("materialUse");
        if (!job.has("capabilities")) job.putArray("capabilities");
        double estimated = job.path("estimatedBuildTimeMinutes").asDouble();
        double progress = estimated > 0 ? job.path("elapsedBuildTimeMinutes").asDouble() / estimated : 0;
        job.put("progress", progress);
        job.put("lastSliceNum", Math.round(progress * job.path("totalNumSlices").asInt()));

        JsonNode use = seedJob.get("materialUse");
        if (use != null) {
            ArrayNode materials = JSON.createArrayNode(), estimates = JSON.createArrayNode();
            for (int i = 0; i < use.size(); i++) {
                JsonNode loaded = printer.withArray("materials").get(i);
                double consumed = Math.round(use.get(i).asDouble() * progress);
                ObjectNode material = materials.addObject();
                material.set("type", loaded.get("type"));
                material.set("color", loaded.get("color"));
                material.set("unit", loaded.get("unit"));
                material.put("estimatedAmount", use.get(i).asDouble());
                material.put("consumedAmount", consumed);
                estimates.addObject().put("type", loaded.path("type").asText()).put("unit", loaded.path("unit").asText())
                        .put("estimatedAmountAfterCompletion", loaded.path("amount").asDouble() - (use.get(i).asDouble() - consumed));
            }
            job.set("materials", page(materials));
            job.set("materialsEstimates", page(estimates));
        }
        return job;
    }

    private static ObjectNode page(ArrayNode items) {
        ObjectNode page = JSON.createObjectNode();
        page.set("items", items);
        page.putNull("nextPage");
        page.put("totalCount", items.size());
        return page;
    }

    private static boolean hasThumbnail(JsonNode printer, String thumbnailId) {
        if (thumbnailId.equals(printer.path("currentJob").path("thumbnailId").asText())) return true;
        return find(printer.withArray("jobs"), "thumbnailId", thumbnailId) != null;
    }

    private static boolean can(JsonNode node, String capability) {
        return find(node.withArray("capabilities"), null, capability) != null;
    }

    private ObjectNode findPrinter(String printerId) {
        return (ObjectNode) find(state.withArray("printers"), "id", printerId);
    }

    /** The first element whose field (or, with a null field, whose value) has this text. */
    private static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode element : array) {
            if ((field == null ? element : element.path(field)).asText().equals(value)) {
                return element;
            }
        }
        return null;
    }

    private static Reply error(int status, String message) {
        return new Reply(status, JSON.createObjectNode().put("error", message));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** A file as a static host sends it: its type, an ETag from its content and a cache lifetime. */
    private Reply staticFile(File file) throws Exception {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(stubsDir.getCanonicalPath())) {
            return error(404, "Not found.");
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String name = file.getName();
        Reply reply = new Reply(name.endsWith(".json") ? "application/json;charset=UTF-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream", content);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) md5.append(String.format("%02x", b));
        reply.headers.put("ETag", "\"" + md5 + "\"");
        reply.headers.put("Cache-Control", "max-age=" + state.path("cameraMaxAgeSeconds").asInt(1));
        return reply;
    }
}
