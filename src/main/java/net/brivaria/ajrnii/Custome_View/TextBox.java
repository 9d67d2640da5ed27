/*
 * Shows read-only text under a title in an inflated frame, with a star marker that can be hidden.
 * A focus listener on the text view colors the frame, title, text and star blue when focused and
 * gray otherwise. empty() colors the frame, title and star red until the next focus change.
 */
package net.brivaria.ajrnii.Custome_View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brivaria.ajrnii.R;

public class TextBox extends RelativeLayout {

    View rootView;
    TextView title,text,star;
    RelativeLayout content;
    View frame;
    public TextBox(Context context) {
        super(context);
        init(context);
    }

    public TextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The text view is looked up before the listener is attached, since the listener recolors it
     * along with the frame and labels.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.textbox, this);
        title = rootView.findViewById(R.id.textView);
        star = rootView.findViewById(R.id.text);
        text = rootView.findViewById(R.id.textView2);
        frame=rootView.findViewById(R.id.frame);
        content=rootView.findViewById(R.id.rly1);

        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    frame.setBackgroundResource(R.drawable.blue_stroke_box);
                    title.setTextColor(getResources().getColor(R.color.dark_blue));
                    text.setTextColor(getResources().getColor(R.color.blue_text));
                    star.setTextColor(getResources().getColor(R.color.blue_text));

                }
                else {
                    frame.setBackgroundResource(R.drawable.gray_stroke_box);
                    title.setTextColor(getResources().getColor(R.color.gray_stroke));
                    text.setTextColor(getResources().getColor(R.color.hint_text));
                    star.setTextColor(getResources().getColor(R.color.hint_text));
                }
            }
        });
    }
    /**
     * Takes a string resource id, not literal text.
     */
    public void setTitle(int t)
    {
        title.setText(getResources().getString(t));
    }
    public void setText(String s){
        text.setText(s);
    }
    /**
     * Changes only the frame, title and star; the body text color is left as it is.
     */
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
