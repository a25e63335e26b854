/*
 * Shows a list of NewsModel entries in a RecyclerView, one row per entry, each inflating
 * R.layout.item into an ItemTextFlowVH that receives the entry at its position.
 */
package com.ixdavio.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavio.android.R;
import com.ixdavio.android.common.ItemTextFlowVH;
import com.ixdavio.android.models.NewsModel;

import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter<ItemTextFlowVH> {
    /**
     * Holds the caller's list itself, so the row count follows later changes to it once the
     * adapter is notified.
     */
    private List<NewsModel> elements;

    public AlertsAdapter(List<NewsModel> elements) {
        this.elements = elements;
    }

    @Override
    public ItemTextFlowVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new ItemTextFlowVH(view);
    }

    @Override
    public void onBindViewHolder(ItemTextFlowVH holder, int position) {
        holder.bind(elements.get(position));
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }
}
