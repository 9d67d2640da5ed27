/*
 * Booking screen for an advertisement, used both to book a new visit and to edit an existing
 * booking. The dataHelper.from_edit_book flag picks the source: the entry at edit_book_position in
 * mybooking_array when editing, otherwise the first entry of advertise_array. The user fills in
 * name, phone, email and message, and picks a date and a time. Those picks are held in
 * selected_date and selected_time, and the book button checks them before sending. The button
 * builds a JSON body in OutputCode and then starts bookAPI or editbookAPI. The task POSTs that
 * body, stores the reply in the shared response field, and handles the status on the UI thread.
 */
package net.brivaria.ajrnii.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;
import net.brivaria.ajrnii.SubClass.change_Language;

import org.json.JSONException;
import org.json.JSONObject;

public class Book_Now extends AppCompatActivity {

    private TextView title,location,unit,price,time,username,userid,description;
    private EditBox fullname,email,phone,message;

    private ImageView img_profile,img,verify;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    private ImageView imageadd;
    private RelativeLayout rlydate,rlyvisit_time;
    /**
     * Both values start empty, and the book button refuses to submit while either is empty.
     * updateLabel fills the date as yyyy-MM-dd. The time is written as hour:minute with no zero
     * padding, so 09:05 becomes "9:5".
     */
    private String selected_date ="",selected_time="";
    private TextView date,visit_time;
    private Button btnBook;
    /**
     * json is rebuilt on each valid book click. OutputCode is its string form, read later by the
     * AsyncTask on its background thread.
     */
    private JSONObject json = null;
    private String OutputCode;
    /**
     * Each request resets response to null before connecting. A null value in onPostExecute
     * therefore means the URL or I/O step failed.
     */
    private String response = null;
    private Calendar myCalendar;
    /**
     * current_* hold "now": the date is captured once in onCreate, while hour and minute are
     * refreshed each time the time picker opens. select_* hold the user's picks. Months are
     * zero-based Calendar values, and every field stays 0 until it is picked.
     */
    private int current_year = 0, current_month = 0, current_day = 0, current_hour = 0, current_min = 0;
    private int select_year = 0, select_month = 0, select_day = 0, select_hour = 0, select_min = 0;

    /**
     * This runs before onCreate. It reads the saved "LANG" preference, falling back to the current
     * dataHelper.language, and wraps the base context with that language so resources resolve in
     * it from the start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        preferences =  PreferenceManager.getDefaultSharedPreferences(newBase);
        dataHelper.language = preferences.getString("LANG",dataHelper.language);
        Context context = change_Language.changeLanguage(newBase, dataHelper.language);
        change_Language.change_font(newBase, dataHelper.language);
        super.attachBaseContext(context);
    }

    /**
     * Applies lang as the default Locale and as the resources' locale. On API 17 and up it also
     * sets the layout direction from the locale, so a right-to-left language such as "ar" flips
     * the layout. The locale applied is always the lang argument, even if the stored preference
     * differs.
     */
    public void setLocale(String lang) {

        change_Language.change_font(Book_Now.this,lang);
        preferences =  PreferenceManager.getDefaultSharedPreferences(Book_Now.this);
        // dataHelper.language is reloaded from preferences with a lang fallback.
        dataHelper.language = preferences.getString("LANG",lang);
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // The first update installs the locale on a fresh Configuration. The resources' live
        // configuration is then read back so the layout direction is set on it and applied in a
        // second update.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Configuration conf = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) conf.setLayoutDirection(myLocale);
        getResources().updateConfiguration(conf,getResources().getDisplayMetrics());
    }

    /**
     * Binds every view by id and configures the custom EditBox fields. It must run after
     * setContentView, and before onResume writes into these views. Name, phone and email are
     * prefilled from the logged-in user's dataHelper fields.
     */
    private void define_view() {
        imageadd  = findViewById(R.id.imageadd);
        title = findViewById(R.id.textView10);
        location = findViewById(R.id.textView11);
        unit = findViewById(R.id.textView12);
        price = findViewById(R.id.textView13);
        time = findViewById(R.id.textView14);
        username = findViewById(R.id.textView15);
        userid = findViewById(R.id.textView17);
        description = findViewById(R.id.textView22);
        img_profile = findViewById(R.id.imageView10);
        img = findViewById(R.id.imageView27);
        verify = findViewById(R.id.imageView11);
        fullname = findViewById(R.id.yourfullname);
        email = findViewById(R.id.emailaddress);
        phone = findViewById(R.id.mobilenumber);
        message = findViewById(R.id.message);
        rlydate = findViewById(R.id.rly1date);
        rlyvisit_time = findViewById(R.id.rly1time);
        date = findViewById(R.id.date);
        visit_time = findViewById(R.id.time);
        btnBook = findViewById(R.id.btn_book);

        fullname.setType("stext");
        phone.setType("phone");
        email.setType("stext");
        phone.setLength(8);
        fullname.setime(1);//1 = EditText
        message.setime(1);//1 = EditText
        email.setime(1);//1 = EditText
        message.setime(1);//1 = EditText
        message.setLines(3);//3 = lines

        fullname.setTitle(R.string.fullname);
        phone.setTitle(R.string.phone_number);
        email.setTitle(R.string.email);
        email.hidestar();
        message.setTitle(R.string.message);
        message.hidestar();

        fullname.setText(dataHelper.user_name);
        phone.setText(dataHelper.user_phone);
        email.setText(dataHelper.user_mail);



        // The progress dialog cannot be cancelled, so it stays up for the whole request. It is
        // shown on each book click and dismissed on every outcome path.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
    }

    /**
     * Runs on every resume, not only the first, so the screen is refilled from dataHelper each
     * time the user comes back to it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (dataHelper.from_edit_book)
        {
            // If the position is out of range, none of the views are filled and they keep their
            // layout defaults.
            if (dataHelper.edit_book_position < dataHelper.mybooking_array.size()) {
                /*  Title  */
                if (dataHelper.language.equals("ar"))
                    title.setText(dataHelper.mybooking_array.get(dataHelper.edit_book_position).title_ar);
                else
                    title.setText(dataHelper.mybooking_array.get(dataHelper.edit_book_position).title_en);
                /*  Location  */
                location.setText(dataHelper.mybooking_array.get(dataHelper.edit_book_position).area);

                /*  Price  */
                if (dataHelper.mybooking_array.get(dataHelper.edit_book_position).price.equals("null") || dataHelper.mybooking_array.get(dataHelper.edit_book_position).price.equals("")) {
                    // A price that is the literal text "null" or empty hides both price and unit.
                    // INVISIBLE rather than GONE keeps their space in the layout.
                    price.setVisibility(View.INVISIBLE);
                    unit.setVisibility(View.INVISIBLE);
                } else {
                    price.setText(dataHelper.mybooking_array.get(dataHelper.edit_book_position).price);
                }
                /*  Time  */
                time.setText(dataHelper.mybooking_array.get(dataHelper.edit_book_position).created_at);
                /*  Description  */
                description.setText(dataHelper.mybooking_array.get(dataHelper.edit_book_position).description);

                /*  ID  */
                userid.setText( dataHelper.mybooking_array.get(dataHelper.edit_book_position).user_id+"");
                /* Unit */
                unit.setText(dataHelper.unit);

                /*USER*/
                username.setText(dataHelper.mybooking_array.get(dataHelper.edit_book_position).user_name);

                /*Image*/
                if (dataHelper.mybooking_array.get(dataHelper.edit_book_position).user != null
                        && !dataHelper.mybooking_array.get(dataHelper.edit_book_position).user.equals("")
                        && !dataHelper.mybooking_array.get(dataHelper.edit_book_position).user.equals("null"))
                    Glide.with(this).load(dataHelper.base_url + dataHelper.mybooking_array.get(dataHelper.edit_book_position).user).into(img_profile);
                else
                    Glide.with(this).load(R.drawable.profile_photo).into(img_profile);

                /* Image Main */
                try {
                    // The sample drawable is used only if this call itself throws.
                    Glide.with(this).load(dataHelper.base_url + dataHelper.mybooking_array.get(dataHelper.edit_book_position).main_image).into(img);
                } catch (Exception e) {
                    Glide.with(this).load(R.drawable.sample).into(img);
                }
                // Book details
                visit_time.setText(dataHelper.edit_book_time.equals("null") ? "" :dataHelper.edit_book_time);
                date.setText(dataHelper.edit_book_date.equals("null") ? "" : dataHelper.edit_book_date);
                message.setText(dataHelper.edit_book_message.equals("null") ? "" : dataHelper.edit_book_message);

                // Copying the stored date and time into the selection fields lets an edit be
                // resubmitted without picking them again.
                selected_date = dataHelper.edit_book_date;
                selected_time = dataHelper.edit_book_time;
            }
        }
        else {
            // For a new booking only the first advertisement in the list is shown. When the list
            // is empty, the views are left untouched.
            if (dataHelper.advertise_array.size() > 0) {
                Log.d("DEBUGAPI"," dataHelper.advertise_array.size() > 0 >>> ");
                /*  Title  */
                if (dataHelper.language.equals("ar"))
                    title.setText(dataHelper.advertise_array.get(0).title_ar);
                else
                    title.setText(dataHelper.advertise_array.get(0).title_en);
                /*  Location  */
                location.setText(dataHelper.advertise_array.get(0).area);
                /*  Price  */
                if (dataHelper.advertise_array.get(0).price.equals("null") || dataHelper.advertise_array.get(0).price.equals("")) {
                    price.setVisibility(View.INVISIBLE);
                    unit.setVisibility(View.INVISIBLE);
                } else {
                    price.setText(dataHelper.advertise_array.get(0).price);
                }
                /*  Time  */
                time.setText(dataHelper.advertise_array.get(0).created_at);
                /*  Description  */
                description.setText(dataHelper.advertise_array.get(0).description);

                /*  ID  */
                userid.setText(dataHelper.advertise_array.get(0).user_id);
                /* Unit */
                unit.setText(dataHelper.unit);

                /*USER AND IMAGE*/
                try {
                    // Here the user is a JSONObject. A missing "name" or "image_profile" key
                    // throws a JSONException, which is caught below, leaving the name or the
                    // profile image unset.
                    username.setText(dataHelper.advertise_array.get(0).user.getString("name"));
                    /*Image*/
                    if (!dataHelper.advertise_array.get(0).user.getString("image_profile").equals("") && !dataHelper.advertise_array.get(0).user.getString("image_profile").equals("null"))
                        Glide.with(this).load(dataHelper.base_url + dataHelper.advertise_array.get(0).user.getString("image_profile")).into(img_profile);
                    else
                        Glide.with(this).load(R.drawable.profile_photo).into(img_profile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /* Image Main */
                try {
                    Glide.with(this).load(dataHelper.base_url + dataHelper.advertise_array.get(0).main_image).into(img);
                } catch (Exception e) {
                    Glide.with(this).load(R.drawable.sample).into(img);
                }
            }
        }
        // This reads the dataHelper verification flags rather than fields of the displayed item.
        // Either flag equal to "1" shows the blue badge; otherwise the gray badge is set and
        // hidden.
        if (dataHelper.user_verified_office.equals("1") || dataHelper.user_verified.equals("1"))
        {
            verify.setImageDrawable(getResources().getDrawable(R.drawable.gurad_blue));
            verify.setVisibility(View.VISIBLE);
        }
        else {
            verify.setImageDrawable(getResources().getDrawable(R.drawable.gurad_gray));
            verify.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Order matters here. setLocale runs before setContentView so the layout inflates in the
     * chosen language. define_view must follow setContentView because it looks up views in that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUGAPI","Current File  >>> "+ getClass().getSimpleName());
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // A transparent status bar combined with these flags lets the content draw behind the
        // status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setLocale(dataHelper.language);
        setContentView(R.layout.activity_book__now);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        define_view();

        imageadd.setImageResource(R.drawable.add);
        // Sets the main image to a third of dataHelper.width; for example, 1080 gives 360.
        img.getLayoutParams().width = dataHelper.width/3;
        myCalendar = Calendar.getInstance();
        current_year = myCalendar.get(Calendar.YEAR);
        current_month = myCalendar.get(Calendar.MONTH);
        current_day = myCalendar.get(Calendar.DAY_OF_MONTH);

        // A logged-in user with a non-empty, non-"0" credit goes to the add-advertisement screen.
        // A logged-in user without credit goes to Buy_Package, and a logged-out user goes to
        // Login. from_edit is cleared in both branches so the add screen opens as new.
        imageadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataHelper.islogin)
                {
                    dataHelper.from_edit = false;
                    if (!appHelper.isEmptyString(dataHelper.user_credit) && !dataHelper.user_credit.equalsIgnoreCase("0")) {
                        startActivity(new Intent(Book_Now.this, Add_New_Advertise.class));
                    }
                    else {
                        startActivity(new Intent(Book_Now.this,Buy_Package.class));
                    }
                }
                else
                {
                    dataHelper.from_edit = false;
                    startActivity(new Intent(Book_Now.this, Login.class));
                }
            }
        });

        // Stores the picked date and moves myCalendar to it. If the picked day is today and the
        // previously chosen time is not strictly after now, the time is cleared and marked
        // invalid. For example, with now at 14:30 and 14:00 already picked, choosing today clears
        // the time. Picking today before any time is chosen also lands here, because select_hour
        // and select_min are still 0.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                select_year= year;
                select_month = monthOfYear;select_day =dayOfMonth;
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (current_year == select_year && current_month == select_month && current_day == select_day) {
                    // A time later than now on today's date is kept unchanged.
                    if (select_hour > current_hour || (select_hour == current_hour && select_min > current_min)) {

                    } else {
                        selected_time = "";
                        visit_time.setTextColor(getResources().getColor(R.color.red));
                        visit_time.setText(getResources().getString(R.string.invalid));
                        Toast.makeText(Book_Now.this,getResources().getString(R.string.invalid_time),Toast.LENGTH_SHORT).show();
                    }
                }
                updateLabel();
            }

        };

        rlydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on myCalendar's date, which is the last pick or today.
                DatePickerDialog dialog = new DatePickerDialog(Book_Now.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Setting the minimum one second in the past disables earlier days while keeping
                // today selectable.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        // Shared with the click listener below. It is reset to the system time on each click, so
        // the comparison uses the moment the picker opens.
        final Calendar mcurrentTime = Calendar.getInstance();
        current_hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        current_min = mcurrentTime.get(Calendar.MINUTE);

        rlyvisit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mcurrentTime.setTimeInMillis(System.currentTimeMillis());
                current_hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                current_min = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;

                // When the selected date is today, the time must be strictly after the current
                // hour and minute. For example, with now at 14:30, 14:30 is rejected and 14:31
                // accepted. On other dates any time is accepted. Before a date is picked,
                // select_year is 0, so the same-day branch does not match.
                mTimePicker = new TimePickerDialog(Book_Now.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        select_hour = selectedHour; select_min = selectedMinute;
                        if (current_year == select_year && current_month == select_month && current_day == select_day) {
                            if (selectedHour > current_hour || (selectedHour == current_hour && selectedMinute > current_min)) {
                                selected_time = selectedHour + ":" + selectedMinute;
                                visit_time.setTextColor(getResources().getColor(R.color.black));
                                visit_time.setText(selectedHour + ":" + selectedMinute);
                            } else {
                                selected_time = "";
                                visit_time.setTextColor(getResources().getColor(R.color.red));
                                visit_time.setText(getResources().getString(R.string.invalid));
                                Toast.makeText(Book_Now.this,getResources().getString(R.string.invalid_time),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            selected_time = selectedHour + ":" + selectedMinute;
                            visit_time.setTextColor(getResources().getColor(R.color.black));
                            visit_time.setText(selectedHour + ":" + selectedMinute);
                        }
                    }
                }, current_hour, current_min, true);//Yes 24 hour time

                mTimePicker.setTitle(R.string.select_time);
                mTimePicker.show();

            }
        });

        // The button is disabled and the progress dialog shown first, so repeated taps cannot
        // start a second request. Both are restored on every validation failure. Name and phone
        // must pass check_field and date and time must be non-empty; only then is the phone
        // checked with check_phone.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBook.setClickable(false);
                pDialog.show();

                if (appHelper.check_field(fullname)
                        && appHelper.check_field(phone)
                        && !selected_date.equals("")
                        && !selected_time.equals(""))
                {
                    json = new JSONObject();
                    if (appHelper.check_phone(phone)) {
                        // Editing sends the booking "id" to updateBooking, while a new booking
                        // sends "advertising_id" to setBooking. The other fields are identical.
                        if (dataHelper.from_edit_book) {
                            try {
                                json.put("api_token", dataHelper.user_token);
                                json.put("device_token", dataHelper.user_device_token);
                                json.put("id", dataHelper.edit_book_id);
                                json.put("name", fullname.getText());
                                json.put("mobile", phone.getText());
                                json.put("message", message.getText());
                                json.put("email", email.getText());
                                json.put("date", selected_date);
                                json.put("time", selected_time);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // OutputCode must be set before execute, because the task reads it
                            // from its background thread.
                            OutputCode = String.valueOf(json);
                            new editbookAPI().execute();
                        }
                        else {
                            try {
                                json.put("api_token", dataHelper.user_token);
                                json.put("device_token", dataHelper.user_device_token);
                                json.put("advertising_id", dataHelper.selected_ad_id);
                                json.put("name", fullname.getText());
                                json.put("mobile", phone.getText());
                                json.put("message", message.getText());
                                json.put("email", email.getText());
                                json.put("date", selected_date);
                                json.put("time", selected_time);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            OutputCode = String.valueOf(json);
                            new bookAPI().execute();
                        }
                    }
                    else
                    {
                        btnBook.setClickable(true);
                        pDialog.dismiss();
                        alert.show2(Book_Now.this, R.string.pleae_enter_values);
                    }
                }
                else
                {
                    btnBook.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(Book_Now.this, R.string.pleae_enter_values);
                }
            }
        });
    }

    /**
     * Formats myCalendar with Locale.US so the digits stay ASCII even under the Arabic locale. The
     * result is stored as selected_date and shown in the label. For example, month index 2 and day
     * 5 give "-03-05", because Calendar months are zero-based.
     */
    private void updateLabel() {

        String myFormat="yyyy-MM-dd";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            myFormat = "yyyy-MM-dd";


        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        selected_date = sdf.format(myCalendar.getTime());
        date.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * POSTs OutputCode as UTF-8 JSON to base_url + api_version + "/user/setBooking". setDoOutput
     * makes the HTTP connection use POST. Any MalformedURLException or IOException is only
     * printed, which leaves response null.
     */
    class bookAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = null;
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/setBooking");
                URLConnection conn = url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
                try {
                    wr.write(OutputCode);
                    wr.flush();
                } finally {
                    wr.close();
                }

                StringBuilder sb = new StringBuilder();

                // Read the input stream into a String
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                BufferedReader br = new BufferedReader(in);
                String line = null;
                try {
                    // readLine strips line breaks, so a multi-line reply is joined into one string
                    // before JSON parsing.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                    in.close();
                }

                response =sb.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (response !=null) {
                try {
                    JSONObject json = new JSONObject(response.trim());
                    if (json !=null )
                    {

                        if (json.getInt("status")==1 )
                        {
                            pDialog.dismiss();
                            final Dialog alertDialog = new Dialog(Book_Now.this);
                            alertDialog.setContentView(R.layout.dialog_success);
                            LinearLayout main = alertDialog.findViewById(R.id.main);
                            ImageView image = alertDialog.findViewById(R.id.imageView24);
                            TextView titdialog = alertDialog.findViewById(R.id.txt);
                            Button btn = alertDialog.findViewById(R.id.btn);

                            titdialog.setText(R.string.booking_success);
                            btn.setText(R.string.gotit);

                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    startActivity(new Intent(Book_Now.this,Home.class));
                                    finish();
                                }
                            });
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            // The window background is set after show so only the dialog layout's
                            // own shape is visible.
                            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        else if(json.getInt("status")==401)
                        {
                            startActivity(new Intent(Book_Now.this,Login.class));
                            finish();
                        }
                        else if(json.getInt("status")==-1)
                        {
                            pDialog.dismiss();
                            alert.show(Book_Now.this,json.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
            else
                connection_error();
            pDialog.dismiss();
            btnBook.setClickable(true);
        }
    }
    /**
     * Same flow as bookAPI, but it posts to "/user/updateBooking", and the success button returns
     * to the previous screen instead of opening Home.
     */
    class editbookAPI extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                response = null;
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/user/updateBooking");
                URLConnection conn = url.openConnection();

                conn.setDoOutput(true);
                conn.setRequestProperty("content-type", "application/json; charset=utf-8");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
                try {
                    wr.write(OutputCode);
                    wr.flush();
                } finally {
                    wr.close();
                }

                StringBuilder sb = new StringBuilder();

                // Read the input stream into a String
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                BufferedReader br = new BufferedReader(in);
                String line = null;
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                    in.close();
                }

                response =sb.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (response !=null) {
                try {
                    JSONObject json = new JSONObject(response.trim());
                    if (json !=null )
                    {

                        if (json.getInt("status")==1 )
                        {
                            pDialog.dismiss();
                            final Dialog alertDialog = new Dialog(Book_Now.this);
                            alertDialog.setContentView(R.layout.dialog_success);
                            LinearLayout main = alertDialog.findViewById(R.id.main);
                            ImageView image = alertDialog.findViewById(R.id.imageView24);
                            TextView titdialog = alertDialog.findViewById(R.id.txt);
                            Button btn = alertDialog.findViewById(R.id.btn);

                            titdialog.setText(R.string.booking_success);
                            btn.setText(R.string.gotit);

                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    // Closes this activity and returns to the screen that opened
                                    // the edit.
                                    onBackPressed();
                                }
                            });
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        else if(json.getInt("status")==401)
                        {
                            startActivity(new Intent(Book_Now.this,Login.class));
                            finish();
                        }
                        else if(json.getInt("status")==-1)
                        {
                            pDialog.dismiss();
                            alert.show(Book_Now.this,json.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            }
            else
                connection_error();
            pDialog.dismiss();
            btnBook.setClickable(true);
        }
    }
    /**
     * Dismisses the progress dialog and shows the connectionError alert. Callers in onPostExecute
     * then dismiss again and re-enable the book button.
     */
    public void connection_error()
    {
        pDialog.dismiss();
        alert.show2(Book_Now.this,R.string.connectionError);
    }
}
