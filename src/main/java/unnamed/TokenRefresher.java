/*
 * Trades an OAuth refresh token for a new token response by posting a form to the token endpoint
 * and parsing the reply as JSON. The method runs three stages in order: send the request, read the
 * body into text, and parse that text. It returns null from the first stage that throws. The
 * parameters, response stream, text and JSON live in instance fields that each call overwrites.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefresher {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    HttpPost tokenRequest;
    DefaultHttpClient httpClient;

    InputStream responseStream;
    String responseText = "";
    JSONObject responseJson;

    /**
     * Returns null if the request, the reading or the parsing fails.
     */
    public JSONObject refreshAccessToken(String tokenEndpoint, String refreshToken) {

        // Making HTTP request
        try {

            httpClient = new DefaultHttpClient();
            tokenRequest = new HttpPost(tokenEndpoint);

            // The parameter list is a field reused across calls, so clearing it first stops a
            // second call from sending the previous call's pairs again.
            params.clear();
            params.add(new BasicNameValuePair("refresh_token", refreshToken));
            params.add(new BasicNameValuePair("client_id", GoogleOAuthConfig.googleClientId));
            params.add(new BasicNameValuePair("grant_type", "refresh_token"));

            tokenRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            tokenRequest.setEntity(new UrlEncodedFormEntity(params));
            // The HTTP status is never checked, so an error reply whose body is a JSON object is
            // returned like a success.
            HttpResponse httpResponse = httpClient.execute(tokenRequest);
            HttpEntity httpEntity = httpResponse.getEntity();
            responseStream = httpEntity.getContent();

        } catch (Exception e) {
            e.printStackTrace();
            responseJson = null;
            return null;
        }

        // Read response to string
        try {
            // Decodes the bytes as ISO-8859-1 and reads line by line, adding a newline after each
            // line, so the text matches the body apart from line endings.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            responseStream.close();
            responseText = sb.toString();
        } catch (Exception e) {
            e.getMessage();
            responseJson = null;
            return null;
        }

        // Convert string to JSON
        try {
            // A body that is not a JSON object, an empty one included, leaves responseJson null,
            // and the method returns that null.
            responseJson = new JSONObject(responseText);
        } catch (JSONException e) {
            responseJson = null;
        }

        // Return JSON
        return responseJson;
    }

}
