/*
 * Builds a URL-encoded form body from the map, sends it by POST over HttpURLConnection, and
 * returns the response body decoded with the same charset. Every failure is reported as a
 * ResponseError.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单 POST 提交，返回应答文本。
 */
public class HttpClientUtil {

	private static final int TIMEOUT = 20000;

	/**
	 * 状态码不是 200 时抛出以状态码为信息的错误；连不上时抛出“连接失败”。
	 */
	public static String post(String url, Map<String, String> form, String charset) throws ResponseError {
		StringBuilder data = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : form.entrySet()) {
				// Null values are dropped along with their keys: {a=1, b=null, c="x y"} encodes as
				// a=1&c=x+y, in the map's iteration order.
				if (entry.getValue() == null) {
					continue;
				}
				if (data.length() > 0) {
					data.append('&');
				}
				data.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		} catch (Exception e) {
			// An unsupported charset name fails here, before any connection is opened.
			throw ResponseError.network(e);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			// The 20 s limit applies separately to connecting and to waiting on reads.
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(data.toString().getBytes(charset));
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw ResponseError.http(status);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				return buf.toString(charset);
			}
		} catch (ResponseError e) {
			// Rethrown as is, so the catch below does not rewrap an HTTP status error as a network
			// error.
			throw e;
		} catch (Exception e) {
			throw ResponseError.network(e);
		} finally {
			if (conn != null) {
				// Runs on every path, including the error paths, to release the connection.
				conn.disconnect();
			}
		}
	}
}
