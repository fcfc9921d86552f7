/*
 * Shows a two-button prompt from the dialog_access layout. The positive button passes the
 * constructor's context to DataIntent.accessibilityRequest and then closes the dialog, while the
 * negative button only closes it.
 */
package com.bm.dynamic_notch_2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.utils.DataIntent;

import java.util.Objects;

public class AccessDialog extends Dialog {

    private TextView positiveBtn;
    private TextView negativeBtn;

    private Context context;

    public AccessDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_access);

        positiveBtn = findViewById(R.id.btn_positive);
        negativeBtn = findViewById(R.id.btn_negative);

        // Sized to wrap its content with a transparent background, so only the layout's own shape
        // shows. requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        negativeBtn.setOnClickListener(view -> onNegativeClick());
        positiveBtn.setOnClickListener(view -> onPositiveClick());
    }

    public void onNegativeClick() {
        dismiss();
    }

    public void onPositiveClick() {
        // The request is made before dismiss, using the stored context rather than the dialog's
        // own.
        DataIntent.accessibilityRequest(context);
        dismiss();
    }

}
