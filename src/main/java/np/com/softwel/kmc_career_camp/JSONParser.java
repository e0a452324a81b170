/*
 * Sends one HTTP request with form-encoded parameters and parses the whole reply as a single JSON
 * object. makeHttpRequest builds the query with encode, then puts it in the URL or the request
 * body depending on the method. It reads the reply fully into memory before parsing it, and any
 * I/O or parse failure is logged and turned into a null result.
 */
package np.com.softwel.kmc_career_camp;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the portal's service with the given parameters and reads its answer as one JSON object.
 */
public class JSONParser {

    /**
     * GET sends the parameters in the query string, POST as a form body. Returns null when the
     * server cannot be reached or its answer is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            // One encoded string serves both methods; with no parameters it is empty, so a GET
            // still ends the URL with a bare '?'.
            String query = encode(params);
            HttpURLConnection connection;
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            } else {
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            }
            // Replies of 400 and above are read from the error stream, so a JSON error body still
            // reaches the caller. For a GET this call is the one that actually sends the request.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null stream counts as an empty body, which then fails to parse and yields null.
            for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            connection.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("JSON Parser", "Error with " + url + ": " + e);
            return null;
        }
    }

    private String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Each name and value is URL-encoded as UTF-8 and the pairs are joined with '&'; for
            // example (a, 1) and (b, x y) give a=1&b=x+y.
            query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
