/*
 * Gives a ViewPager one page per bitmap in the list it is passed. Each page shows its bitmap, and
 * tapping it opens a dialog with the bitmap stretched to the screen size. The pager calls getCount
 * for the number of pages and instantiateItem to build and attach a page. It then uses
 * isViewFromObject to match a page's key to its view and destroyItem to detach it; the key is the
 * inflated page view itself.
 */
package com.tallalin.taskme.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallalin.taskme.R;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Held by reference rather than copied, so the page count and contents follow whatever the
     * caller later puts in this list.
     */
    ArrayList<Bitmap> bitmapList;
    /**
     * Used for the window manager, the dialog's parent lookup and string resources; mContext
     * builds the dialog itself.
     */
    Activity activity;

    public CustomPagerAdapter(Context context, ArrayList<Bitmap> bitmapList,Activity activity) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bitmapList = bitmapList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        Log.i("countbitmap",""+bitmapList.size());
        return bitmapList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so an identity check is enough;
        // the cast assumes pager_item's root is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false so it can be added explicitly below and returned as the
        // page key.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        Log.i("","custom adapter bitmaplist:"+String.valueOf(bitmapList.get(position)));
        // Final so the click listener can capture it; the dialog shows this bitmap even if the
        // list changes later.
        final Bitmap bitmap = bitmapList.get(position);

        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.custom_fullimage_dialog,
                            (ViewGroup) activity.findViewById(R.id.layout_root));

                final ImageView image = (ImageView) layout.findViewById(R.id.fullimage);

                Display display = activity.getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                int width = screenSize.x;
                int height = screenSize.y;

                ImageView imageSize = new ImageView(mContext);

                // Ignores the aspect ratio: on a 1080x1920 screen, a 400x300 bitmap becomes
                // exactly 1080x1920.
                image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));

                alertBuilder.setView(layout);
                alertBuilder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                alertBuilder.create();
                alertBuilder.show();
            }
        });

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same cast as isViewFromObject and removes the view built for this key.
        container.removeView((LinearLayout) object);
    }
}
