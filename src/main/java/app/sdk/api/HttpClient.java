/*
 * Every call opens a fresh HttpURLConnection with its own timeouts; nothing is pooled or shared
 * between calls. request always sends a POST with a form body, which is empty when params is null,
 * and disconnects in finally. openStream issues a GET and leaves the connection open, so the
 * caller can read the returned stream.
 */
package app.sdk.api;

import app.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 阻塞式 HTTP 请求，只在工作线程调用。
 * request：POST 到 url（url 已带全部查询参数）；params 不为 null 时同样的键值再以
 * application/x-www-form-urlencoded 作为请求体；HTTP 200 的返回体按 JSONObject 解析。
 * 失败（网络错误、非 200、返回不是 JSON 对象）时返回 null。
 */
public class HttpClient {

    /**
     * In milliseconds. It is used for both connecting and reading, so a stalled call can wait
     * about 10 s in each phase.
     */
    public static final int TIMEOUT = 10 * 1000;

    public static JSONObject request(String url, Map<String, String> params) {
        return request(url, params, null);
    }

    public static JSONObject request(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are applied first, so a Content-Type given here is replaced
                    // by the one set below.
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = formBody(params).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends the exact byte count as Content-Length without buffering the body. The count
            // must equal the bytes written next, or the write fails.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            // Sends the request and blocks until the status line arrives.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.logObject("http " + code + ": " + url);
                return null;
            }
            InputStream is = conn.getInputStream();
            String text = readText(is);
            is.close();
            // A body that is not a JSON object, such as an array, throws here and falls into the
            // catch, which returns null.
            return new JSONObject(text);
        } catch (Exception e) {
            LogUtils.logObject("http error: " + e + " " + url);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // GET；返回 HTTP 200 的返回体，由调用方关闭；失败时返回 null
    public static InputStream openStream(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // GET is the default method, so no setRequestMethod call is needed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            // On success the connection is not disconnected here; closing the stream is left to
            // the caller.
            return conn.getInputStream();
        } catch (Exception e) {
            LogUtils.logObject("http error: " + e + " " + url);
            return null;
        }
    }

    private static String formBody(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An & goes before every pair but the first, so {a=1, b="x y"} becomes a=1&b=x+y, in
            // the map's iteration order.
            if (sb.length() > 0) {
                sb.append("&");
            }
            // A null value is sent as an empty one, so the key still appears as "key=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static String readText(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = is.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
        // two reads stays intact.
        return out.toString("UTF-8");
    }
}
