/*
 * Builds the company registration form, fills the country spinner from dataHelper and checks the
 * inputs when register is tapped. A tap disables the button, shows the dialog and runs the checks
 * in order: fields, lengths, matching passwords, terms. When all pass, it serializes the fields
 * into outputCode and starts registerAPI. registerAPI posts outputCode on a background thread and
 * keeps the raw reply in response, which onPostExecute parses on the main thread. The spinner
 * listener keeps dataHelper's account_selected_country_* fields in step with the selection; those
 * values are sent and, on success, stored in the "Ajrnii" preferences.
 */
package net.brivaria.ajrnii.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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

/**
 * Registration form for a company account: the form of Register_Individual with the company name,
 * posted to the same register endpoint with type_usage "company". On success it stores the chosen
 * country, sets register_type 2 (Registration_Complete then offers Office_Sub) and opens
 * Verify_SMS.
 */
public class Register_Company extends Fragment {

    private Button btnregister;
    private TextView terms;
    private EditBox company, fullname, phoneNo, email, pass, confirmpass;

    /**
     * outputCode is the request body and response is the raw reply; both pass between the click,
     * the background thread and onPostExecute through these fields.
     */
    private String outputCode, response;
    private JSONObject json;
    private ProgressDialog pDialog;
    private SpinnerBox sp_country;

    private CheckBox check_terms;

    /**
     * Created only on a successful registration.
     */
    private SharedPreferences.Editor write;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("DEBUGAPI", "Current File  >>> " + this.getClass().getSimpleName());

        View rootView = inflater.inflate(R.layout.fragment_register__company, container, false);

        company = rootView.findViewById(R.id.edtcompany);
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

        // Runs after phoneNo is found, because the listener sets its length.
        setupCountrySpinner();

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog is not cancelable; every path of the click or of registerAPI dismisses it.
        pDialog.setCancelable(false);

        company.setTitle(R.string.company_name);
        fullname.setTitle(R.string.fullname);
        phoneNo.setTitle(R.string.phone_number);
        email.setTitle(R.string.email);
        pass.setTitle(R.string.password);
        confirmpass.setTitle(R.string.confirm_password);

        phoneNo.setType("phone");
        company.setType("stext");
        fullname.setType("stext");
        email.setType("stext");
        pass.setType("password");
        confirmpass.setType("password");

        company.setime(1);
        fullname.setime(1);
        phoneNo.setime(1);
        email.setime(1);
        pass.setime(1);
        confirmpass.setime(2);

        // As in Register_Individual, the spinner listener sets the limit once a country is chosen.
        if (dataHelper.selected_country_iso.equalsIgnoreCase("KW")) {
            phoneNo.setLength(8);
        }

        email.hidestar();

        btnregister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every failing branch re-enables the button and dismisses the dialog.
                btnregister.setClickable(false);
                pDialog.show();

                // This needs a country other than the placeholder, plus non-blank company, phone,
                // name and both passwords; email is optional.
                if (sp_country.spinner.getSelectedItemPosition() > 0 && appHelper.check_field(company) && appHelper.check_field(phoneNo) && appHelper.check_field(fullname) && appHelper.check_field(pass) && appHelper.check_field(confirmpass)) {

                    // check_pass also checks the phone, which needs at least 6 characters after
                    // trimming, so "12345" fails with phone_pass_length.
                    if (appHelper.check_pass(phoneNo) && appHelper.check_pass(pass) && appHelper.check_pass(confirmpass)) {

                        // The passwords are compared untrimmed, while the length check trims:
                        // "secret1 " and "secret1" do not match.
                        if (pass.getText().toString().equals(confirmpass.getText().toString())) {

                            if (check_terms.isChecked()) {

                                json = new JSONObject();
                                try {
                                    // Values are sent as typed, spaces included. Only user_phone
                                    // below is trimmed, so " 12345678" is sent with its space but
                                    // stored without it.
                                    json.put("name", fullname.getText().toString());
                                    json.put("company_name", company.getText().toString());
                                    json.put("mobile", phoneNo.getText().toString());
                                    json.put("password", pass.getText().toString());
                                    json.put("email", email.getText().toString());
                                    json.put("device_token", dataHelper.user_device_token);
                                    json.put("type_usage", "company");
                                    json.put("language", dataHelper.language);
                                    // The spinner listener set this when the country that passed
                                    // the check above was chosen.
                                    json.put("country_id", dataHelper.account_selected_country_id);

                                    // Verify_SMS sends the code request for this number.
                                    dataHelper.user_phone = phoneNo.getText().toString().trim();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The body is built on the main thread, and doInBackground only
                                // sends it.
                                outputCode = String.valueOf(json);
                                // Each tap creates a new task, since an AsyncTask runs only once.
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
                    // This message is also shown when only the country is missing.
                    alert.show2(getActivity(), R.string.pleae_enter_values);
                }
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

                // Only "en" shows the English conditions; any other language shows the Arabic
                // ones.
                if (dataHelper.language.equals("en")) {
                    // The conditions text is HTML from dataHelper, shown in compact mode.
                    txt.setText(HtmlCompat.fromHtml(dataHelper.ajernii_condition_en, HtmlCompat.FROM_HTML_MODE_COMPACT));
                } else {
                    txt.setText(HtmlCompat.fromHtml(dataHelper.ajernii_condition_ar, HtmlCompat.FROM_HTML_MODE_COMPACT));
                }
                termDialog.show();
                // Set after show, so the terms fill the whole screen.
                termDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });

        return rootView;
    }

    /**
     * Sends outputCode to the register endpoint and handles the reply on the main thread.
     */
    class registerAPI extends AsyncTask<Object, String, Object> {
        @Override
        protected Object doInBackground(Object[] params) {

            // Cleared first, so a failed request leaves null and onPostExecute shows the
            // connection error instead of an earlier reply.
            response = null;
            try {
                // This is the same endpoint as the individual form; the body's type_usage tells
                // the two accounts apart.
                URL url = new URL(dataHelper.base_url + dataHelper.api_version + "/register");

                Log.d("DEBUGAPI", " url >>> " + dataHelper.base_url + dataHelper.api_version + "/register");

                // setDoOutput turns the HTTP request into a POST, sent with a JSON body.
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("content-type", "application/json; charset=utf-8");
                // The body is written as UTF-8 to match the charset in the header, so Arabic names
                // arrive intact.
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                try {
                    out.write(outputCode);
                    out.flush();
                } finally {
                    out.close();
                }

                // For HTTP error statuses getInputStream throws IOException, so response stays
                // null. The reply is read with the default charset.
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                try {
                    // readLine drops line breaks, and JSON parses the same without them.
                    while ((inputStr = bufferedReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);
                } finally {
                    bufferedReader.close();
                    inputStreamReader.close();
                }

                response = responseStrBuilder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result reaches onPostExecute through response, not through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The screen was left while the request ran: its views and dialog are gone.
            if (!isAdded()) {
                return;
            }

            // null means the request failed before a full reply was read.
            if (response != null) {

                try {

                    JSONObject jsonObject = new JSONObject(response.trim());

                    // Status 1 registers and -1 shows the server's message; any other status only
                    // closes the dialog and re-enables the button below.
                    if (jsonObject.getInt("status") == 1) {

                        // getContext is not null here, because isAdded was checked above.
                        write = getContext().getSharedPreferences("Ajrnii", Context.MODE_PRIVATE).edit();

                        // The country chosen in the spinner is kept as the account's country after
                        // registration.
                        write.putString("account_selected_country_id", dataHelper.account_selected_country_id);

                        write.putString("account_selected_country_name_en", dataHelper.account_selected_country_name_en);
                        write.putString("account_selected_country_name_ar", dataHelper.account_selected_country_name_ar);

                        write.putString("account_selected_country_currency_en", dataHelper.account_selected_country_currency_en);
                        write.putString("account_selected_country_currency_ar", dataHelper.account_selected_country_currency_ar);

                        // commit writes synchronously, before Verify_SMS opens.
                        write.commit();

                        // Registration_Complete reads it to offer the company packages.
                        dataHelper.register_type = 2;

                        pDialog.dismiss();
                        // This screen stays below Verify_SMS, so back returns to the filled form.
                        startActivity(new Intent(getActivity(), Verify_SMS.class));

                    } else if (jsonObject.getInt("status") == -1) {
                        // The form stays filled so the user can correct it.
                        pDialog.dismiss();
                        alert.show(getActivity(), jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON with a status, such as an error page, counts as a
                    // connection error.
                    connection_error();
                    e.printStackTrace();
                }
            } else {
                connection_error();
            }
            // Runs on every path, success included, so the button is usable again; dismissing a
            // dialog that is already closed does nothing.
            pDialog.dismiss();
            btnregister.setClickable(true);
        }
    }

    /**
     * Closes the dialog and shows the generic connection message; registerAPI calls it only after
     * the isAdded check.
     */
    public void connection_error() {

        pDialog.dismiss();
        alert.show2(getActivity(), R.string.connectionError);

    }

    /**
     * Fills the country spinner in the app's language and mirrors each selection into dataHelper's
     * account_selected_country_* fields, as Register_Individual does.
     */
    private void setupCountrySpinner() {

        // isAr reads the stored "LANG", so "ar" picks the Arabic names and anything else picks the
        // English ones.
        if (appHelper.isAr(getContext())) {
            sp_country.setAdapter(getContext(), dataHelper.arr_countriesList_ar);
        } else {
            sp_country.setAdapter(getContext(), dataHelper.arr_countriesList_en);
        }

        sp_country.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the spinner's placeholder entry
                if (position > 0) {
                    // Spinner row n maps to country_Array entry n - 1: row 3 reads entry 2, so
                    // both lists must keep the same order.
                    dataHelper.account_selected_country_id = dataHelper.country_Array.get(position - 1).id;
                    // The iso kept here decides the phone length below.
                    dataHelper.account_selected_country_iso = dataHelper.country_Array.get(position - 1).iso;

                    dataHelper.account_selected_country_name_ar = dataHelper.country_Array.get(position - 1).name_ar;
                    dataHelper.account_selected_country_name_en = dataHelper.country_Array.get(position - 1).name_en;

                    dataHelper.account_selected_country_currency_ar = dataHelper.country_Array.get(position - 1).currency;
                    dataHelper.account_selected_country_currency_en = dataHelper.country_Array.get(position - 1).currency_en;
                }

                // This also runs for the placeholder and keeps the limit of the last chosen
                // country: "KW" gives a length of 8, and any other country gives 20.
                if (dataHelper.account_selected_country_iso.equalsIgnoreCase("KW")) {
                    phoneNo.setLength(8);
                } else {
                    phoneNo.setLength(20);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

}
