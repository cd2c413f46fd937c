package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Properties;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.adapters.RegionSelectLayout;

/**
 * The rows of the region list: one RegionSelectLayout per region file, the chosen region marked.
 * A region counts as chosen when it is the selected region's or the country's file.
 */
public class RegionAdapter extends ArrayAdapter<Properties> {

    private final Properties country;
    private final Properties selected;

    public RegionAdapter(Context context, List<Properties> regions, Properties country, Properties selected) {
        super(context, R.layout.region_select_item, regions);
        this.country = country;
        this.selected = selected;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        RegionSelectLayout row = convertView instanceof RegionSelectLayout
                ? (RegionSelectLayout) convertView
                : (RegionSelectLayout) LayoutInflater.from(getContext()).inflate(R.layout.region_select_item, parent, false);
        Properties region = getItem(position);
        row.updateRegion(region, isChosen(region));
        return row;
    }

    private boolean isChosen(Properties region) {
        return region != null && (region == selected || (selected == null && region == country));
    }
}
