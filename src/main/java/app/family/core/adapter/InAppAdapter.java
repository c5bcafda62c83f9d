/*
 * Lists purchasable SKUs in a RecyclerView and marks the two licence products as owned based on
 * flags supplied with the data. setData replaces the list and both flags together, then redraws
 * every row. onBindViewHolder shows either the price or an owned label and disables owned rows.
 * Clicks on enabled rows go to onItemClick, which does nothing here, so a subclass must override
 * it to act.
 */
package app.family.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveria.familytree.R;

import app.billing.cache.AugmentedSkuDetails;

import kotlin.collections.CollectionsKt;

import java.util.List;

public class InAppAdapter extends RecyclerView.Adapter<InAppAdapter.SkuViewHolder> {

    private List<AugmentedSkuDetails> items = CollectionsKt.emptyList();
    private boolean licence1;
    private boolean licence2;

    public final void setData(List<AugmentedSkuDetails> items, boolean licence1, boolean licence2) {
        this.items = items;
        this.licence1 = licence1;
        this.licence2 = licence2;
        notifyDataSetChanged();
    }

    public void onItemClick(AugmentedSkuDetails item) {
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.in_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        final AugmentedSkuDetails item = this.items.get(position);
        // Only famtreelicence1 and famtreelicence2 can count as owned; any other SKU gets false
        // and always shows its price.
        boolean owned = "famtreelicence1".equals(item.getSku()) ? licence1 : "famtreelicence2".equals(item.getSku()) && licence2;
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        holder.price.setText(owned ? holder.itemView.getContext().getString(R.string.sku_owned) : item.getPrice());
        // Disabling the row is what the click listener checks, so owned rows never reach
        // onItemClick.
        holder.itemView.setEnabled(!owned);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isEnabled()) {
                    onItemClick(item);
                }
            }
        });
    }

    public static final class SkuViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView description;
        private final TextView price;

        public SkuViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.sku_title);
            this.description = view.findViewById(R.id.sku_description);
            this.price = view.findViewById(R.id.sku_price);
        }
    }
}
