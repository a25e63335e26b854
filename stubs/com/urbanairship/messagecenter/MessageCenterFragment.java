// Stand-in for Urban Airship's MessageCenterFragment (not served by the registry): a plain list of
// the inbox messages (title, date; unread ones in bold), kept current while shown. Tapping a
// message shows it (MessageFragment) in the same container, on the back stack.
package com.urbanairship.messagecenter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Date;

/**
 * Lists the inbox in a ListView of built-in two-line rows, refilled on start and on each inbox
 * change until stop; a tap replaces the container holding this view, found by its parent's id,
 * with that message's MessageFragment.
 */
public class MessageCenterFragment extends Fragment {

    private ArrayAdapter<Message> adapter;
    private final InboxListener listener = this::refresh;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new ArrayAdapter<Message>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Message m = getItem(position);
                TextView title = row.findViewById(android.R.id.text1);
                title.setText(m.getTitle());
                title.setTypeface(null, m.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) row.findViewById(android.R.id.text2))
                        .setText(DateFormat.getDateFormat(getContext()).format(new Date(m.getSentDate())));
                return row;
            }
        };
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            View host = (View) getView().getParent();
            getParentFragmentManager().beginTransaction()
                    .replace(host.getId(), MessageFragment.newInstance(adapter.getItem(position).getMessageId()))
                    .addToBackStack(null)
                    .commit();
        });
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        MessageCenter.shared().getInbox().addListener(listener);
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        MessageCenter.shared().getInbox().removeListener(listener);
    }

    private void refresh() {
        adapter.clear();
        adapter.addAll(MessageCenter.shared().getInbox().getMessages());
    }
}
