/*
 * Inflates custom_layout for each page and loads that page's image into it with Picasso. A page
 * view is added to the container when it is created and removed when it is destroyed. The view
 * itself serves as the page's key object.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * HomeFragment's image slider: one page per image URL.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private String[] urls;

    public ViewPagerAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a reference comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_layout, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Picasso loads the image asynchronously, so the page is shown before its image arrives.
        Picasso.with(context).load(urls[position]).into(imageView);
        // The view was inflated without attaching it, so it has to be added here; destroyItem
        // removes the same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
