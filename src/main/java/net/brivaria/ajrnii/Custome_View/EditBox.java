/*
 * Wraps an EditText in an inflated layout with a title, a star marker and a frame, and exposes
 * setters that configure the input field. A focus listener on the field colors the frame, title,
 * text and star blue on focus and gray on blur. empty() paints them red, and the red stays until
 * the next focus change repaints them. Callers set the input type, length, line count and keyboard
 * action through the setters after construction.
 */
package net.brivaria.ajrnii.Custome_View;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brivaria.ajrnii.R;

public class EditBox extends RelativeLayout {

    View rootView;
    TextView title,star;
    /**
     * Public so callers can reach the field directly for anything the setters do not cover.
     */
    public EditText edt;
    RelativeLayout content;
    View frame;
    public EditBox(Context context) {
        super(context);
        init(context);
    }

    public EditBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The lookups must run before the listener is attached, because the listener reads frame,
     * title, edt and star whenever focus changes.
     */
    private void init(Context context) {
        rootView = inflate(context, R.layout.editbox, this);
        title = rootView.findViewById(R.id.textView);
        star = rootView.findViewById(R.id.text);
        edt = rootView.findViewById(R.id.edittext);
        frame=rootView.findViewById(R.id.frame);
        content=rootView.findViewById(R.id.rly1);

        title.setMinLines(1);
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    frame.setBackgroundResource(R.drawable.blue_stroke_box);
                    title.setTextColor(getResources().getColor(R.color.dark_blue));
                    edt.setTextColor(getResources().getColor(R.color.blue_text));
                    star.setTextColor(getResources().getColor(R.color.blue_text));

                }
                else {
                    frame.setBackgroundResource(R.drawable.gray_stroke_box);
                    title.setTextColor(getResources().getColor(R.color.gray_stroke));
                    edt.setTextColor(getResources().getColor(R.color.hint_text));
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
    public void setLines(int l) {
        edt.setMinLines(l);
    }

    /**
     * Compares with equals, so a null argument throws, and a name that matches no branch leaves
     * the input type unchanged.
     */
    public void setType(String n) {

        if (n.equals("text")) {
            edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else if (n.equals("stext")) {
            edt.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (n.equals("phone")) {
            // The second setInputType call replaces the first, so the field ends up with the phone
            // class.
            edt.setInputType(InputType.TYPE_CLASS_TEXT);
            edt.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (n.equals("number")) {
            edt.setInputType(InputType.TYPE_CLASS_TEXT);
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (n.equals("password")) {
            // The masking comes from the transformation method, while the input type stays plain
            // text class.
            edt.setInputType(InputType.TYPE_CLASS_TEXT);
            edt.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    public String getText() {
        return edt.getText().toString();
    }

    public void setText(String str) {
        edt.setText(str);

    }

    public void setHint(String str) {
        edt.setHint(str);
    }

    /**
     * Installs a single length filter and replaces any filters set before it; with num 10, input
     * stops after ten characters.
     */
    public void setLength(int num) {
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num), });
    }

    /**
     * Values 1, 2 and 3 map to next, done and no-enter-action; any other number keeps the current
     * options.
     */
    public void setime(int num) {
        if (num == 1) {
            edt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (num == 2) {
            edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (num == 3) {
            edt.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }
    }
    /**
     * Marks the field invalid in red; the color of the typed text is left as it was.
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

    /**
     * Passing false also removes focusability, so touches no longer give the field focus and the
     * focus colors stop changing.
     */
    public void clickable(boolean bool) {
        edt.setClickable(bool);
        edt.setFocusable(bool);
        edt.setFocusableInTouchMode(bool);
    }
}
