/*
 * Inflates a prompt layout of three text rows with dividers and two buttons, and adds it to this
 * view at full width. Each piece is exposed through a getter so callers can set text and
 * listeners. All three constructors run the same lookup, so the content exists whether the view is
 * built in code or from XML. Views are found once and kept in fields.
 */
package com.jaltelor.limitphonetime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelor.limitphonetime.R;

public class PromptView extends RelativeLayout {

    private TextView firstText, secondText, thirdText;
    private View firstDivider, secondDivider, thirdDivider;
    private LinearLayout firstItem, secondLayout, thirdLayout;
    private Button bottomButton;
    private Button extraButton;


    private LayoutInflater layoutInflater;

    public PromptView(Context context) {
        super(context);
        findViews(context);
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews(context);
    }

    public PromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews(context);
    }

    private void findViews(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Inflates with no parent, so the root's XML layout params are dropped and the params
        // built below apply instead. The cast requires the layout's root to be a LinearLayout.
        LinearLayout child = (LinearLayout) layoutInflater.inflate(R.layout.promt_content_layout,null, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(child, params);

        // findViewById gives null for an id missing from the layout, and the matching getter would
        // then return null.
        firstItem = child.findViewById(R.id.first_item_layout);
        firstText = child.findViewById(R.id.first_text);
        firstDivider = child.findViewById(R.id.first_diver);

        secondLayout = child.findViewById(R.id.second_item_layout);
        secondDivider = child.findViewById(R.id.second_diver);
        secondText = child.findViewById(R.id.second_text);
        thirdDivider = child.findViewById(R.id.third_diver);
        thirdText = child.findViewById(R.id.third_text);
        thirdLayout = child.findViewById(R.id.third_item_layout);
        bottomButton = child.findViewById(R.id.bottom_button);
        // The cancel_button id backs the field exposed as the extra button.
        extraButton = child.findViewById(R.id.cancel_button);
    }

    public TextView getFirstText() {
        return firstText;
    }

    public TextView getSecondText() {
        return secondText;
    }

    public TextView getThirdText() {
        return thirdText;
    }

    public View getFirstDivider() {
        return firstDivider;
    }

    public View getSecondDivider() {
        return secondDivider;
    }

    public View getThirdDivider() {
        return thirdDivider;
    }

    public LinearLayout getFirstItem() {
        return firstItem;
    }

    public LinearLayout getSecondLayout() {
        return secondLayout;
    }

    public LinearLayout getThirdLayout() {
        return thirdLayout;
    }

    public Button getBottomButton() {
        return bottomButton;
    }

    public Button getExtraButton() {
        return extraButton;
    }
}
