package app.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.exception.RequestException;
import app.json.JsonBuilder;
import app.json.RequestExecutor;
import app.model.ApiClient;
import app.model.ApiResponse;
import app.model.BarcodeOptions;
import app.model.Basket;
import app.model.BoughtProduct;
import app.model.ServerInfo;
import app.request.ApiRequest;
import app.security.Clock;

/**
 * Builders and executors for the requests: the body builder, and per kind of reply the executor
 * that reads its data.
 */
public class ApiParams {

    public static JsonBuilder group() {
        return new JsonBuilder();
    }

    public static JsonBuilder defaultParams() {
        return new JsonBuilder();
    }

    /** Consumer replies. */
    public static RequestExecutor updateParams() {
        return new ConsumerParser();
    }

    public static RequestExecutor serverInfo() {
        return new RequestExecutor() {
            @Override
            protected Object parseData(JSONObject json) {
                return new ServerInfo(json);
            }
        };
    }

    public static RequestExecutor shopInfo() {
        return new RequestExecutor() {
            @Override
            protected Object parseData(JSONObject json) {
                return new ApiClient(json);
            }
        };
    }

    /** Replies whose data is read by the caller from the JSON itself. */
    public static RequestExecutor detail() {
        return new RequestExecutor();
    }

    public static RequestExecutor payment() {
        return new RequestExecutor();
    }

    public static RequestExecutor kind() {
        return new RequestExecutor();
    }

    /** Files (consumergetfile): the reply's "file" list as ReceiptData. */
    public static RequestExecutor file() {
        return new RequestExecutor() {
            @Override
            protected Object parseData(JSONObject json) {
                return app.model.ReceiptData.parseList(json);
            }
        };
    }

    /** The consumer's transactions, each with its bought products, as a Basket. */
    public static RequestExecutor transactionParams() {
        return new RequestExecutor() {
            @Override
            protected Object parseData(JSONObject json) {
                ArrayList<BarcodeOptions> groups = new ArrayList<>();
                JSONArray list = json.optJSONArray("transaction");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject t = list.optJSONObject(i);
                    BarcodeOptions group = new BarcodeOptions();
                    group.setId(t.optString("id"));
                    group.setCode(t.optString("code"));
                    group.setValue(t.optString("value"));
                    group.setMillis(Clock.parseUtc(t.optString("time")));
                    ArrayList<BoughtProduct> products = new ArrayList<>();
                    JSONArray items = t.optJSONArray("product");
                    for (int n = 0; items != null && n < items.length(); n++) {
                        products.add(boughtProduct(items.optJSONObject(n), group.getId()));
                    }
                    group.setProducts(products);
                    groups.add(group);
                }
                Basket basket = new Basket();
                basket.setTimestamp(Clock.parseUtc(json.optString("time")));
                basket.setLineGroups(groups);
                return basket;
            }
        };
    }

    private static BoughtProduct boughtProduct(JSONObject p, String orderId) {
        BoughtProduct product = new BoughtProduct();
        product.setUniqueKey(p.optString("id"));
        product.setOrderIdValue(orderId);
        product.setProductSku(p.optString("product"));
        product.setProductName(p.optString("name"));
        product.setTitle(p.optString("name"));
        product.setSeriesName(p.optString("name"));
        product.setTicketGroup(p.optString("ticket_group"));
        product.setCategory(p.optString("category"));
        product.setCode(p.optString("code"));
        product.setProductCategory(p.optString("category"));
        product.setDurationSeconds(p.optDouble("duration", -1.0));
        product.setGraceSeconds(p.optDouble("grace", -1.0));
        // A reply without them has no signature TTL (NaN) and no expiry or prepaid time.
        product.setTtlSeconds(p.optDouble("ttl"));
        product.setExpirySeconds(p.optDouble("expiry", 0));
        product.setPrepaidSeconds(p.optDouble("prepaid", 0));
        product.setStartTime(Clock.parseUtc(p.optString("start")));
        product.setActive(p.optBoolean("active"));
        product.setProductJson(p.toString());
        product.parseBarcode(p);
        return product;
    }

    /** Reads a reply text that came for the request, with the executor of its command. */
    public static ApiResponse parseResponse(ApiRequest request, String text) throws RequestException {
        String command = request.getCommand();
        RequestExecutor executor;
        if (command.equals("serverinfo")) {
            executor = serverInfo();
        } else if (command.equals("shopinfo")) {
            executor = shopInfo();
        } else if (command.equals("consumertransaction")) {
            executor = transactionParams();
        } else if (command.startsWith("consumer") && (command.endsWith("get") || command.endsWith("set"))) {
            executor = updateParams();
        } else {
            executor = new RequestExecutor();
        }
        return executor.parse(command, text);
    }
}
