/*
 * Draws a row of dot images that marks which page of an XLoopViewPager is showing. setPanel builds
 * one ImageView per page with the unselected image, then marks dot 0; selectDot later swaps images
 * so only the dot at the given index shows the selected image. setViewPager registers this view as
 * the pager's page listener, so each page selection repaints the dots first and is then passed on
 * to the optional listener from setOnPageChangeListener.
 */
package com.zallera.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zallera.android.util.Tool;

public class XGeneralPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener
{
    /**
     * One dot per page; null until setPanel runs, so selectDot and the page callbacks need
     * setPanel to be called first.
     */
    private ImageView[] imageDot;

    private ViewPager mViewPager;

    private Context mContext;

    private int mDefaultCircle;

    private int mSelectCircle;

    /**
     * Gap in pixels placed to the right of each dot except the last; a new value from
     * setItemMargin only affects dots built by a later setPanel call.
     */
    private int itemMargin = 0;

    private ViewPager.OnPageChangeListener mListener;

    public XGeneralPageIndicator(Context context)
    {
        super(context);
        mContext = context;
        itemMargin = (int) Tool.dp2px(2.0F, context);
    }

    public XGeneralPageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        itemMargin = (int) Tool.dp2px(2.0F, context);
    }

    public void setItemMargin(int margin)
    {
        itemMargin = margin;
    }

    public void setPanel(int size, int defaultPic, int selectPic)
    {
        mDefaultCircle = defaultPic;
        mSelectCircle = selectPic;
        removeAllViews();
        imageDot = new ImageView[size];
        for (int i = 0; i < size; i++)
        {
            imageDot[i] = new ImageView(mContext);

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The last dot gets no right margin, so three dots with a 4px margin take their own
            // widths plus 8px.
            if (i == size - 1)
            {
                layoutParams.rightMargin = 0;
            }
            else
            {
                layoutParams.rightMargin = itemMargin;
            }
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.gravity = Gravity.CENTER;
            imageDot[i].setLayoutParams(layoutParams);

            imageDot[i].setImageResource(defaultPic);
            imageDot[i].setTag(imageDot[i].getId(), false);

            addView(imageDot[i]);
        }
        // A size of 0 gives an empty array, and selecting index 0 then changes nothing.
        selectDot(0);
    }

    /**
     * Repaints every dot; an index outside 0..length-1 leaves all dots unselected, e.g. index 5
     * with three dots.
     */
    public void selectDot(int index)
    {
        for (int i = 0; i < imageDot.length; i++)
        {
            if (i == index)
            {
                imageDot[i].setImageResource(mSelectCircle);
            }
            else
            {
                imageDot[i].setImageResource(mDefaultCircle);
            }
        }
    }

    public void setViewPager(XLoopViewPager viewPager)
    {
        mViewPager = viewPager;
        // Replaces any listener set earlier on the pager; XLoopViewPager hands this view positions
        // already reduced to 0..count-1, which match the dot indexes.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int position)
    {
        if(mListener!=null)
        {
            mListener.onPageScrollStateChanged(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels)
    {
        if(mListener!=null)
        {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // The dots are repainted before the forwarded callback, so the chained listener sees the
        // indicator already updated.
        selectDot(position);

        if(mListener!=null)
        {
            mListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        mListener = listener;
    }
}
