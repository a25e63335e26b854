/*
 * Shows one video: onActivityCreated parses a VideoModel from the argument JSON, wraps it in a
 * VideoAdapter and lays the adapter out on a two-column grid. The adapter decides which positions
 * take both columns. The host uses showTop to jump back to the first row and getAdapter to reach
 * the adapter, which exists only after onActivityCreated has run.
 */
package com.ixdavio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsabex.nativecore.models.mvp.VideoModel;
import com.google.gson.Gson;
import com.ixdavio.android.R;
import com.ixdavio.android.video.VideoAdapter;

/**
 * Shows one video, parsed from the JSON in the arguments, with its related rows in a two-column
 * grid.
 */
public class VideoFragment extends Fragment {

    /**
     * Argument key whose value must be the video serialised as JSON.
     */
    public static final String KEY_VIDEO_JSON = "video_json";

    private RecyclerView mList;
    private VideoAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the news layout, which must contain the list id.
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mList = view.findViewById(R.id.list);
        // Tells the list that adapter changes do not alter its own size.
        mList.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must carry the video JSON under KEY_VIDEO_JSON.
        VideoModel video = new Gson().fromJson(getArguments().getString(KEY_VIDEO_JSON), VideoModel.class);
        mAdapter = new VideoAdapter(video, getActivity());

        // Two columns; a row with span 1 fills half the width, one with span 2 fills all of it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Outbrain rows sit two per row, every other row fills both columns.
                return mAdapter.isFullSpan(position) ? 2 : 1;
            }
        });

        mList.setLayoutManager(gridLayoutManager);
        mList.setAdapter(mAdapter);
    }

    public void showTop() {
        // Before onCreateView, or before the layout manager is set, this does nothing.
        if (mList != null && mList.getLayoutManager() != null) {
            mList.scrollToPosition(0);
        }
    }

    public VideoAdapter getAdapter() {
        // Null until onActivityCreated has built it.
        return mAdapter;
    }
}
