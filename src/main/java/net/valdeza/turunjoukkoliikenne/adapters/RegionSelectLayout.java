/*
 * Row layout for a region list. updateRegion reads the region's filename property and resolves a
 * localized name for the SDK's current language. It then shows either the selected or the plain
 * logo, with bold or normal text. The three child views are looked up when inflation finishes, so
 * updateRegion depends on that having happened first.
 */
package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AssetsPropertyReader;

import java.util.Properties;

import app.core.PaymentSdk;

import net.payiq.vilkku.R;

public class RegionSelectLayout extends LinearLayout
{
    private TextView regionNameView;
    private ImageView selectedLogoView;
    private ImageView logoView;

    /**
     * Kept so updateRegion can pass the application context to the name lookup.
     */
    private final Context context;

    public RegionSelectLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public RegionSelectLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public RegionSelectLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate ()
    {
        super.onFinishInflate();

        this.regionNameView = this.findViewById(R.id.region_name);
        this.selectedLogoView = this.findViewById(R.id.selected_logo);
        this.logoView = this.findViewById(R.id.logo);
    }

    public void updateRegion(Properties region, boolean isSelected)
    {
        CharSequence regionName;
        // The filename property keys the name lookup, and the current language then decides which
        // name comes back.
        String filename = region.getProperty("filename");

        String language = PaymentSdk.getInstance().getCurrentLanguage();
        regionName = AssetsPropertyReader.getInstance().getCountryName(context.getApplicationContext(), filename, language);

        // Exactly one of the two logos is visible afterwards, so selection shows as a swap of the
        // logos plus a change in text weight.
        if(isSelected)
        {
            selectedLogoView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            regionNameView.setTypeface(null, Typeface.BOLD);
        }

        else
        {
            selectedLogoView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
            regionNameView.setTypeface(null, Typeface.NORMAL);
        }

        regionNameView.setText(regionName);
    }
}
