/*
 * Wraps a Spinner in an inflated layout with a title, star and frame, styled like the other boxed
 * inputs. Focus turns the frame and labels blue, blur turns them gray, and empty() paints them
 * red. setAdapter must run before notifyData, since notifyData uses the adapter that setAdapter
 * stores. The selected position is held in id, which reads 0 until a selection event arrives and
 * becomes -1 when nothing is selected.
 */
package net.brivaria.ajrnii.Custome_View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.brivaria.ajrnii.R;

public class SpinnerBox extends RelativeLayout {

    View rootView;
    TextView title,star;
    RelativeLayout content;
    View frame;
    public Spinner spinner;
    /**
     * Holds the last selected position; it has no initializer, so it reads 0 before any selection.
     */
    int id;
    String name;
    ArrayAdapter adapt;
    public SpinnerBox(Context context) {
        super(context);
        init(context);
    }

    public SpinnerBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.spinnerbox, this);
        title = rootView.findViewById(R.id.textView);
        star = rootView.findViewById(R.id.text);
        spinner = rootView.findViewById(R.id.spinner);
        frame=rootView.findViewById(R.id.frame);
        content=rootView.findViewById(R.id.rly1);

        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    frame.setBackgroundResource(R.drawable.blue_stroke_box);
                    title.setTextColor(getResources().getColor(R.color.dark_blue));
                    star.setTextColor(getResources().getColor(R.color.blue_text));

                }
                else {
                    frame.setBackgroundResource(R.drawable.gray_stroke_box);
                    title.setTextColor(getResources().getColor(R.color.gray_stroke));
                    star.setTextColor(getResources().getColor(R.color.hint_text));
                }
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Qualified with SpinnerBox.this because the callback's own parameter is also
                // named id.
                SpinnerBox.this.id=i;
                getItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No parameter here shadows the field, so id refers to the SpinnerBox field.
                id=-1;
                getItem();
            }
        });
    }
    /**
     * Items are shown through the spinner layout's text view. The adapter is kept so notifyData
     * can refresh it after the list changes.
     */
    public void setAdapter(Context context,ArrayList arr){
        ArrayAdapter<String> ad=new ArrayAdapter<String>(context,R.layout.spinner,R.id.textView48,arr);
        adapt=ad;
        spinner.setAdapter(ad);
    }
    public void notifyData(){
        adapt.notifyDataSetChanged();
    }
    public void setTitle(int t)
    {
        title.setText(getResources().getString(t));
    }
    /**
     * Returns the stored position. It also swaps in a listener that only records the position, so
     * once this has run, selections no longer reach the listener set in init.
     */
    public int getItem(){

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                SpinnerBox.this.id=i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                id=-1;

            }
        });


        return this.id;
    }
    public void empty(){
        frame.setBackgroundResource(R.drawable.red_stroke_box);
        title.setTextColor(getResources().getColor(R.color.red));
        star.setTextColor(getResources().getColor(R.color.red));

    }
    public void hidestar(){
        star.setVisibility(GONE);
    }
    public void showstar(){
        star.setVisibility(VISIBLE);
    }
}
