/*
 * Maps a menu view id to the screen it opens, doing all the work in its constructor: creating a
 * menu_click starts the matching activity from the given context. Before opening Home, Companies
 * or RequiredForRent it resets the shared selected area and city ids to -1, and then finishes the
 * calling activity. Those three branches cast the context to AppCompatActivity, so the caller must
 * be one. An id that matches no case does nothing.
 */
package net.brivaria.ajrnii.Adapters;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import net.brivaria.ajrnii.Activities.About_us;
import net.brivaria.ajrnii.Activities.Add_New_Advertise;
import net.brivaria.ajrnii.Activities.Balance;
import net.brivaria.ajrnii.Activities.Book_List;
import net.brivaria.ajrnii.Activities.Buy_Package;
import net.brivaria.ajrnii.Activities.Companies;
import net.brivaria.ajrnii.Activities.Contact_US;
import net.brivaria.ajrnii.Activities.Edit_Profile;
import net.brivaria.ajrnii.Activities.GetVerify;
import net.brivaria.ajrnii.Activities.Home;
import net.brivaria.ajrnii.Activities.Login;
import net.brivaria.ajrnii.Activities.My_Advertisments;
import net.brivaria.ajrnii.Activities.Notifications;
import net.brivaria.ajrnii.Activities.Payment_History;
import net.brivaria.ajrnii.Activities.Registration_Type;
import net.brivaria.ajrnii.Activities.RequiredForRent;
import net.brivaria.ajrnii.Activities.Reviews;
import net.brivaria.ajrnii.Activities.Wish_List;
import net.brivaria.ajrnii.Data.appHelper;
import net.brivaria.ajrnii.Data.dataHelper;
import net.brivaria.ajrnii.R;

public class menu_click {

    Context context;
    /**
     * The object is only a carrier for this dispatch; nothing else is read from it after
     * construction.
     */
    public menu_click(Context c,int id){
        context = c;

        switch (id){
            case R.id.add:
                // Clears the shared from_edit flag before opening Add_New_Advertise.
                dataHelper.from_edit = false;
                context.startActivity(new Intent(context, Add_New_Advertise.class));
                break;
            case R.id.about:
                context.startActivity(new Intent(context, About_us.class));
                break;
            case R.id.balance:
                // Opens Buy_Package when appHelper.isEmptyString reports the credit empty or the
                // credit is exactly "0", and Balance otherwise. The check compares strings, so
                // "0.00" goes to Balance.
                if (appHelper.isEmptyString(dataHelper.user_credit) || dataHelper.user_credit.equalsIgnoreCase("0")){
                    context.startActivity(new Intent(context, Buy_Package.class));
                }else {
                    context.startActivity(new Intent(context, Balance.class));
                }

                break;
            case R.id.booklist:
                context.startActivity(new Intent(context, Book_List.class));
                break;
            case R.id.buypackage:
                context.startActivity(new Intent(context, Buy_Package.class));
                break;
            case R.id.companies:
                // Setting -1 in both ids clears any area or city filter left from an earlier
                // screen before the list opens.
                dataHelper.selected_area_id = -1;
                dataHelper.selected_city_id = -1;
                context.startActivity(new Intent(context, Companies.class));
                // The cast throws ClassCastException for a non-activity context. finish runs after
                // startActivity, so the caller leaves the back stack and Back does not return to
                // it.
                AppCompatActivity act = (AppCompatActivity) context;
                act.finish();
                break;

            case R.id.home:
                dataHelper.selected_area_id = -1;
                dataHelper.selected_city_id = -1;
                context.startActivity(new Intent(context, Home.class));
                AppCompatActivity bc = (AppCompatActivity) context;
                bc.finish();
                break;
            case R.id.imglogin:

                context.startActivity(new Intent(context, Registration_Type.class));
                break;
            case R.id.login:

                context.startActivity(new Intent(context, Login.class));
                break;
            case R.id.myad:
                context.startActivity(new Intent(context, My_Advertisments.class));
                break;
            case R.id.notif:
                context.startActivity(new Intent(context, Notifications.class));
                break;
            case R.id.contact:
                context.startActivity(new Intent(context, Contact_US.class));
                break;
            case R.id.review:

                context.startActivity(new Intent(context, Reviews.class));
                break;
            case R.id.history:
                context.startActivity(new Intent(context, Payment_History.class));
                break;
            case R.id.wishlist:
                context.startActivity(new Intent(context, Wish_List.class));
                break;
            case R.id.getverify:
                context.startActivity(new Intent(context, GetVerify.class));
                break;
            case R.id.editprofile:
                context.startActivity(new Intent(context, Edit_Profile.class));
                break;
            case R.id.required_for_rent:
                dataHelper.selected_area_id = -1;
                dataHelper.selected_city_id = -1;
                // RequiredForRent gets the string extra "context" with the value
                // "required_for_rent". As with Home and Companies, the filters are cleared first
                // and the caller is finished afterwards.
                Intent intent = new Intent(context, RequiredForRent.class);
                intent.putExtra("context", "required_for_rent");
                context.startActivity(intent);
                AppCompatActivity activity = (AppCompatActivity) context;
                activity.finish();
                break;

        }
    }

}
