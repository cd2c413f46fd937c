package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.AssetsPropertyReader;
import app.security.HashUtil;

/**
 * The backend stand-in answers requests built and signed as app/request/ApiRequest builds them:
 * shop, login_password, the params and command, then the hash under the shop password.
 */
public class BackendTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static String fetch(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject signed(String password, String command, Object... params) throws Exception {
        JSONObject request = new JSONObject().put("shop", "demo-shop").put("login_password", "");
        for (int i = 0; i < params.length; i += 2) {
            request.put((String) params[i], params[i + 1]);
        }
        request.put("version", "1").put("random", "0A1B2C").put("command", command);
        request.put("hash", HashUtil.signJson(request, password));
        return new JSONObject(fetch(backend.url() + "/api", request.toString()));
    }

    private static JSONObject send(String command, Object... params) throws Exception {
        return signed("demo-secret", command, params);
    }

    @Test
    public void aSignedCommandGetsItsReplyAndAWrongHashIsRefused() throws Exception {
        JSONObject info = send("shopinfo");
        assertEquals("accept", info.getString("status"));
        assertEquals(1, info.getInt("result"));
        assertEquals("shopinfo", info.getString("command"));
        assertTrue(info.getString("application_url").endsWith("/app/{shop}/{command}/{login}"));
        assertTrue(info.has("time"));

        JSONObject refused = signed("wrong-secret", "shopinfo");
        assertEquals("error", refused.getString("status"));
        assertEquals(4, refused.getInt("code"));
    }

    @Test
    public void theRegionSettingsPointAtTheBackend() throws Exception {
        Properties region = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/fi.properties")) {
            region.load(in);
        }
        AssetsPropertyReader reader = AssetsPropertyReader.getInstance();
        assertEquals(backend.url() + "/api", reader.rot13(region.getProperty("api_url")));
        assertEquals("demo-shop", reader.rot13(region.getProperty("shop_id")));
        assertEquals("accept", signed(reader.rot13(region.getProperty("shop_password")), "serverinfo").getString("status"));
    }

    @Test
    public void aRegisteredConsumerLogsIn() throws Exception {
        JSONObject registered = send("consumerset", "session", "register",
                "consumer_str_email", "new@example.com", "consumer_str_password", "new-password");
        assertEquals("accept", registered.getString("status"));
        assertEquals("new@example.com", registered.getString("login_identity"));

        JSONObject login = send("consumerget", "login_identity", "new@example.com", "login_password", "new-password");
        assertEquals("accept", login.getString("status"));
        assertEquals(registered.getString("login_password"), login.getString("login_password"));
        assertEquals(5, send("consumerget", "login_identity", "new@example.com", "login_password", "guess").getInt("code"));
    }

    @Test
    public void aProductQueryAnswersWithPricesPerAccountType() throws Exception {
        JSONObject reply = send("consumershopproduct", "query_id", new JSONArray().put("single-adult"));
        JSONObject product = reply.getJSONArray("product").getJSONObject(0);
        assertEquals("single-adult", product.getString("id"));
        assertEquals(3.2, product.getJSONObject("price").getDouble("IQ_BILLING"), 0.001);
        assertTrue(product.getJSONArray("display").length() > 0);
    }

    @Test
    public void aPaymentStaysUnpaidUntilTheTestMarksItPaid() throws Exception {
        Object[] login = {"login_identity", "tester@example.com", "login_password", "tester-password"};
        JSONObject payment = send("consumerpayment", login[0], login[1], login[2], login[3],
                "account_type", "IQ_BILLING", "reference", "ref-1",
                "product", new JSONArray().put(new JSONObject().put("id", "single-adult").put("count", 2)));
        assertEquals("pending", payment.getString("status"));
        String id = payment.getString("id");
        assertTrue(fetch(payment.getString("url"), null).contains("unpaid"));
        assertEquals("pending", send("query", "id", id).getString("status"));

        backend.markPaid(id);
        JSONObject paid = send("query", "id", id);
        assertEquals("accept", paid.getString("status"));
        assertEquals(6.4, paid.getDouble("account_amount"), 0.001);
        JSONArray transactions = send("consumertransaction", login).getJSONArray("transaction");
        JSONObject bought = transactions.getJSONObject(transactions.length() - 1);
        assertEquals("ref-1", bought.getString("id"));
        assertEquals(2, bought.getJSONArray("product").length());
        assertTrue(bought.getJSONArray("product").getJSONObject(0).getBoolean("active"));
    }
}
