/*
 * Sends the fields of a JSON object, with any attached files, as a multipart/form-data POST on a
 * background thread, and stores the returned profile details on success. doInBackground opens the
 * connection and walks the JSON keys. Image, video and floor-plan keys and profile_photo become
 * file parts, taken from the files list by position. Every other key becomes a text part. All
 * parts go through the shared writer and outputStream fields, which doInBackground must set before
 * addParams or addImages runs. The response body, with the HTTP code and message added, reaches
 * onPostExecute as a JSON string. On status 1, onPostExecute copies name, email, mobile and the
 * profile image into dataHelper and the "Ajrnii" preferences.
 */
package net.brivaria.ajrnii;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import net.brivaria.ajrnii.Data.dataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw AsyncTask result is either the response JSON as text or the text of a caught exception;
 * onPostExecute tries to parse both as JSON.
 */
public class ApiFormData extends AsyncTask {
    /**
     * Its keys decide which parts are sent, and onPostExecute reads name, email and mobile from it
     * again after the upload.
     */
    JSONObject js;
    String url_detail;
    Context con;
    /**
     * Media keys take entries from this list by running position, while profile_photo always takes
     * entry 0.
     */
    ArrayList<dataHelper.images_model> files;
    ProgressBar progress;
    /**
     * Every part and the closing delimiter use this value, and doInBackground sends it in the
     * Content-Type header, so all of these must stay the same.
     */
    String boundary = "*****";
    /**
     * Headers go through writer, which wraps this stream, but file bytes are written to it
     * directly, so writer must be flushed before any raw write.
     */
    OutputStream outputStream;
    public PrintWriter writer;
    String token;


    /**
     * With files null this writes a text part: boundary line, Content-Disposition, blank line,
     * value. Otherwise it writes a file part for files.get(pos), with a Content-Type guessed from
     * the file name's extension, and value is not written.
     */
    public void addParams(String name, String value, ArrayList<dataHelper.images_model> files, int pos) throws IOException {
        if (files == null) {
            // plain text field
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
            writer.append("\r\n");
            writer.append(value).append("\r\n");
            writer.flush();
            return;
        }
        String fileName = files.get(pos).file.getName();
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"")
                .append("\r\n");
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName))
                .append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        // Pushes the buffered header text into outputStream before the file bytes are written
        // straight to it; without this flush the headers would land after the file contents.
        writer.flush();

        // The file stream is closed in finally even when a read or write fails; the IOException
        // still propagates to doInBackground.
        FileInputStream inputStream = new FileInputStream(files.get(pos).file);
        try {
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            // Each pass writes only bytesRead bytes, so a final short read of, say, 3000 bytes
            // writes 3000 bytes, not the full 8192 buffer.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // This CRLF ends the part but stays buffered in writer until the next part's text or the
        // closing delimiter flushes it.
        writer.append("\r\n");
    }

    /**
     * Writes the same file part as addParams does for a list entry, but takes the File directly
     * instead of a list position.
     */
    public void addImages(String name, File file) throws IOException {
        String fileName = file.getName();
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"")
                .append("\r\n");
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName))
                .append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        writer.flush();

        FileInputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
        } finally {
            inputStream.close();
        }

        writer.append("\r\n");
    }

    /**
     * files must hold at least as many entries as js has media keys; otherwise get throws inside
     * doInBackground and the exception text becomes the result.
     */
    public ApiFormData(Context con, String url, JSONObject js, ArrayList<dataHelper.images_model> files) {
        this.con = con;
        this.files = files;
        this.js = js;
        this.url_detail = url;
        progress = new ProgressBar(con);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Counts the media keys seen so far and gives each one its entry in files.
        int posImage = 0;
        try {
            // A malformed base plus path throws here and is caught by the outer catch, which
            // returns the exception text.
            URL url = new URL(dataHelper.base_url + url_detail);
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();


                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
                // The token from dataHelper is sent as the header value exactly as stored.
                urlConnection.addRequestProperty("Authorization",  dataHelper.user_token);


                // Request properties must be set before this call, because getOutputStream
                // connects, and setting them afterwards throws IllegalStateException.
                outputStream = urlConnection.getOutputStream();
                writer = new PrintWriter(outputStream);
                // posImage follows the order in which keys() returns the keys, so files must be
                // ordered the same way as the media keys in js.
                Iterator<String> iterator = js.keys();
                posImage = 0;
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (next.equals("other_image1") ||
                            next.equals("other_image2") ||
                            next.equals("other_image3") ||
                            next.equals("other_image4") ||
                            next.equals("other_image5") ||
                            next.equals("other_image6") ||
                            next.equals("other_image7") ||
                            next.equals("other_image8") ||
                            next.equals("other_image9") ||
                            next.equals("other_image10") ||
                            next.equals("video") ||
                            next.equals("main_image") ||
                            next.equals("floor_plan")) {
                        // A media key whose file is null is skipped but still uses up its
                        // position; for example, with main_image null, other_image1 reads entry 1,
                        // not entry 0.
                        if (files.get(posImage).file != null) {
                            addParams(next, js.getString(next), files, posImage);
                        }
                        posImage++;
                    } else if (next.equals("profile_photo")) {
                        // profile_photo always reads entry 0 and does not advance posImage, so if
                        // media keys are also present it shares entry 0 with the first of them.
                        if (files.get(0).file != null) {
                            addParams(next, js.getString(next), files, 0);
                        }
                    } else {
                        addParams(next, js.getString(next), null, 0);
                    }
                    System.out.println(next + "--->" + js.getString(next));
                }

                // The closing delimiter carries a trailing "--". close then flushes the pending
                // CRLF and closes outputStream.
                writer.append("--" + boundary + "--").append("\r\n");
                writer.close();

                // Reading the code waits for the server. Codes below 400 are read from the normal
                // stream and others from the error stream, because getInputStream throws for error
                // statuses.
                urlConnection.getResponseCode();
                urlConnection.getResponseMessage();
                String s;
                if (urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST)
                    s = getRespons(urlConnection.getInputStream());
                else
                    s = getRespons(urlConnection.getErrorStream());
                // A body that is not a JSON object throws here, so the exception text is returned
                // instead.
                JSONObject jsonObject = new JSONObject(s);
                jsonObject.put("resMsg", urlConnection.getResponseMessage());
                jsonObject.put("response", urlConnection.getResponseCode());
                return jsonObject.toString();
            } catch (Exception e) {
                // Any failure inside the connection block is returned as its text, not thrown, so
                // onPostExecute always receives a String.
                return e.toString();
            } finally {
                // Runs on success and on failure, releasing the connection in both cases.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        try {
            progress.setVisibility(View.GONE);
            if (o.toString().trim() != null) {
                // An exception text from doInBackground fails to parse here; the JSONException is
                // caught below and only printed.
                JSONObject res = new JSONObject(o.toString().trim());
                if (res.getInt("status") == 1) {
                    // data is compared with the text "null" before getJSONObject, which throws
                    // when data is not an object.
                    if (!res.getString("data").equals("null"))
                        if (!res.getJSONObject("data").getString("image_profile").equals("null")) {
                            // js must contain name, email and mobile; a missing key throws before
                            // commit, so nothing is saved.
                            dataHelper.user_name = js.getString("name");
                            dataHelper.user_mail = js.getString("email");
                            dataHelper.user_phone = js.getString("mobile");
                            // Uses the same "Ajrnii" preferences file that Application reads at
                            // startup.
                            SharedPreferences.Editor edit = con.getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();
                            edit.putString("user_name", js.getString("name"));
                            edit.putString("user_email", js.getString("email"));
                            edit.putString("user_phone", js.getString("mobile"));
                            edit.putString("user_image_profile", res.getJSONObject("data").getString("image_profile"));
                            // commit writes all four keys to disk before it returns.
                            edit.commit();
                        }
                } else {
                    if (js.length() == 0) {
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads one byte at a time until -1 is returned and decodes the bytes with the platform
     * default charset; the stream is closed in finally even when a read fails.
     */
    String getRespons(InputStream inputStream) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        try {
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            int i;
            while ((i = bis.read()) != -1) {
                buff.write(i);
            }
            return buff.toString();
        } finally {
            bis.close();
        }
    }


}
