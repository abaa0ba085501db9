/*
 * Stand-in for the UserVoice SDK's contact form. The feedback service is not rebuilt: the form
 * shows the site the app set up, a message box and a send button, sends nowhere and closes when
 * sent.
 */
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView site = new TextView(this);
        site.setText(getIntent().getStringExtra("site"));
        form.addView(site);
        EditText message = new EditText(this);
        message.setHint("Message");
        form.addView(message);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        form.addView(send);
        setContentView(form);
    }
}
