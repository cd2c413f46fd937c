/*
 * Custom linear layout that shows a pick-up time label in its child text view, looked up once
 * inflation finishes and then set on each showPickUpTime call.
 */
package net.valdeza.turunjoukkoliikenne.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.payiq.vilkku.R;

public class PickUpTimeLayout extends LinearLayout
{
    private TextView pickUpTimeView;

    public PickUpTimeLayout(Context context)
    {
        super(context);
    }

    public PickUpTimeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PickUpTimeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate ()
    {
        super.onFinishInflate();
        // The view exists only after inflation, so showPickUpTime must not be called before the
        // layout has been inflated.
        pickUpTimeView = findViewById(R.id.pickUpTime);
    }

    public void showPickUpTime(String pickUpLabel)
    {
        pickUpTimeView.setText(pickUpLabel);
    }
}
