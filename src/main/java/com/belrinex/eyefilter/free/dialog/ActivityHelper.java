/*
 * Builds a title-less dialog from R.layout.dialog_helper and exposes setters that write straight
 * into its four views; callers set texts, colour and click listeners before showing it.
 */
package com.belrinex.eyefilter.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belrinex.eyefilter.free.R;

/**
 * The app's one message dialog: a title, a message, a confirm button and an optional close button.
 */
public class ActivityHelper extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button closeButton;

    public ActivityHelper(Context context) {
        super(context);
        // Android rejects a window feature requested after content is set, and the findViewById
        // calls find nothing before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_helper);
        titleView = (TextView) findViewById(R.id.dialogTitle);
        messageView = (TextView) findViewById(R.id.dialogMessage);
        confirmButton = (Button) findViewById(R.id.dialogConfirm);
        closeButton = (Button) findViewById(R.id.dialogClose);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setButtonText(String text) {
        confirmButton.setText(text);
    }

    // Tints the title and buttons with the colour; the close button shows unless hideClose.
    public void setAccentColor(boolean hideClose, int color) {
        titleView.setTextColor(color);
        confirmButton.setTextColor(color);
        closeButton.setTextColor(color);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        closeButton.setVisibility(hideClose ? View.GONE : View.VISIBLE);
    }

    /**
     * No listener is set by default and nothing here dismisses the dialog, so a listener has to
     * dismiss it itself when that is wanted.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
