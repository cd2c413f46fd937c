package adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Date;
import java.util.List;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.adapters.PickUpTimeLayout;

/**
 * The pickup times offered for a ride, one row each in local time; a tap reports the row's
 * position. The list is the caller's own, so its changes show after notifyDataSetChanged.
 */
public class TimeSlotAdapter extends BaseAdapter {

    public interface SlotClickListener {
        void onSlotClick(int position);
    }

    private final Context context;
    private final List<Long> slots;
    private final SlotClickListener listener;

    public TimeSlotAdapter(Context context, List<Long> slots, SlotClickListener listener) {
        this.context = context;
        this.slots = slots;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PickUpTimeLayout row = (PickUpTimeLayout) convertView;
        if (row == null) {
            row = (PickUpTimeLayout) LayoutInflater.from(context).inflate(R.layout.pick_up_time_item, parent, false);
        }
        row.showPickUpTime(DateFormat.getTimeFormat(context).format(new Date(slots.get(position))));
        row.setOnClickListener(view -> listener.onSlotClick(position));
        return row;
    }
}
