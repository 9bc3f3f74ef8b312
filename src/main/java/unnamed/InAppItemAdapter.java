/*
 * Binds a list of InAppItem to the purchase screen's rows in a RecyclerView. Rows are inflated
 * once per holder and given the shared click listener there, so rebinding a recycled row only
 * swaps its texts and icon. The listener receives the tapped row's view, not the item. The item
 * list is used as given, so changes to it show after the adapter is notified.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;

import java.util.List;

/**
 * Rows of the purchase screen: icon, title, summary and the price, or "Purchased" for an owned
 * item. A tap on a row goes to the given listener with the row's view.
 */
public final class InAppItemAdapter extends RecyclerView.Adapter<InAppItemAdapter.ItemViewHolder> {
    private final List<InAppItem> items;
    private final View.OnClickListener listener;

    public InAppItemAdapter(List<InAppItem> items, View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Looks the four views up once per inflated row, so binding does no findViewById.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView summary;
        final TextView price;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.inappIcon);
            title = (TextView) itemView.findViewById(R.id.inappTitle);
            summary = (TextView) itemView.findViewById(R.id.inappSummary);
            price = (TextView) itemView.findViewById(R.id.inappPrice);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.inapp_list_item, parent, false);
        // Set at creation rather than in onBindViewHolder, since every row shares one listener.
        row.setOnClickListener(listener);
        return new ItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InAppItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.titleRes);
        holder.summary.setText(item.summaryRes);
        // An owned item shows the purchased label even when a price text is set.
        if (item.purchased) {
            holder.price.setText(R.string.inapp_purchased);
        } else {
            holder.price.setText(item.price);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
