// Stand-in for Urban Airship's MessageFragment (not served by the registry): shows one inbox
// message (title and body) and marks it read.
package com.urbanairship.messagecenter;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Shows the argument's message as a title and Html-rendered body text, unlike Airship, which uses
 * a web view, and marks it read; an unknown id leaves both empty.
 */
public class MessageFragment extends Fragment {

    private static final String ARG_MESSAGE_ID = "messageId";

    public static MessageFragment newInstance(String messageId) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_ID, messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Inbox inbox = MessageCenter.shared().getInbox();
        Message message = inbox.getMessage(requireArguments().getString(ARG_MESSAGE_ID));

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(inflater.getContext());
        title.setTextSize(20);
        TextView body = new TextView(inflater.getContext());
        column.addView(title);
        column.addView(body);
        if (message != null) {
            title.setText(message.getTitle());
            if (message.getBody() != null) body.setText(Html.fromHtml(message.getBody(), Html.FROM_HTML_MODE_COMPACT));
            inbox.markMessageRead(message);
        }

        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(column);
        return scroll;
    }
}
