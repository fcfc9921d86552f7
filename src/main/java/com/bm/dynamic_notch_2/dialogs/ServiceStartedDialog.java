/*
 * Shows a two-button dialog from the service_started_dialog layout. The negative button closes it,
 * and the positive button either closes it or runs a listener supplied through setPositiveAction.
 */
package com.bm.dynamic_notch_2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bm.dynamic_notch_2.R;

import java.util.Objects;

public class ServiceStartedDialog  extends Dialog {

    private TextView titleTv, messageTv;
    private TextView positiveBtn;
    private TextView negativeBtn;

    private Context context;

    private View.OnClickListener positiveAction;

    public ServiceStartedDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.service_started_dialog);

        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        positiveBtn = findViewById(R.id.btn_positive);
        negativeBtn = findViewById(R.id.btn_negative);

        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        negativeBtn.setOnClickListener(view -> onNegativeClick());
        // A listener set before show is applied here, because the button does not exist until
        // onCreate. It replaces the default, so the dialog stays open unless that listener
        // dismisses it.
        if (positiveAction != null) {
            positiveBtn.setOnClickListener(positiveAction);
        } else {
            positiveBtn.setOnClickListener(view -> onPositiveClick());
        }
    }

    public void onNegativeClick() {
        dismiss();
    }

    public void onPositiveClick() {
        dismiss();
    }

    public void setPositiveAction(View.OnClickListener positiveAction) {
        this.positiveAction = positiveAction;
        // If the dialog is already created, the button is rebound immediately; otherwise onCreate
        // picks up the stored listener. Passing null after creation leaves the button with no
        // listener, while passing null before creation restores the dismiss default.
        if (positiveBtn != null) {
            positiveBtn.setOnClickListener(positiveAction);
        }
    }

}
