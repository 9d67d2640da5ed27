/*
 * Sends the chosen language and the sign-in token to the server's changeLanguage endpoint as a
 * JSON POST on an AsyncTask background thread. json() builds the body from dataHelper, keeps it in
 * OutputCode and calls execute(). doInBackground then writes that body, reads the reply into a
 * single string and logs it. Failures are only printed, and nothing is returned to the caller.
 */
package net.brivaria.ajrnii.SubClass;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the user's new language, so that pushes and messages come in it. The reply is
 * only logged.
 */
public class languageAPI extends AsyncTask {

    /**
     * Carries the JSON body from json() on the calling thread to doInBackground. It stays empty
     * unless json() gets past the login check.
     */
    private String OutputCode = "";

    /**
     * Called right after the language toggle has set dataHelper.language. A guest has no token,
     * so nothing is sent.
     */
    public void json() {
        if (!dataHelper.islogin) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("api_token", dataHelper.user_token);
            json.put("language", dataHelper.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OutputCode = String.valueOf(json);
        // AsyncTask accepts one execute per instance, so a second json() call on the same object
        // throws. Each language change needs a new languageAPI.
        execute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        URLConnection urlConnection = null;
        try {
            URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/changeLanguage");
            urlConnection = url.openConnection();
            // For HttpURLConnection this turns the default GET into a POST. It has to be set
            // before getOutputStream is called.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
            try {
                wr.write(OutputCode);
                wr.flush();
            } finally {
                wr.close();
            }
            // For an HTTP error status this throws IOException, so only a successful reply reaches
            // the log line.
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(in);
            StringBuilder responseT = new StringBuilder();
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    responseT.append(line);
                }
            } finally {
                br.close();
                in.close();
            }
            Log.d("DEBUGAPI", "languageAPI response >>> " + responseT);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The disconnect runs whether the request succeeded or threw, as long as a connection
            // was opened.
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }
        return null;
    }
}
