package app.parse;

import org.json.JSONObject;

import app.exception.RequestException;
import app.json.JsonBuilder;
import app.json.RequestExecutor;
import app.model.ApiClient;
import app.model.ApiResponse;
import app.model.ServerInfo;
import app.request.ApiRequest;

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

    public static RequestExecutor transactionParams() {
        return new RequestExecutor();
    }

    /** Reads a reply text that came for the request, with the executor of its command. */
    public static ApiResponse parseResponse(ApiRequest request, String text) throws RequestException {
        String command = request.getCommand();
        RequestExecutor executor;
        if (command.equals("serverinfo")) {
            executor = serverInfo();
        } else if (command.equals("shopinfo")) {
            executor = shopInfo();
        } else if (command.startsWith("consumer") && (command.endsWith("get") || command.endsWith("set"))) {
            executor = updateParams();
        } else {
            executor = new RequestExecutor();
        }
        return executor.parse(command, text);
    }
}
