/*
 * Registers an individual account from a form of custom edit boxes, a country spinner and a terms
 * checkbox. Pressing register validates the inputs, serializes them to JSON in outputCode and
 * starts registerAPI, whose onPostExecute saves the chosen country to shared preferences and opens
 * Verify_SMS on status 1, or shows the server's message on -1. State passes through static
 * dataHelper fields: the spinner listener writes the account_selected_country_* values, the
 * checkbox writes terms_status, and the click handler reads both. Camera and gallery results are
 * compressed into a Base64 JPEG stored on dataHelper.
 */
package net.brivaria.ajrnii.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.brivaria.ajrnii.Activities.Verify_SMS;
import net.brivaria.ajrnii.Custome_View.EditBox;
import net.brivaria.ajrnii.Custome_View.SpinnerBox;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;
import net.brivaria.ajrnii.SubClass.alert;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Individual extends Fragment {

    // Request codes for image selection.
    public static final int GET_FROM_GALLERY = 3;
    /**
     * onActivityResult reads a CAMERA_PIC_REQUEST image from imageUri and a GET_FROM_GALLERY image
     * from the returned intent's data URI.
     */
    public static final int CAMERA_PIC_REQUEST = 4;

    private Button btnregister;
    private TextView terms;
    /**
     * The click handler tests these boxes through appHelper.check_field and appHelper.check_pass
     * before anything is sent.
     */
    private EditBox fullname, phoneNo, email, pass, confirmpass;

    /**
     * outputCode carries the JSON body from the click handler to registerAPI; response carries the
     * raw reply from doInBackground to onPostExecute.
     */
    private String outputCode, response;
    /**
     * Rebuilt from scratch on each valid click, so no key survives from an earlier attempt.
     */
    private JSONObject json;
    /**
     * Shown as soon as register is pressed, and dismissed on every validation failure and after
     * the reply is handled.
     */
    private ProgressDialog pDialog;
    private SpinnerBox sp_country;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    // Data for image selection.
    private Uri imageUri;
    private Bitmap thumbnail;
    /**
     * Describes the MediaStore row that onRequestPermissionsResult inserts as the camera's output
     * target.
     */
    private ContentValues values;
    /**
     * Static, so the last encoded image is held at class level rather than per fragment instance.
     */
    private static String encodedImage;

    private CheckBox check_terms;

    /**
     * Used once, to persist the selected country after a successful registration.
     */
    private SharedPreferences.Editor write;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        View rootView = inflater.inflate(R.layout.fragment_register__individual, container, false);

        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        fullname = rootView.findViewById(R.id.edtname);
        phoneNo = rootView.findViewById(R.id.edtnumber);
        email = rootView.findViewById(R.id.edtemail);
        pass = rootView.findViewById(R.id.edtpass);
        confirmpass = rootView.findViewById(R.id.edtconfpass);
        check_terms = rootView.findViewById(R.id.check_terms);
        terms = rootView.findViewById(R.id.terms);
        btnregister = rootView.findViewById(R.id.btnregister);
        sp_country = rootView.findViewById(R.id.spinner_country);
        sp_country.setTitle(R.string.select_country);

        // Installs the adapter and the selection listener; the listener changes phoneNo's length,
        // so this call has to stay after phoneNo is bound above.
        setupCountrySpinner();

        // initialize DialogLoading to show Loading msg
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot close it while a request is running.
        pDialog.setCancelable(false);

        fullname.setTitle(R.string.fullname);
        phoneNo.setTitle(R.string.phone_number);
        email.setTitle(R.string.email);
        pass.setTitle(R.string.password);
        confirmpass.setTitle(R.string.confirm_password);

        phoneNo.setType("phone");
        fullname.setType("stext");
        email.setType("stext");
        pass.setType("password");
        confirmpass.setType("password");

        fullname.setime(1);
        phoneNo.setime(1);
        email.setime(1);
        pass.setime(1);
        confirmpass.setime(2);

        // Reads dataHelper.selected_country_iso, a different field from the
        // account_selected_country_iso that the spinner listener checks; each spinner selection
        // then sets the limit to 8 or 20.
        if (dataHelper.selected_country_iso.equalsIgnoreCase("KW")) {
            phoneNo.setLength(8);
        }

        // Email is the one field left out of the check_field and check_pass tests in the click
        // handler, so it can be sent empty.
        email.hidestar();

        // Cleared before the refill so that re-creating the view does not append the same packages
        // a second time.
        dataHelper.long_sub_array.clear();

        int i;

        for (i = 0; i < dataHelper.individual_long_Package_array.size(); i++) {

            // Each entry is copied field by field into a new package_model, so long_sub_array
            // holds objects separate from individual_long_Package_array; an empty source leaves
            // long_sub_array empty.
            dataHelper.package_model packageModel = new dataHelper.package_model();

            packageModel.id = dataHelper.individual_long_Package_array.get(i).id;

            packageModel.title_en = dataHelper.individual_long_Package_array.get(i).title_en;
            packageModel.title_ar = dataHelper.individual_long_Package_array.get(i).title_ar;

            packageModel.price = dataHelper.individual_long_Package_array.get(i).price;

            packageModel.description = dataHelper.individual_long_Package_array.get(i).description;

            packageModel.user_type = dataHelper.individual_long_Package_array.get(i).user_type;

            packageModel.count_day = dataHelper.individual_long_Package_array.get(i).count_day;
            packageModel.count_show_day = dataHelper.individual_long_Package_array.get(i).count_show_day;
            packageModel.count_pin_to_top = dataHelper.individual_long_Package_array.get(i).count_pin_to_top;
            packageModel.count_advertising = dataHelper.individual_long_Package_array.get(i).count_advertising;
            packageModel.count_premium = dataHelper.individual_long_Package_array.get(i).count_premium;

            packageModel.is_enable = dataHelper.individual_long_Package_array.get(i).is_enable;

            packageModel.created_at = dataHelper.individual_long_Package_array.get(i).created_at;

            dataHelper.long_sub_array.add(packageModel);

        }

        btnregister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Disabled to block a second submit; each failure branch below and the end of
                // onPostExecute make it clickable again.
                btnregister.setClickable(false);
                pDialog.show();

                // Position 0 is the spinner placeholder, so a real country must be picked, and
                // name, phone and both passwords must pass check_field.
                if (sp_country.spinner.getSelectedItemPosition() > 0 && appHelper.check_field(phoneNo) && appHelper.check_field(fullname) && appHelper.check_field(pass) && appHelper.check_field(confirmpass)) {

                    json = new JSONObject();

                    // Failing check_pass on the phone or either password shows the combined
                    // phone_pass_length message.
                    if (appHelper.check_pass(phoneNo) && appHelper.check_pass(pass) && appHelper.check_pass(confirmpass)) {

                        // Both passwords must match exactly, including spaces, as the password
                        // is sent as typed.
                        if (pass.getText().toString().equals(confirmpass.getText().toString())) {

                            // terms_status mirrors the checkbox through the listener registered
                            // below.
                            if (dataHelper.terms_status) {

                                try {
                                    json.put("name", fullname.getText().toString());
                                    json.put("mobile", phoneNo.getText().toString());
                                    json.put("password", pass.getText().toString());
                                    json.put("email", email.getText().toString());
                                    json.put("device_token", dataHelper.user_device_token);
                                    json.put("type_usage", "individual");
                                    json.put("language", dataHelper.language);
                                    // The spinner listener sets this id for any position above 0,
                                    // which the first check of this handler already required.
                                    json.put("country_id", dataHelper.account_selected_country_id);

                                    // Kept on dataHelper in trimmed form, while the JSON above
                                    // carries the number as typed.
                                    dataHelper.user_phone = phoneNo.getText().toString().trim();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // String.valueOf turns the JSONObject into its JSON text, which
                                // the background task reads from this field.
                                outputCode = String.valueOf(json);
                                // A new task object is created per submit because an AsyncTask
                                // instance can be executed only once.
                                new registerAPI().execute();

                            } else {
                                btnregister.setClickable(true);
                                pDialog.dismiss();
                                alert.show2(getActivity(), R.string.pleae_confirm_terms);
                            }

                        } else {
                            btnregister.setClickable(true);
                            pDialog.dismiss();
                            alert.show2(getActivity(), R.string.pass_not_match);
                        }

                    } else {
                        btnregister.setClickable(true);
                        pDialog.dismiss();
                        alert.show2(getActivity(), R.string.phone_pass_length);
                    }

                } else {
                    btnregister.setClickable(true);
                    pDialog.dismiss();
                    alert.show2(getActivity(), R.string.pleae_enter_values);
                }
            }
        });

        // Reset each time the view is created and before the listener is attached, so a true value
        // from an earlier screen is not carried over.
        dataHelper.terms_status = false;
        check_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    dataHelper.terms_status = true;
                } else {
                    dataHelper.terms_status = false;
                }
            }
        });


        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap; its close icon dismisses it.
                final Dialog termDialog = new Dialog(getActivity());

                termDialog.setContentView(R.layout.dialog_term);

                TextView txt = termDialog.findViewById(R.id.txt);
                ImageView close = termDialog.findViewById(R.id.close);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        termDialog.dismiss();
                    }
                });

                // Any language value other than "en" shows the Arabic terms.
                if (dataHelper.language.equals("en")) {
                    // The flags overload of Html.fromHtml exists from API 24 (N); older devices
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txt.setText(Html.fromHtml(dataHelper.ajernii_condition_en, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        txt.setText(Html.fromHtml(dataHelper.ajernii_condition_en));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txt.setText(Html.fromHtml(dataHelper.ajernii_condition_ar, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        txt.setText(Html.fromHtml(dataHelper.ajernii_condition_ar));
                    }
                }
                termDialog.show();
                // Applied after show() so the dialog window is resized to fill the screen.
                termDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            }
        });

        return rootView;
    }

    /**
     * Sends outputCode to the register endpoint off the main thread and handles the reply on it.
     * response is cleared at the start and assigned only when the whole body was read; any IO
     * failure leaves it null.
     */
    class registerAPI extends AsyncTask<Object, String, Object> {
        @Override
        protected Object doInBackground(Object[] params) {

            // Cleared first so a reply from an earlier attempt is never handled as this one's.
            response = null;
            try {
                URL url;

                // The parts are joined with no separator, so any slash between base_url and
                // api_version must come from the values themselves.
                url = new URL(dataHelper.base_url + dataHelper.api_version + "/register");

                Log.d("DEBUGAPI", " url >>> " + dataHelper.base_url + dataHelper.api_version + "/register");

                URLConnection urlConnection = url.openConnection();
                try {
                    // On an HttpURLConnection, enabling output switches the request method from
                    // GET to POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                    // Written as UTF-8, matching the charset declared in the content-type header.
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                    try {
                        out.write(outputCode);
                        out.flush();
                    } finally {
                        // The body is flushed and the stream closed before the reply is read.
                        out.close();
                    }

                    // For an HTTP error status, HttpURLConnection throws IOException here, so
                    // response stays null and onPostExecute reports a connection error.
                    InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder responseStrBuilder = new StringBuilder();

                    try {
                        String inputStr;
                        // readLine drops line breaks, so a multi-line JSON reply is joined into
                        // one string, which still parses.
                        while ((inputStr = bufferedReader.readLine()) != null)
                            responseStrBuilder.append(inputStr);
                    } finally {
                        bufferedReader.close();
                    }

                    response = responseStrBuilder.toString();
                } finally {
                    // Runs whether or not the exchange succeeded, releasing the connection.
                    if (urlConnection instanceof HttpURLConnection) {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result travels through the response field, not through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The screen was left while the request ran: its views and dialog are gone.
            if (!isAdded()) {
                return;
            }

            // A null response means the request failed before the full body was read.
            if (response != null) {

                try {

                    // A body that is not a JSON object, or lacks an int "status", throws
                    // JSONException and ends in connection_error.
                    JSONObject jsonObject = new JSONObject(response.trim());

                    if (response != null) {

                        if (jsonObject.getInt("status") == 1) {

                            // commit writes synchronously, so the country is saved before
                            // Verify_SMS starts.
                            write = getContext().getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();

                            write.putString("account_selected_country_id", dataHelper.account_selected_country_id);

                            write.putString("account_selected_country_name_en", dataHelper.account_selected_country_name_en);
                            write.putString("account_selected_country_name_ar", dataHelper.account_selected_country_name_ar);

                            write.putString("account_selected_country_currency_en", dataHelper.account_selected_country_currency_en);
                            write.putString("account_selected_country_currency_ar", dataHelper.account_selected_country_currency_ar);

                            write.commit();

                            pDialog.dismiss();
                            startActivity(new Intent(getActivity(), Verify_SMS.class));

                        } else {
                            // Status -1 shows the server's own message; any other status falls
                            // through to the dismiss below with no alert.
                            if (jsonObject.getInt("status") == -1) {
                                pDialog.dismiss();
                                alert.show(getActivity(), jsonObject.getString("message"));
                            }
                        }
                    }

                } catch (JSONException e) {
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Every path through this method reaches these lines, so the dialog is always closed
            // and the button re-enabled.
            pDialog.dismiss();
            btnregister.setClickable(true);
        }
    }

    /**
     * Shared by onPostExecute for a null reply and for an unparseable one; it closes the dialog
     * and shows the generic connectionError text.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show2(getActivity(), R.string.connectionError);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The decision rests on the current state of permissions[0], queried through
        // ActivityCompat, not on grantResults.
        if (ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == 5) {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                    startActivityForResult(cameraIntent, 12);

                }
            }

            // Inserts an empty MediaStore row and passes its URI as EXTRA_OUTPUT, so the camera
            // writes the full-size photo there and onActivityResult reads it back from imageUri.
            values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            imageUri = getActivity().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAMERA_PIC_REQUEST);

        }
    }


    /**
     * Compresses to JPEG at quality 50 and Base64-encodes with NO_WRAP, giving a single line with
     * no newlines that fits into a JSON string; the bitmap and the string are both stored on
     * dataHelper.
     */
    public void ConvertToSend(Bitmap license_photo) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        license_photo.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);

        dataHelper.license_photo = license_photo;

        dataHelper.user_license_photo_base64 = encodedImage;

        json = new JSONObject();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With EXTRA_OUTPUT set, the photo is read from imageUri rather than from the returned
        // intent.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {

            try {

                thumbnail = MediaStore.Images.Media
                        .getBitmap(getActivity().getContentResolver(), imageUri);

                ConvertToSend(thumbnail);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == GET_FROM_GALLERY && resultCode == Activity.RESULT_OK) {

            // The gallery reply carries the chosen image's URI as its data.
            Uri selectedImage = data.getData();

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);

                ConvertToSend(bitmap);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The list is picked by UI language, but both lists are expected to follow country_Array's
     * order behind the placeholder.
     */
    private void setupCountrySpinner() {

        if (appHelper.isAr(getContext())) {

            sp_country.setAdapter(getContext(), dataHelper.arr_countriesList_ar);

        } else {
            sp_country.setAdapter(getContext(), dataHelper.arr_countriesList_en);
        }


        sp_country.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("DEBUGAPI", "onItemSelected  >>> " + position);

                // position 0 is the spinner's placeholder entry
                if (position > 0) {
                    // Spinner entries are offset by the placeholder: position 1 maps to
                    // country_Array index 0, position 2 to index 1, and so on.
                    dataHelper.account_selected_country_id = dataHelper.country_Array.get(position - 1).id;
                    dataHelper.account_selected_country_iso = dataHelper.country_Array.get(position - 1).iso;

                    dataHelper.account_selected_country_name_ar = dataHelper.country_Array.get(position - 1).name_ar;
                    dataHelper.account_selected_country_name_en = dataHelper.country_Array.get(position - 1).name_en;

                    dataHelper.account_selected_country_currency_ar = dataHelper.country_Array.get(position - 1).currency;
                    dataHelper.account_selected_country_currency_en = dataHelper.country_Array.get(position - 1).currency_en;
                }

                // Runs on every selection, the placeholder included; at position 0 the check uses
                // whatever iso an earlier selection stored, giving 8 digits for KW and 20
                // otherwise.
                if (dataHelper.account_selected_country_iso.equalsIgnoreCase("KW")) {
                    phoneNo.setLength(8);
                } else {
                    phoneNo.setLength(20);
                }

                Log.d("DEBUGAPI", "dataHelper.account_selected_country_id  >>> " + dataHelper.account_selected_country_id);
                Log.d("DEBUGAPI", "dataHelper.account_selected_country_iso  >>> " + dataHelper.account_selected_country_iso);

                Log.d("DEBUGAPI", "dataHelper.account_selected_country_name_ar  >>> " + dataHelper.account_selected_country_name_ar);
                Log.d("DEBUGAPI", "dataHelper.account_selected_country_name_en  >>> " + dataHelper.account_selected_country_name_en);

                Log.d("DEBUGAPI", "dataHelper.account_selected_country_currency_ar  >>> " + dataHelper.account_selected_country_currency_ar);
                Log.d("DEBUGAPI", "dataHelper.account_selected_country_currency_en  >>> " + dataHelper.account_selected_country_currency_en);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

}
