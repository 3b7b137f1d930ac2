/*
 * Stand-in for the tenant's device-management server: workflow items. Requests a device sends
 * for approval, kept per tenant and item type, with their edits, resubmissions, tracking and the
 * approvals other users act on.
 */
package tenantserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import tenantserver.Tenants.Session;
import tenantserver.TenantServer.Req;

final class Workflow {
    /** "tenantId/itemTypeId" -> item sys id -> WorkflowItem. */
    private final Map<String, Map<String, JsonObject>> workflowItems = new ConcurrentHashMap<>();

    void register(TenantServer s) {
        String items = "(?:v2/|v3/|public/)?device/workFlowItemTypes/([^/]+)";
        s.secured(null, items + "/(?:items|getItems)", this::workflowList);
        s.secured(null, items + "/items/([^/]+)(?:/(delete|resubmit|events?))?", this::workflowItem);
        s.secured(null, items + "/approvals", this::workflowList);
        s.secured(null, items + "/approvals/([^/]+)(?:/(action))?", this::approval);
    }

    /** {isSuccess, statusCode, message, errorDetails, data}: the workflow API's reply frame. */
    private static JsonObject workflowReply(boolean ok, int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", ok);
        o.addProperty("statusCode", status);
        o.addProperty("message", message);
        o.addProperty("errorCode", ok ? 0 : status);
        o.add("errorDetails", message.isEmpty() ? new JsonArray() : Tenants.array(message));
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private Map<String, JsonObject> itemsOf(Req r) {
        return workflowItems.computeIfAbsent(r.session.tenant.id + "/" + r.group(1), k -> new ConcurrentHashMap<>());
    }

    /**
     * items: POST a WorkFlowCreateRequest (documents) to create items, GET lists the caller's
     * items; getItems and v2 items (POST with pageNumber/pageSize) and approvals answer a page.
     * Approvals are the pending items other users created.
     */
    private Object workflowList(Req r) {
        Map<String, JsonObject> items = itemsOf(r);
        String path = r.match.group(0);
        boolean approvals = path.endsWith("approvals");
        if (!approvals && "POST".equalsIgnoreCase(r.method) && Records.get(r.json(), "documents") != null) {
            JsonArray created = new JsonArray();
            for (JsonElement d : Records.ids(r.json(), "documents")) {
                JsonObject item = newItem(r, d.getAsJsonObject(), items.size() + 1);
                items.put(Records.text(item, "workflowItemSysId"), item);
                created.add(item);
            }
            JsonObject o = workflowReply(true, 200, "", created);
            // taken: the pushing device deletes the batch and sends its next one
            o.addProperty("isRetryable", true);
            return o;
        }
        String search = r.query.getOrDefault("searchText", Records.text(r.json(), "searchText")).toLowerCase();
        int mine = r.session.user != null ? r.session.user.id : -1;
        List<JsonObject> list = items.values().stream()
                .filter(i -> approvals ? Records.get(i, "createById").getAsInt() != mine && Records.text(i, "approvalStatusName").equals("Pending")
                        : Records.get(i, "createById").getAsInt() == mine || Records.text(i, "createByDeviceId").equals(r.session.device.id))
                .filter(i -> search.isEmpty() || i.toString().toLowerCase().contains(search))
                .sorted(Comparator.comparingInt(i -> -Records.get(i, "number").getAsInt())).collect(Collectors.toList());
        JsonArray all = new JsonArray();
        list.forEach(all::add);
        if (!r.query.containsKey("pageNumber")) {
            JsonObject o = workflowReply(true, 200, "", all);
            o.addProperty("isEdit", true);
            o.addProperty("isDelete", true);
            return o;
        }
        int size = Math.max(1, Integer.parseInt(r.query.getOrDefault("pageSize", "20")));
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("pageNumber", "1")));
        JsonArray records = new JsonArray();
        list.stream().skip((long) (page - 1) * size).limit(size).forEach(records::add);
        JsonObject data = new JsonObject();
        data.addProperty("totalRecords", list.size());
        data.add("records", records);
        return workflowReply(true, 200, "", data);
    }

    private static JsonObject newItem(Req r, JsonObject doc, int number) {
        Session s = r.session;
        JsonObject dataJson = Records.object(doc, "dataJson");
        String id = Records.text(dataJson, "sysId");
        JsonObject item = new JsonObject();
        item.addProperty("workflowItemSysId", id.isEmpty() ? UUID.randomUUID().toString() : id);
        item.addProperty("approvalSysId", "ap-" + UUID.randomUUID());
        item.addProperty("workflowItemDisplayId", "REQ-" + number);
        item.addProperty("workflowItemTypeSysId", r.group(1));
        item.addProperty("workflowItemStatusId", 1);
        item.addProperty("workflowItemStatusText", "Submitted");
        item.addProperty("approvalStatusName", "Pending");
        item.addProperty("number", number);
        item.addProperty("updates", 0);
        item.addProperty("active", true);
        item.addProperty("appVersionId", r.query.getOrDefault("appVersionId", Records.text(dataJson, "appVersionId")));
        item.addProperty("createByDeviceId", s.device.id);
        item.addProperty("lastUpdateByDeviceId", s.device.id);
        item.addProperty("createById", s.user != null ? s.user.id : -1);
        item.addProperty("lastUpdateById", s.user != null ? s.user.id : -1);
        item.addProperty("createDate", Instant.now().toString());
        item.addProperty("lastUpdateDate", Instant.now().toString());
        item.addProperty("createByUserName", s.user != null ? s.user.name : s.device.name);
        item.addProperty("createByUserEmail", s.user != null ? s.user.email : "");
        item.add("dataJson", dataJson);
        item.add("attachments", Records.object(doc, "attachments"));
        return item;
    }

    /** items/{id}: GET it, POST or PUT (or resubmit) an UpdateViewRequest, delete, or event[s] (track). */
    private Object workflowItem(Req r) {
        Map<String, JsonObject> items = itemsOf(r);
        JsonObject item = items.get(r.group(2));
        String op = r.group(3) == null ? "" : r.group(3).toLowerCase();
        if (item == null) {
            return workflowReply(false, 404, "No workflow item " + r.group(2), null);
        }
        if (op.equals("delete")) {
            items.remove(r.group(2));
            return workflowReply(true, 200, "", null);
        }
        if (op.startsWith("event")) {
            JsonObject html = new JsonObject();
            html.addProperty("html", "<ul><li>" + Records.text(item, "createDate") + " created by " + Records.text(item, "createByUserName")
                    + "</li><li>" + Records.text(item, "lastUpdateDate") + " " + Records.text(item, "workflowItemStatusText")
                    + " (" + Records.text(item, "approvalStatusName") + ")</li></ul>");
            return workflowReply(true, 200, "", html);
        }
        if ("POST".equalsIgnoreCase(r.method) || "PUT".equalsIgnoreCase(r.method) || op.equals("resubmit")) {
            JsonObject b = r.json();
            if (Records.get(b, "dataJson") != null) {
                item.add("dataJson", Records.object(b, "dataJson"));
            }
            if (Records.get(b, "attachments") != null) {
                item.add("attachments", Records.object(b, "attachments"));
            }
            item.addProperty("updates", Records.get(item, "updates").getAsInt() + 1);
            item.addProperty("lastUpdateDate", Instant.now().toString());
            if (op.equals("resubmit")) {
                item.addProperty("approvalStatusName", "Pending");
                item.addProperty("workflowItemStatusText", "Resubmitted");
                item.addProperty("isSentBack", false);
            }
        }
        return workflowReply(true, 200, "", item);
    }

    /** approvals/{approvalSysId}: GET it; action: approve, reject or sendBack (body "action"). */
    private Object approval(Req r) {
        JsonObject item = itemsOf(r).values().stream().filter(i -> Records.text(i, "approvalSysId").equals(r.group(2))).findFirst().orElse(null);
        if (item == null) {
            return workflowReply(false, 404, "No approval " + r.group(2), null);
        }
        if (r.group(3) != null) {
            JsonObject b = r.json();
            String action = Records.text(b, "action");
            String status = action.toLowerCase().startsWith("reject") ? "Rejected"
                    : action.toLowerCase().startsWith("send") ? "SentBack" : "Approved";
            item.addProperty("approvalStatusName", status);
            item.addProperty("workflowItemStatusText", status);
            item.addProperty("isSentBack", status.equals("SentBack"));
            item.addProperty("approvalActionedOn", Instant.now().toString());
            if (!Records.text(b, "comment").isEmpty()) {
                JsonObject sentBack = new JsonObject();
                sentBack.addProperty("sentBackBy", r.session.user != null ? r.session.user.name : r.session.device.name);
                sentBack.addProperty("sentBackComment", Records.text(b, "comment"));
                item.add("workflowSentBackDetails", sentBack);
            }
        }
        return workflowReply(true, 200, "", item);
    }
}
