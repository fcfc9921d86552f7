/*
 * Collects a free-text message and sends it by email along with a block of device details.
 * sendFeedback builds an ACTION_SEND intent whose selector is a mailto ACTION_SENDTO intent, so
 * the chooser offers apps that handle mailto. getDeviceInfo's text is appended after the message,
 * and it includes the rate passed in, or -1 from the one-argument constructor. Whether or not the
 * chooser launches, the method then saves the shared Config through Data and closes the dialog.
 */
package com.bm.dynamic_notch_2.dialogs;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.utils.MemUtils;

import java.util.Locale;
import java.util.Objects;

public class FeedbackDialog extends Dialog {

    private EditText message;
    private TextView send, dismiss;

    private Context context;
    private int rate;

    public FeedbackDialog(Context context, int rate) {
        super(context);
        this.context = context;
        this.rate = rate;
    }

    public FeedbackDialog(Context context) {
        super(context);
        this.context = context;
        // -1 is what the info block reports when no rate was given.
        this.rate = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        message = findViewById(R.id.message);
        send = findViewById(R.id.send);
        dismiss = findViewById(R.id.dismiss);
        send.setOnClickListener(this::sendFeedback);
        dismiss.setOnClickListener(this::onCancelClick);

        Objects.requireNonNull(getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void sendFeedback(View view) {
        String msg = message.getText().toString();
        // An empty message returns early and leaves the dialog open. Whitespace alone counts as
        // non-empty and is sent.
        if (msg.isEmpty()) {
            return;
        }
        Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
        intentEmail.setData(Uri.parse("mailto:"));
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback Dynamic Notch");
        emailIntent.putExtra(Intent.EXTRA_TEXT, msg + "\n\n" + getDeviceInfo());
        emailIntent.setSelector(intentEmail);
        // Any exception from launching, such as no app able to handle it, shows a toast instead of
        // crashing, and the save and dismiss below still run.
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.feedback)));
        } catch (Exception ex) {
            Toast.makeText(context, R.string.any_email_app, Toast.LENGTH_SHORT).show();
        }
        Data.save(context);
        dismiss();
    }

    public void onCancelClick(View view) {
        dismiss();
    }

    private String getDeviceInfo() {
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Without an ActivityManager, the MemoryInfo keeps its zero values, so the RAM line shows
        // formatted zeros.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // For example, rate 4 on API 33 produces the lines " Rate: 4" and " OS API Level: 33". The
        // app version line is fixed text, not read from the package.
        String info = "[Info]\n Rate: " + rate + "\n";
        info += " Device: " + Build.DEVICE + " (" + Build.MODEL + ")\n";
        info += " OS API Level: " + Build.VERSION.SDK_INT + "\n";
        info += " OS Version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")\n";
        info += " RAM : " + MemUtils.formatSize(memoryInfo.availMem) + "/" + MemUtils.formatSize(memoryInfo.totalMem) + "\n";
        info += " App Version: 3 (1.0)\n";
        info += " Locale: " + Locale.getDefault().toString();
        return info;
    }
}
