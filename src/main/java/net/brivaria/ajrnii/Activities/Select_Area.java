/*
 * Shows a map of regions and turns a tap on it into a saved city choice before opening Home. On
 * touch release it snapshots the map view, reads the blue channel of the pixel under the finger,
 * and picks a region, a highlighted map image and a name. The name is matched against
 * dataHelper.city_Array, and the matching city's name and id go into the "Ajrnii" preferences and
 * dataHelper. The skip button marks selection done without choosing. A logged-in user's tokens are
 * posted to the updateDeviceToken endpoint on a background task.
 */
package net.brivaria.ajrnii.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Select_Area extends AppCompatActivity {
    /**
     * Request body and reply for pushyTokenAPI: onCreate fills OutputCode before the task starts,
     * and doInBackground writes response from the reply lines.
     */
    private JSONObject json;
    private String response;
    private String OutputCode = "";
    private Button skip;
    private ImageView map;
    private TextView title;
    /**
     * write and read both point at the "Ajrnii" preferences, while preferences holds the default
     * shared preferences that store "LANG".
     */
    private SharedPreferences.Editor write;
    private SharedPreferences read;
    private SharedPreferences preferences;
    /**
     * Turns true only when a touch lands on a known blue value; only then does the touch handler
     * navigate to Home.
     */
    boolean isMapSelected = false;

    /**
     * dataHelper.language is reloaded from "LANG" (default "en") whatever lang is, while the
     * Locale is built from lang itself. The config is applied twice: first for the locale, then,
     * on API 17 (JELLY_BEAN_MR1) and up, again with the layout direction taken from that locale.
     */
    public void setLocale(String lang) {
        change_Language.change_font(this, lang);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        final Configuration config1 = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config1.setLayoutDirection(myLocale);
        }
        getResources().updateConfiguration(config1, getResources().getDisplayMetrics());
    }

    private void define_view() {
        map = findViewById(R.id.imageView4);
        title = findViewById(R.id.title);
        skip = findViewById(R.id.skip);
    }

    /**
     * Top margins scale with dataHelper.height: with a height of 1920 the title gets 1920/10 = 192
     * and the map gets (int)(1920/14.5) = (int)132.41 = 132. Both views take full width and wrap
     * their content height.
     */
    private void size() {
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0 , (dataHelper.height/10),0,0);
        title.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0 ,(int)(dataHelper.height / 14.5),0,0);
        map.setLayoutParams(lp2);
    }

    /**
     * onStart runs after onCreate, so when dataHelper.intent is set this screen only forwards to
     * that intent and closes itself.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (dataHelper.intent != null) {
            startActivity(dataHelper.intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> " + getClass().getSimpleName());

        // Transparent status bar with content laid out beneath it.
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dataHelper.language = preferences.getString("LANG", "en");
        setLocale(dataHelper.language);
        // When this activity is not the task root and was started by a launcher MAIN intent, it
        // finishes before setContentView, so a launcher tap does not stack a second copy on an
        // existing task.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_select__area);
        define_view();
        size();

        // Only "en" uses the plain map; every other language value gets map_ar.
        if (dataHelper.language.equals("en")){
            map.setImageDrawable(getResources().getDrawable(R.drawable.map));
        }else {
            map.setImageDrawable(getResources().getDrawable(R.drawable.map_ar));
        }

        write = getSharedPreferences("Ajrnii", MODE_PRIVATE).edit();
        read = getSharedPreferences("Ajrnii", MODE_PRIVATE);

        Animation animation = AnimationUtils.loadAnimation(this,R.anim.shake2);
        map.startAnimation(animation);


        // The tokens go into a JSON body; a JSONException is only logged, and OutputCode is still
        // set from whatever was put.
        if (dataHelper.islogin) {
            json = new JSONObject();
            try {
                json.put("api_token", dataHelper.user_token);
                json.put("device_token", dataHelper.user_device_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OutputCode = String.valueOf(json);
            new pushyTokenAPI().execute();
        }

        // Returns true for every event so this view keeps the whole gesture; ACTION_DOWN does
        // nothing and only ACTION_UP picks a region.
        map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                // Every touch turns off clicks on the map.
                map.setClickable(false);
                String selected = "";
                final int action = ev.getAction();
                // Touch coordinates are view-relative and the drawing cache is a snapshot of the
                // same view, so they index the bitmap directly. A release outside the view gives
                // coordinates past the bitmap, getPixel throws, and the catch shows the toast.
                final int evX = (int) ev.getX();
                final int evY = (int) ev.getY();
                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        try {
                            // The region under the touch is identified by the blue channel of the map pixel
                            map.setDrawingCacheEnabled(true);
                            Bitmap hotspots = Bitmap.createBitmap(map.getDrawingCache());
                            map.setDrawingCacheEnabled(false);
                            int pixel = hotspots.getPixel(evX, evY);
                            int blue = Color.blue(pixel);
                            // Each region accepts two blue values, e.g. a pixel with blue 246 or
                            // 234 selects "Jahra" and swaps in map_jahra (or map_jahra_ar outside
                            // "en"). Any other value leaves selected empty and isMapSelected
                            // unchanged.
                            switch (blue) {
                                case 189:
                                case 188:
                                    isMapSelected = true;
                                    selected = "Capital";
                                    if (dataHelper.language.equals("en")) {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_capital));
                                    } else {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_capital_ar));
                                    }
                                    break;
                                case 246:
                                case 234:
                                    isMapSelected = true;
                                    selected = "Jahra";
                                    if (dataHelper.language.equals("en")) {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_jahra));
                                    } else {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_jahra_ar));
                                    }
                                    break;
                                case 104:
                                case 110:
                                    isMapSelected = true;
                                    selected = "Ahmadi";
                                    if (dataHelper.language.equals("en")) {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_ahmadi));
                                    } else {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_ahmadi_ar));
                                    }
                                    break;
                                case 157:
                                case 153:
                                    isMapSelected = true;
                                    selected = "Farwaniyah";
                                    if (dataHelper.language.equals("en")) {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_farwaniyah));
                                    } else {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_farwaniyah_ar));
                                    }
                                    break;
                                case 121:
                                case 150:
                                    isMapSelected = true;
                                    selected = "Hawalli";
                                    if (dataHelper.language.equals("en")) {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_hawali));
                                    } else {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_hawali_ar));
                                    }
                                    break;
                                case 250:
                                case 251:
                                    isMapSelected = true;
                                    selected = "Mubarak Al Kabeer";
                                    if (dataHelper.language.equals("en")) {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_mubarak));
                                    } else {
                                        map.setImageDrawable(getResources().getDrawable(R.drawable.map_mubarak_ar));
                                    }
                                    break;
                            }

                            // properCase lowercases both sides, so this is a case-insensitive
                            // substring test: "Hawalli" matches a name_en of "Hawalli". The name
                            // is stored in the current language, and every matching city
                            // overwrites the stored values, so the last match wins.
                            for (int i=0 ;i<dataHelper.city_Array.size();i++){
                                if (!selected.isEmpty() && properCase(dataHelper.city_Array.get(i).name_en).contains(properCase(selected))){
                                    if (dataHelper.language.equals("en")){
                                        write.putString("selected_city_name",dataHelper.city_Array.get(i).name_en);
                                        write.putString("selected_area_name",dataHelper.city_Array.get(i).name_en);
                                        dataHelper.selected_city_name =dataHelper.city_Array.get(i).name_en;
                                        dataHelper.selected_area_name =dataHelper.city_Array.get(i).name_en;
                                    }else {
                                        write.putString("selected_city_name",dataHelper.city_Array.get(i).name_ar);
                                        write.putString("selected_area_name",dataHelper.city_Array.get(i).name_ar);
                                        dataHelper.selected_city_name =dataHelper.city_Array.get(i).name_ar;
                                        dataHelper.selected_area_name =dataHelper.city_Array.get(i).name_ar;
                                    }
                                    write.putInt("selected_city_id",dataHelper.city_Array.get(i).id);
                                    dataHelper.selected_city_id =dataHelper.city_Array.get(i).id;
                                    write.commit();
                                }
                            }


                            // The is_Select_Area flag is written on every release that reaches
                            // here, hit or miss. Only a hit then clears selected_area_name, so
                            // only selected_city_name keeps the chosen name, and opens Home.
                            write.putBoolean(dataHelper.is_Select_Area, true);
                            write.commit();
                            if (isMapSelected) {
                                dataHelper.selected_area_name = "";
                                write.putString("selected_area_name", "");
                                write.commit();
                                startActivity(new Intent(Select_Area.this, Home.class));
                                finish();
                            }


                        } catch (Exception e) {
                            Toast.makeText(Select_Area.this, "2131558743", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
                return true;
            }
        });

        // Skipping sets the same is_Select_Area flag and opens Home, but writes no city.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                write.putBoolean(dataHelper.is_Select_Area, true);
                write.commit();
                startActivity(new Intent(Select_Area.this, Home.class));
                finish();
            }
        });

    }

    /**
     * Returns the whole string lowercased, e.g. "Mubarak Al Kabeer" gives "mubarak al kabeer". An
     * empty string returns "", and a null input throws.
     */
    String properCase(String inputVal) {

        if (inputVal.length() == 0) return "";
        if (inputVal.length() == 1) return inputVal.toLowerCase();

        return inputVal.substring(0, 1).toLowerCase() + inputVal.substring(1).toLowerCase();
    }

    /**
     * Raw AsyncTask that sends OutputCode to the server off the main thread; it is started only
     * from onCreate when dataHelper.islogin is true.
     */
    class pushyTokenAPI extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            URL url = null;
            URLConnection urlConnection = null;
            OutputStreamWriter wr = null;
            BufferedReader br = null;
            try {
                url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/updateDeviceToken");
                urlConnection = url.openConnection();
                // Enabling output makes an HttpURLConnection send a POST rather than a GET, with a
                // JSON UTF-8 body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                wr.write(OutputCode);
                wr.flush();
                // For an HTTP error status getInputStream throws IOException, so the catch runs
                // and response keeps its earlier value.
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                br = new BufferedReader(in);
                StringBuilder responseT = new StringBuilder();
                String line;
                // Lines are joined with no separators, so a multi-line reply becomes one string.
                while ((line = br.readLine()) != null) {
                    responseT.append(line);
                }
                response = responseT.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a failing writer close still lets the reader
                // close and the connection disconnect.
                try {
                    if (wr != null) wr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (br != null) br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }

            return null;
        }

        /**
         * Nothing is done with the result; response is left in the field.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }
}
