package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request signature: keys sorted, nested objects flattened, "hash" left out, HMAC-SHA512. */
@RunWith(RobolectricTestRunner.class)
public class HashUtilTest {

    private static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static JSONObject request() throws Exception {
        return new JSONObject()
                .put("shop", "demo")
                .put("command", "consumerget")
                .put("params", new JSONObject().put("login", "a@b.fi").put("ids", new JSONArray().put(1).put(2)))
                .put("hash", "ignored");
    }

    @Test
    public void signsTheSortedFlattenedRequestWithoutItsHash() throws Exception {
        String expected = hmac("command=consumerget*ids=1,2*login=a@b.fi*shop=demo", "secret");
        assertEquals(expected, HashUtil.signJson(request(), "secret"));
    }

    @Test
    public void aChangedValueOrKeyChangesTheHash() throws Exception {
        String signed = HashUtil.signJson(request(), "secret");
        assertNotEquals(signed, HashUtil.signJson(request().put("shop", "other"), "secret"));
        assertNotEquals(signed, HashUtil.signJson(request(), "other-secret"));
        assertEquals(signed, HashUtil.signJson(request().put("hash", "changed"), "secret"));
    }
}
