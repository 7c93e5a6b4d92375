/*
 * Presents a subscription offer card in two variants, chosen by the flag passed to show: a
 * standard one with three benefit rows and another with six. show sets the title, button text and
 * row texts, then puts the card into a loading state with a progress wheel and a disabled button.
 * showPrice must follow it: it replaces the wheel with the price, attaches the click listener and
 * enables the button. The button's tint tracks its enabled state through evaluateButtonColor,
 * which show, showPrice and showColors each call after changing state.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class SubscriptionView extends LinearLayout {

    private View mSubHolder;

    private TextView mTitle;

    private TextView mPrice;

    private TextView mPriceLabel;

    private ProgressWheel mPriceProgress;

    private TextView mButton;

    private SubscriptionInfoRowView mRowOne;

    private SubscriptionInfoRowView mRowTwo;

    private SubscriptionInfoRowView mRowThree;

    private SubscriptionInfoRowView mRowFour;

    private SubscriptionInfoRowView mRowFive;

    private SubscriptionInfoRowView mRowSix;

    private SubscriptionInfoRowView mRowSeven;

    public SubscriptionView(Context context) {
        super(context);
        initialize(context, null);
    }

    public SubscriptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SubscriptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public SubscriptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * The row fields hold SubscriptionInfoRowView children of the inflated layout. Every
     * constructor calls this before any show call needs them.
     */
    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_subscription, this);
        mSubHolder = findViewById(R.id.sub_holder);
        mTitle = findViewById(R.id.subscription_title);
        mPrice = findViewById(R.id.subscription_price);
        mPriceLabel = findViewById(R.id.subscription_price_label);
        mButton = findViewById(R.id.subscription_button);
        mRowOne = findViewById(R.id.row_one);
        mRowTwo = findViewById(R.id.row_two);
        mRowThree = findViewById(R.id.row_three);
        mRowFour = findViewById(R.id.row_four);
        mRowFive = findViewById(R.id.row_five);
        mRowSix = findViewById(R.id.row_six);
        mRowSeven = findViewById(R.id.row_seven);
        mPriceProgress = findViewById(R.id.subscription_price_progress);
    }

    /**
     * Example: show(true) leaves rows one to three visible and rows four to six INVISIBLE, so the
     * hidden rows still keep their space in the layout. Row seven is GONE in both variants.
     */
    public void show(boolean standard) {
        showColors();
        mRowSeven.setVisibility(GONE);
        if (standard) {
            mRowOne.setVisibility(VISIBLE);
            mRowTwo.setVisibility(VISIBLE);
            mRowThree.setVisibility(VISIBLE);
            mRowFour.setVisibility(INVISIBLE);
            mRowFive.setVisibility(INVISIBLE);
            mRowSix.setVisibility(INVISIBLE);
            mRowSeven.setVisibility(GONE);
            mRowOne.show("Kompletný prístup k Denníku N cez web aj aplikáciu");
            mRowTwo.show("Neobmedzené počúvanie všetkého audia");
            mRowThree.show("Exkluzívne predplatiteľské newslettre");
        } else {
            mRowOne.setVisibility(VISIBLE);
            mRowTwo.setVisibility(VISIBLE);
            mRowThree.setVisibility(VISIBLE);
            mRowFour.setVisibility(VISIBLE);
            mRowFive.setVisibility(VISIBLE);
            mRowSix.setVisibility(VISIBLE);
            mRowSeven.setVisibility(GONE);
            mRowOne.show("Všetky výhody Štandardu");
            mRowTwo.show("Ročný prístup k The New York Times");
            mRowThree.show("Aplikácia bez reklamy");
            mRowFour.show("Daruj 3 prístupy blízkym");
            mRowFive.show("Papierový Magazín N alebo Heroine");
            mRowSix.show("Prednostný a zľavnený vstup na podujatia");
        }

        // This second branch on the same flag sets the title and button from string resources. Row
        // six gets the same visibility that the first branch already gave it.
        if (standard) {
            mRowSix.setVisibility(INVISIBLE);
            mTitle.setText(R.string.subscription_standard_title);
            mButton.setText(R.string.subscription_standard_button);
        } else {
            mRowSix.setVisibility(VISIBLE);
            mTitle.setText(R.string.subscription_club_title);
            mButton.setText(R.string.subscription_club_button);
        }

        // The button text is read after it was set above, so the accessibility label names the
        // chosen variant.
        TalkBackUtils.setViewAsButton(mButton, mButton.getText().toString());

        // The loading state lasts until showPrice: the wheel is shown, the price and its label are
        // hidden and the button is disabled. evaluateButtonColor has to run after setEnabled so
        // that the disabled tint is applied.
        mPriceProgress.setVisibility(VISIBLE);
        mPrice.setVisibility(INVISIBLE);
        mPriceLabel.setVisibility(INVISIBLE);
        mButton.setEnabled(false);
        evaluateButtonColor();
    }

    /**
     * Ends the loading state started by show. The wheel becomes GONE rather than INVISIBLE, so it
     * gives its space to the price. The button is enabled and then retinted, so it turns from the
     * disabled tint to the red tint.
     */
    public void showPrice(String price, OnClickListener listener) {
        mPriceProgress.setVisibility(GONE);
        mPrice.setVisibility(VISIBLE);
        mPriceLabel.setVisibility(VISIBLE);
        mButton.setOnClickListener(listener);
        mPrice.setText(price);
        mButton.setEnabled(true);
        evaluateButtonColor();
    }

    /**
     * Repaints the texts, the bordered holder, rows one to six and the progress wheel. It ends
     * with evaluateButtonColor, so the button keeps the tint that matches its current enabled
     * state.
     */
    public void showColors() {
        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextNormal(mPrice);
        ColoringUtils.tintTextNormal(mPriceLabel);
        ColoringUtils.tintBorderBckg(mSubHolder);
        mSubHolder.setEnabled(false);
        mRowOne.showColors();
        mRowTwo.showColors();
        mRowThree.showColors();
        mRowFour.showColors();
        mRowFive.showColors();
        mRowSix.showColors();
        ColoringUtils.tintProgress(mPriceProgress);
        evaluateButtonColor();
    }

    /**
     * Enabled buttons get the red button tint and disabled buttons get its disabled variant; this
     * is the only tint in the card that depends on state.
     */
    private void evaluateButtonColor() {
        if (mButton.isEnabled()) {
            ColoringUtils.tintRedButton(mButton);
        } else {
            ColoringUtils.tintRedButtonDisabled(mButton);
        }
    }


}
