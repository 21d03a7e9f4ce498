// Stand-in for the app's backend, which can't be had: its state and endpoints (see the class comment).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the state and the endpoints of the app's backend: workers and their tokens, orders
 * with job steps, attempts and item lines, warehouse customers with delivery orders, items,
 * promotions and uploaded images. Everything lives in memory, seeded from stubs/backend/seed.json
 * (order and delivery order days are offsets from today). Replies use the keys the app's model
 * classes read.
 */
class Backend {

    static final ObjectMapper JSON = new ObjectMapper();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String IMAGE_BASE = "https://api-host.example/uploads/";

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final JsonNode seed;
    private final Map<Integer, ObjectNode> workers = new LinkedHashMap<>();
    private final Map<Integer, ObjectNode> orders = new LinkedHashMap<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final ArrayNode locations = JSON.createArrayNode();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    Backend(File seedFile) throws IOException {
        seed = JSON.readTree(seedFile);
        LocalDate today = LocalDate.now();
        for (JsonNode worker : seed.get("workers")) {
            workers.put(worker.get("id").asInt(), (ObjectNode) worker);
        }
        for (JsonNode node : seed.get("orders")) {
            ObjectNode order = (ObjectNode) node;
            order.put("drop_off_date", today.plusDays(order.remove("day").asInt()) + " " + order.get("drop_off_time").asText() + ":00");
            for (JsonNode step : order.get("job_steps")) {
                ((ObjectNode) step).put("order_id", order.get("id").asInt());
                ((ObjectNode) step).withArray("order_attempts");
            }
            orders.put(order.get("id").asInt(), order);
        }
        for (JsonNode customer : seed.get("customers")) {
            for (JsonNode deliveryOrder : customer.get("delivery_orders")) {
                ((ObjectNode) deliveryOrder).put("handling_out_date", today.plusDays(((ObjectNode) deliveryOrder).remove("day").asInt()).toString());
            }
        }
        seed.get("uploads").fields().forEachRemaining(e -> uploads.put(e.getKey(), Base64.getDecoder().decode(e.getValue().asText())));
    }

    synchronized Reply handle(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) throws IOException {
        String route = method + " " + path;
        if (route.equals("POST /api/login")) {
            return login(JSON.readTree(body));
        }
        // Unlike the Play Store, whose details page depends on the app named in the id query
        // parameter, this stub ignores the query and returns the same short page, holding only the
        // seeded app_version in a softwareVersion element and padded to at least 400 characters.
        if (route.equals("GET /store/apps/details")) {
            StringBuilder page = new StringBuilder("<html><body><div itemprop=\"softwareVersion\"> ")
                    .append(seed.get("app_version").asText()).append(" </div>");
            while (page.length() < 400) {
                page.append("<p>TaskMe</p>");
            }
            return new Reply(200, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        if (method.equals("GET") && path.startsWith("/uploads/")) {
            byte[] image = uploads.get(path.substring("/uploads/".length()));
            return image == null ? error(404, "No such image") : new Reply(200, "image/png", image);
        }
        String authorization = headers.getOrDefault("authorization", "");
        Integer workerId = authorization.startsWith("Bearer ") ? accessTokens.get(authorization.substring(7)) : null;
        if (workerId == null) {
            return error(401, "Unauthenticated.");
        }
        ObjectNode worker = workers.get(workerId);
        switch (route) {
            case "GET /worker/api/profile/workers":
                return ok(profile(worker));
            case "GET /api/application_company_settings":
                return ok(JSON.createObjectNode()
                        .setAll(Map.of("application_company_settings", seed.get("application_company_settings"),
                                "order_statuses", seed.get("order_statuses"))));
            case "GET /api/workers/me/orders":
                return jobList(workerId, query);
            case "GET /api/orders":
                ArrayNode found = JSON.createArrayNode();
                for (ObjectNode order : orders.values()) {
                    if (matches(order, query.getOrDefault("search", ""))) {
                        found.add(order);
                    }
                }
                return ok(found);
            case "POST /api/orders/assign/order":
                return batchUpdate(JSON.readTree(body));
            case "POST /api/upload_base64":
                JsonNode raw = JSON.readTree(body).get("raw");
                return raw == null ? error(400, "raw is required") : ok(status(true).put("url", store(raw.asText())));
            case "POST /api/logout":
                accessTokens.remove(authorization.substring(7));
                return ok(status(true));
            case "POST /api/locations":
                locations.add(((ObjectNode) JSON.readTree(body)).put("worker_id", workerId)
                        .put("received_at", LocalDateTime.now().format(TIME)));
                return ok(status(true));
            case "GET /api/locations":
                return ok(status(true).set("result", locations));
            case "GET /api/reject_reasons":
            case "GET /api/recipient_types":
            case "GET /api/notes":
                return ok(status(true).set("result", seed.get(path.substring("/api/".length()))));
            case "GET /worker/api/customers":
                ArrayNode customers = JSON.createArrayNode();
                for (JsonNode customer : seed.get("customers")) {
                    ObjectNode copy = customer.deepCopy();
                    copy.remove("delivery_orders");
                    customers.add(copy);
                }
                return ok(JSON.createObjectNode().set("result", customers));
            case "GET /worker/api/scan/do_out":
                return deliveryOrders(query);
            case "POST /worker/api/scan/do_out":
                return scanLine(JSON.readTree(body));
            case "GET /worker/api/order_details":
                return balance(query);
            case "GET /api/promotions/enabled":
                for (JsonNode promotion : seed.get("promotions")) {
                    if (promotion.get("enabled").asBoolean()) {
                        return ok(JSON.createObjectNode().put("id", promotion.get("id").asInt())
                                .put("title", promotion.get("title").asText()).put("enabled", true)
                                .put("date_time_start", day(promotion.get("start_day").asInt()))
                                .put("date_time_end", day(promotion.get("end_day").asInt())));
                    }
                }
                return error(404, "No promotion is enabled");
            case "GET /api/items":
                ArrayNode items = JSON.createArrayNode();
                for (JsonNode item : seed.get("items")) {
                    for (JsonNode category : seed.get("categories")) {
                        if (category.get("id").equals(item.get("sub_category_id"))) {
                            items.add(((ObjectNode) item.deepCopy()).set("sub_category", category));
                        }
                    }
                }
                return ok(items);
        }
        String[] parts = path.split("/");
        int id = parts.length == 4 && parts[3].matches("\\d+") ? Integer.parseInt(parts[3]) : -1;
        if (method.equals("GET") && path.startsWith("/api/orders/") && orders.containsKey(id)) {
            return ok(orders.get(id));
        }
        if (method.equals("GET") && path.startsWith("/api/job_steps/")) {
            ObjectNode step = step(id);
            if (step != null) {
                return ok(status(true).set("result", step));
            }
        }
        if (method.equals("GET") && path.startsWith("/api/workers/") && workers.containsKey(id)) {
            ArrayNode theirs = JSON.createArrayNode();
            for (ObjectNode order : orders.values()) {
                if (takes(id, order)) {
                    theirs.add(order);
                }
            }
            return ok(JSON.createObjectNode().setAll(Map.of("worker", profile(workers.get(id)), "orders", theirs)));
        }
        return error(404, "Not found");
    }

    /** Checks the email and password of a seeded worker and issues a new pair of tokens. */
    Reply login(JsonNode body) {
        for (ObjectNode worker : workers.values()) {
            if (worker.get("email").asText().equalsIgnoreCase(body.path("email").asText())
                    && worker.get("password").asText().equals(body.path("password").asText())) {
                String access = token();
                accessTokens.put(access, worker.get("id").asInt());
                ObjectNode reply = JSON.createObjectNode();
                reply.putObject("token").put("token_type", "Bearer").put("access_token", access).put("refresh_token", token());
                reply.set("worker", profile(worker));
                return ok(reply);
            }
        }
        return error(401, "The user credentials were incorrect.");
    }

    /**
     * The worker's orders whose drop-off day lies between the dates, in the listed statuses,
     * matching the search, grouped by status (in the order asked) and then by day.
     */
    Reply jobList(int workerId, Map<String, String> query) {
        String start = query.getOrDefault("start_date", "");
        String end = query.getOrDefault("end_date", "");
        ArrayNode groups = JSON.createArrayNode();
        for (String status : new LinkedHashSet<>(java.util.Arrays.asList(query.getOrDefault("order_status", "").split(",")))) {
            TreeMap<String, ArrayNode> days = new TreeMap<>();
            for (ObjectNode order : orders.values()) {
                String day = order.get("drop_off_date").asText().substring(0, 10);
                if (takes(workerId, order) && order.get("order_status_id").asText().equals(status.trim())
                        && day.compareTo(start) >= 0 && day.compareTo(end) <= 0
                        && matches(order, query.getOrDefault("search", ""))) {
                    days.computeIfAbsent(day, d -> JSON.createArrayNode()).add(order);
                }
            }
            if (!days.isEmpty()) {
                ArrayNode jobs = groups.addObject().put("order_status_id", status.trim()).putArray("jobs");
                days.forEach((day, job) -> jobs.addObject().put("date", day).put("total_job", job.size()).set("job", job));
            }
        }
        return ok(groups);
    }

    /**
     * Applies each entry of "data" to every order it names: its status and drop-off fields, its
     * item lines (matched by order_detail_id, else added) and its job steps (status and attempts).
     * Nothing changes when one of the orders is unknown.
     */
    Reply batchUpdate(JsonNode body) {
        if (!body.path("data").isArray()) {
            return error(400, "data is required");
        }
        for (JsonNode entry : body.get("data")) {
            for (JsonNode id : entry.path("id")) {
                if (!orders.containsKey(id.asInt())) {
                    return error(404, "Order " + id.asText() + " not found");
                }
            }
        }
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode entry : body.get("data")) {
            for (JsonNode id : entry.path("id")) {
                ObjectNode order = orders.get(id.asInt());
                copy(entry, order, "order_status_id", "drop_off_to", "drop_off_description");
                for (JsonNode change : entry.path("order_details")) {
                    ObjectNode line = find(order.get("order_details"), "order_detail_id", change.path("order_detail_id").asInt(-1));
                    if (line == null) {
                        line = order.withArray("order_details").addObject().put("order_detail_id", nextId++);
                    }
                    copy(change, line, "description", "quantity", "weight", "remarks");
                    line.put("updated_at", LocalDateTime.now().format(TIME));
                }
                for (JsonNode change : entry.path("job_steps")) {
                    ObjectNode step = find(order.get("job_steps"), "id", change.path("job_step_id").asInt(-1));
                    if (step != null) {
                        copy(change, step, "job_step_status_id");
                        for (JsonNode attempt : change.path("order_attempts")) {
                            attempt(step, attempt);
                        }
                    }
                }
                result.add(order);
            }
        }
        return ok(status(true).set("result", result));
    }

    /**
     * Adds an attempt to a step, or changes the one named by order_attempt_id: its fields, images
     * given by URL, images given as base64 (stored and served from /uploads/) and images removed.
     */
    void attempt(ObjectNode step, JsonNode change) {
        ObjectNode attempt = find(step.get("order_attempts"), "id", change.path("order_attempt_id").asInt(-1));
        if (attempt == null) {
            attempt = step.withArray("order_attempts").addObject().put("id", nextId++);
        }
        copy(change, attempt, "received_by", "nric", "srno", "reason", "note", "submitted_time", "latitude", "longitude");
        ArrayNode images = attempt.withArray("order_attempts_images");
        for (JsonNode image : change.path("order_attempt_image")) {
            copy(image, images.addObject().put("id", nextId++), "image_url", "description", "is_signature");
        }
        for (JsonNode image : change.path("order_attempt_image_base64")) {
            if (image.has("raw")) {
                copy(image, images.addObject().put("id", nextId++).put("image_url", store(image.get("raw").asText())),
                        "description", "is_signature");
            } else if (image.path("remove").asBoolean()) {
                for (int i = images.size() - 1; i >= 0; i--) {
                    if (images.get(i).path("id").asInt() == image.path("attempt_image_id").asInt()) {
                        images.remove(i);
                    }
                }
            }
        }
    }

    /** A customer's delivery orders, or with reference_no the lines of one (part_no and lot_no narrow them). */
    Reply deliveryOrders(Map<String, String> query) {
        JsonNode customer = customer(query.get("customer_id"));
        ArrayNode list = JSON.createArrayNode();
        if (customer != null && !query.containsKey("reference_no")) {
            for (JsonNode deliveryOrder : customer.get("delivery_orders")) {
                list.addObject().put("reference_no", deliveryOrder.get("reference_no").asText())
                        .put("handling_out_date", deliveryOrder.get("handling_out_date").asText());
            }
            return ok(status(list.size() > 0).set("order", list));
        }
        if (customer != null) {
            for (JsonNode deliveryOrder : customer.get("delivery_orders")) {
                if (deliveryOrder.get("reference_no").asText().equals(query.get("reference_no"))) {
                    for (JsonNode line : deliveryOrder.get("lines")) {
                        if (line.get("part_no").asText().equals(query.getOrDefault("part_no", line.get("part_no").asText()))
                                && line.get("lot_no").asText().equals(query.getOrDefault("lot_no", line.get("lot_no").asText()))) {
                            list.add(line(line, deliveryOrder));
                        }
                    }
                }
            }
        }
        return ok(status(list.size() > 0).set("order_details", list));
    }

    /**
     * A scanned code for a line of a delivery order: the line with that part number whose lot or
     * serial number (whichever is sent) matches has its quantity_scanned raised by one.
     */
    Reply scanLine(JsonNode body) {
        JsonNode customer = customer(body.path("customer_id").asText());
        if (customer != null) {
            for (JsonNode deliveryOrder : customer.get("delivery_orders")) {
                if (!deliveryOrder.get("reference_no").asText().equals(body.path("reference_no").asText())) {
                    continue;
                }
                for (JsonNode node : deliveryOrder.get("lines")) {
                    ObjectNode line = (ObjectNode) node;
                    boolean code = body.has("lot_no") ? line.get("lot_no").asText().equals(body.get("lot_no").asText())
                            : body.has("serial_no") && line.get("serial_no").asText().equals(body.get("serial_no").asText());
                    if (code && line.get("part_no").asText().equals(body.path("part_no").asText())) {
                        line.put("quantity_scanned", line.get("quantity_scanned").asInt() + 1);
                        return ok(status(true).set("order_details", JSON.createArrayNode().add(line(line, deliveryOrder))));
                    }
                }
            }
        }
        return ok(status(false).put("error", "No line of this delivery order matches the code"));
    }

    /** Every line of every delivery order of a customer, with its balance. */
    Reply balance(Map<String, String> query) {
        JsonNode customer = customer(query.get("customer_id"));
        ArrayNode lines = JSON.createArrayNode();
        if (customer != null) {
            for (JsonNode deliveryOrder : customer.get("delivery_orders")) {
                for (JsonNode line : deliveryOrder.get("lines")) {
                    lines.add(line(line, deliveryOrder));
                }
            }
        }
        return ok(status(customer != null).set("result", lines));
    }

    ObjectNode line(JsonNode line, JsonNode deliveryOrder) {
        return ((ObjectNode) line.deepCopy()).put("reference_no", deliveryOrder.get("reference_no").asText())
                .put("balance", line.get("quantity").asInt() - line.get("quantity_scanned").asInt());
    }

    JsonNode customer(String id) {
        for (JsonNode customer : seed.get("customers")) {
            if (customer.get("id").asText().equals(id)) {
                return customer;
            }
        }
        return null;
    }

    ObjectNode step(int id) {
        for (ObjectNode order : orders.values()) {
            ObjectNode step = find(order.get("job_steps"), "id", id);
            if (step != null) {
                return step;
            }
        }
        return null;
    }

    static ObjectNode find(JsonNode list, String key, int id) {
        for (JsonNode node : list) {
            if (node.path(key).asInt() == id) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    static void copy(JsonNode from, ObjectNode to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.set(key, from.get(key));
            }
        }
    }

    static boolean takes(int workerId, JsonNode order) {
        return order.get("pickup_worker_id").asInt() == workerId || order.get("drop_off_worker_id").asInt() == workerId;
    }

    static boolean matches(JsonNode order, String search) {
        String text = search.toLowerCase();
        return order.get("order_number").asText().toLowerCase().contains(text)
                || order.get("item_tracking_number").asText().toLowerCase().contains(text);
    }

    static ObjectNode profile(ObjectNode worker) {
        ObjectNode copy = worker.deepCopy();
        copy.remove("password");
        return copy.put("worker_id", worker.get("id").asInt());
    }

    String store(String base64) {
        String name = (nextId++) + ".png";
        uploads.put(name, Base64.getMimeDecoder().decode(base64));
        return IMAGE_BASE + name;
    }

    String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String day(int offset) {
        return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant().toString();
    }

    static ObjectNode status(boolean status) {
        return JSON.createObjectNode().put("status", status);
    }

    static Reply ok(JsonNode body) {
        return json(200, body);
    }

    static Reply error(int status, String message) {
        return json(status, JSON.createObjectNode().put("error", message));
    }

    static Reply json(int status, JsonNode body) {
        try {
            return new Reply(status, "application/json", JSON.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
