/*
 * Shows country names, each with a flag image, in a list that can jump by first letter. The names
 * are copied into this adapter's own list for counting and display. The same list passed to the
 * SectionedAdapter constructor is what the section index is built from. getView reuses row views
 * through CountryViewHolder and loads each flag by country name.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;

import java.util.ArrayList;
import java.util.List;

public final class CountryListAdapter extends SectionedAdapter<String> {

	private ArrayList<String> names = new ArrayList<String>();
	 
 	/**
 	 * Caches the row's two child views in the row's tag so recycled rows skip findViewById.
 	 */
 	static final class CountryViewHolder {
         public ImageView logoView;
         public TextView nameView;

         CountryViewHolder() {

         }
     }    
     private Resources resources;
	 private LayoutInflater inflater;

     
    public CountryListAdapter(Context context, List<String> items ) {
        super(items);
        // Copied once, so later changes to the caller's list do not change what is counted or
        // shown here.
        this.names.addAll(items);
        this.resources = context.getResources();        
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.names.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.names.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {        
        CountryViewHolder viewHolder;

        // A recycled row already carries its holder in its tag; a new row is inflated and given
        // one.
        if (view != null) {
            viewHolder = (CountryViewHolder)view.getTag();
        } else {
            view = this.inflater.inflate(R.layout.country_list_item, null);
            viewHolder = new CountryViewHolder();
            viewHolder.logoView = (ImageView) view.findViewById(R.id.imgLogo);
            viewHolder.nameView = (TextView) view.findViewById(R.id.txtName);
            view.setTag(viewHolder);
        }

        viewHolder.nameView.setText(names.get(position));
        Bitmap logo = AircraftIconRenderer.LogoLoader.loadFlagIcon(names.get(position), resources);

        if (logo != null) {
            viewHolder.logoView.setVisibility(View.VISIBLE);
            viewHolder.logoView .setImageBitmap(logo);
        } else {
            // INVISIBLE keeps the image's space so names stay aligned, and a recycled row never
            // shows a previous country's flag.
            viewHolder.logoView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return this.names.size() == 0;
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {

    }


    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }
}
