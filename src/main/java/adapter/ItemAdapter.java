/*
 * Shares one set of list machinery across the adapters. Each subclass builds an item view and
 * binds an item string into it, while this class owns the item array, the single listener and the
 * click wiring. The public setters in the subclasses all funnel into setOnPickListener, so only
 * one listener is held and a later call replaces it. The array is kept as given, not copied.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of items named by strings (asset paths, colours); a tap hands over the item's string.
 */
abstract class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    interface OnPickListener {
        void onItemClick(View view, String item);
    }

    private final String[] items;
    protected final Context context;
    private OnPickListener listener;

    ItemAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    protected abstract View createItemView(ViewGroup parent);

    protected abstract void bind(View itemView, String item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createItemView(parent));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        bind(holder.itemView, items[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so a holder
                // rebound to another item reports that item. With no listener set, a tap does
                // nothing.
                if (listener != null) listener.onItemClick(v, items[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
