/*
 * A three-button segmented switch: exactly one button is shown as selected, and btnindex records
 * which one. The XML constructors read three labels from the switchset styleable, then init
 * inflates the layout, wires the buttons and selects the left one. A tap first restyles the
 * buttons and then notifies the optional listener. setindex changes the selection from code
 * without calling the listener.
 */
package com.lantenix.lexiang.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lantenix.lexiang.R;

public class MyThreeSwitch extends LinearLayout implements View.OnClickListener{

    private Context context;

    private LayoutInflater mInflater;

    /**
     * 0 for left, 1 for middle, 2 for right; init leaves it at 0.
     */
    private int btnindex;

    private OnThreeSwitchClickListener listener;

    private Button myswitch_left_btn, myswitch_right_btn, myswitch_middle_btn;

    private String lefttxt, righttxt, middletxt;

    public MyThreeSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray mTypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.switchset);
        // Styleable index 2 goes to lefttxt, 1 to righttxt and 0 to middletxt; init then places
        // these on the buttons in a different order.
        lefttxt = mTypedArray.getString(2);
        righttxt = mTypedArray.getString(1);
        middletxt = mTypedArray.getString(0);
        mTypedArray.recycle();

        init();
    }

    public MyThreeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray mTypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.switchset);
        lefttxt = mTypedArray.getString(2);
        righttxt = mTypedArray.getString(1);
        middletxt = mTypedArray.getString(0);
        mTypedArray.recycle();
        init();
    }

    /**
     * No attributes are read here, so all three label fields stay null when init sets the button
     * texts.
     */
    public MyThreeSwitch(Context context) {
        super(context);
        this.context = context;

        init();
    }

    /**
     * Inflates the layout with this view as its root, so the buttons become children of this
     * LinearLayout. It ends in the left-selected state without calling any listener.
     */
    private void init() {
        mInflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.mythreeswitch, this);
        myswitch_left_btn = (Button) mView.findViewById(R.id.myswitch_left_btn);
        myswitch_right_btn = (Button) mView.findViewById(R.id.myswitch_right_btn);
        myswitch_middle_btn = (Button) mView.findViewById(R.id.myswitch_middle_btn);

        // Traced through: the left button shows styleable index 0, the middle shows index 2 and
        // the right shows index 1.
        myswitch_left_btn.setText(middletxt);
        myswitch_right_btn.setText(righttxt);
        myswitch_middle_btn.setText(lefttxt);

        myswitch_left_btn.setOnClickListener(this);
        myswitch_right_btn.setOnClickListener(this);
        myswitch_middle_btn.setOnClickListener(this);

        leftselected();
    }

    /**
     * Like middleselected and rightselected, this sets the text color and background of all three
     * buttons, so nothing from the previous selection is left behind.
     */
    private void leftselected(){
        btnindex = 0;
        myswitch_left_btn.setTextColor(Color.parseColor("#FFFFFF"));
        myswitch_middle_btn.setTextColor(Color.parseColor("#01a1e9"));
        myswitch_right_btn.setTextColor(Color.parseColor("#01a1e9"));
        myswitch_left_btn
                .setBackgroundResource(R.drawable.skin_header_tab_left_pressed);
        myswitch_middle_btn
                .setBackgroundResource(R.drawable.skin_header_tab_middle_normal);
        myswitch_right_btn
                .setBackgroundResource(R.drawable.skin_header_tab_right_normal);
    }
    private void middleselected(){
        btnindex = 1;
        myswitch_left_btn.setTextColor(Color.parseColor("#01a1e9"));
        myswitch_middle_btn.setTextColor(Color.parseColor("#FFFFFF"));
        myswitch_right_btn.setTextColor(Color.parseColor("#01a1e9"));
        myswitch_left_btn
                .setBackgroundResource(R.drawable.skin_header_tab_left_normal);
        myswitch_middle_btn
                .setBackgroundResource(R.drawable.skin_header_tab_middle_pressed);
        myswitch_right_btn
                .setBackgroundResource(R.drawable.skin_header_tab_right_normal);
    }
    private void rightselected(){
        btnindex = 2;
        myswitch_left_btn.setTextColor(Color.parseColor("#01a1e9"));
        myswitch_middle_btn.setTextColor(Color.parseColor("#01a1e9"));
        myswitch_right_btn.setTextColor(Color.parseColor("#FFFFFF"));
        myswitch_left_btn
                .setBackgroundResource(R.drawable.skin_header_tab_left_normal);
        myswitch_middle_btn
                .setBackgroundResource(R.drawable.skin_header_tab_middle_normal);
        myswitch_right_btn
                .setBackgroundResource(R.drawable.skin_header_tab_right_pressed);
    }

    public int getindex() {
        return btnindex;
    }

    @Override
    public void onClick(View arg0) {

        // Any id other than the middle or right button, including the left one, falls to default
        // and selects left. The look changes before the listener runs, and with no listener only
        // the look changes.
        switch (arg0.getId()) {

            case R.id.myswitch_middle_btn:
                middleselected();
                if (listener != null) {
                    listener.middleclick();
                }
                break;
            case R.id.myswitch_right_btn:
                rightselected();
                if (listener != null) {
                    listener.rightclick();
                }
                break;
            default:
                leftselected();
                if (listener != null) {
                    listener.leftclick();
                }
                break;
        }

    }

    public interface OnThreeSwitchClickListener {
        public void leftclick();

        public void rightclick();

        public void middleclick();

    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnThreeSwitchClickListener(OnThreeSwitchClickListener listener1) {
        listener = listener1;
    }
    /**
     * Any value other than 0 or 1 selects right; for example, both 5 and -1 give index 2.
     */
    public void setindex(int in){
        if (in == 0){
            leftselected();
        }else if (in  == 1){
            middleselected();
        }else {
            rightselected();
        }
    }
}
