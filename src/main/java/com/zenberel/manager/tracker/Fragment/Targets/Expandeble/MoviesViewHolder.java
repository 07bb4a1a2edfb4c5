/*
 * Binds one device row of the targets list and forwards taps on that row to an ItemClickListener.
 * The constructor looks up the row's views once and registers the holder as the row's click
 * listener. bind picks a vehicle icon from the numeric icon id and fills the name and status. An
 * entry with an empty device name is drawn as a centred "no data" row with its status and both
 * images hidden. Taps reach the listener given to setClickListener, together with the holder's
 * position and false.
 */
package com.zenberel.manager.tracker.Fragment.Targets.Expandeble;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberel.manager.tracker.Fragment.Monitor.MarkerData;
import com.zenberel.manager.tracker.Fragment.Targets.ItemClickListener;
import com.zenberel.manager.tracker.R;

public class MoviesViewHolder extends ChildViewHolder implements View.OnClickListener{
    TextView txtName, status;
    ImageView img_icon, img_arrow;
    ItemClickListener clickListener;

    public MoviesViewHolder(View itemView) {
        super(itemView);

        txtName =  (TextView) itemView.findViewById(R.id.txt_target_row_name);
        status =   (TextView) itemView.findViewById(R.id.txt_target_row_status);
        img_icon =  (ImageView)itemView.findViewById(R.id.img_icon);
        img_arrow = (ImageView)itemView.findViewById(R.id.img_arrow);
        itemView.setOnClickListener(this);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        // setClickListener must be called before the row can be tapped, because the listener is
        // used here without a null check.
        clickListener.onClick(view, getPosition(), false);
    }


    public void bind(Context context, MarkerData markerData , int pos) {
        // Any icon id outside 1 to 5 keeps this default. That includes 0, which placeholder
        // entries carry.
        int iconRec= R.drawable.mobile;

        int iconId = markerData.getIconId();
        if (iconId == 1) {
            iconRec = R.drawable.truck;
        }else if(iconId == 2){
            iconRec = R.drawable.bike;
        }else if(iconId == 3){
            iconRec = R.drawable.bus;
        }else if(iconId == 4){
            iconRec = R.drawable.cartop1;
        }else if(iconId == 5){
            iconRec = R.drawable.suv;
        }


        // Group placeholder entries have no device name
        if (markerData.getDevice_Name().equalsIgnoreCase("")){
            txtName.setText( context.getResources().getString(R.string.str_Nodata));
            // Holders are recycled, so each branch sets gravity and visibility both ways.
            // Otherwise a reused row would keep the layout of the entry it showed before.
            txtName.setGravity(Gravity.CENTER);
            status.setVisibility(View.GONE);
            img_icon.setVisibility(View.GONE);
            img_arrow.setVisibility(View.GONE);
        }else {
            txtName.setText(markerData.getDevice_Name());
            status.setText(markerData.getStatus());
            txtName.setGravity(Gravity.LEFT);

            status.setVisibility(View.VISIBLE);
            img_icon.setVisibility(View.VISIBLE);
            img_arrow.setVisibility(View.VISIBLE);

            // The icon is set only for real devices. In the placeholder branch the image view
            // stays hidden, so iconRec is not used there.
            img_icon.setImageDrawable(context.getResources().getDrawable(iconRec));
        }
    }
}
