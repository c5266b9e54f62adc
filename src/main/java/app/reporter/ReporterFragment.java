/*
 * Binds the message field and button when the view is created. send checks the text and hands it
 * to a share chooser as plain text, with the screen title as subject.
 */
package app.reporter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import base.BaseFragment;
import by.dalviria.android.R;

/**
 * Send news: the reader writes a message and hands it to a mail or messaging app.
 */
public class ReporterFragment extends BaseFragment {
    public EditText message;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reporter;
    }

    @Override
    public int getTitleRes() {
        return R.string.menu_send_news;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        message = view.findViewById(R.id.message);
        view.findViewById(R.id.apply).setOnClickListener(v -> send());
    }

    public void send() {
        // An empty message shows an error on the field, and nothing is sent.
        if (TextUtils.isEmpty(message.getText())) {
            message.setError(getString(R.string.reporter_empty));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_send_news))
                .putExtra(Intent.EXTRA_TEXT, message.getText().toString());
        // The chooser is shown every time, even when one app is the default for plain text.
        startActivity(Intent.createChooser(intent, getString(R.string.menu_send_news)));
    }
}
