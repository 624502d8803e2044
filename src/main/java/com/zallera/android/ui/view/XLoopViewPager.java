/*
 * Extends ViewPager so its pages can wrap around endlessly. setAdapter wraps the caller's adapter
 * in an inner adapter that, when looping is on, reports Integer.MAX_VALUE / 2 pages and maps each
 * large internal position back to a real page with a modulo. setCurrentItem and getCurrentItem
 * convert between user and internal positions, and an inner page listener maps positions before
 * they reach the caller's listener. Looping starts on a page far from zero so backward swipes have
 * room, and onLayout re-centres the pager after the page count changes. A nested transformer gives
 * pages a parallax scroll.
 */
package com.zallera.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class XLoopViewPager extends ViewPager
{

    /**
     * Multiplied by the page count to give the first internal page when looping: with 4 pages,
     * user page 2 maps to 5000*4+2 = 20002, leaving 20000 pages to swipe back through.
     */
    private static final int LOOP_START_OFFSET = 5000;

    private static final String TAG = "XLoopViewPager";

    private static final boolean DEBUG = false;

    private PagerAdapter mUserAdapter;

    private InternalPagerAdapter mInternalAdapter;

    private OnPageChangeListener mUserPageChangeListener;

    private InternalOnPageChangeListener mInternalPageChangeListener = new InternalOnPageChangeListener();

    /**
     * Read on every position conversion and count query, so toggling it changes how existing
     * positions are mapped.
     */
    private boolean mPageLoop = false;

    public XLoopViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public XLoopViewPager(Context context)
    {
        super(context);
    }

    public void setPageLoop(boolean loop)
    {
        mPageLoop = loop;
        // getAdapter returns the caller's adapter, and the inner adapter forwards observer
        // registration to it, so this notification reaches the pager, which then rereads the inner
        // count. Before setAdapter there is nothing to notify and only the flag is stored.
        PagerAdapter pagerAdapter = getAdapter();
        if (pagerAdapter != null)
        {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the caller's adapter count when looping, so it needs setAdapter first.
     */
    private int convertToInternalPosition(int position)
    {
        if (mPageLoop)
        {
            final int count = mUserAdapter.getCount();
            // The result stays below the reported Integer.MAX_VALUE / 2 = 1073741823 pages only
            // while count is at most 214748, since 5000 times the count must fit under that.
            return LOOP_START_OFFSET * count + position;
        }
        else
        {
            return position;
        }
    }

    /**
     * Maps an internal position into 0..count-1, e.g. 20006 with 4 pages gives 2; with looping off
     * or an empty adapter it returns the position as is, which also avoids a modulo by zero. Needs
     * an adapter to be set.
     */
    private int convertToUserPosition(int position)
    {
        final int count = mUserAdapter.getCount();
        if (!mPageLoop || count <= 0)
        {
            return position;
        }
        else
        {
            return position % count;
        }
    }

    @Override
    public void setCurrentItem(int item)
    {
        super.setCurrentItem(convertToInternalPosition(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll)
    {
        super.setCurrentItem(convertToInternalPosition(item), smoothScroll);
    }

    @Override
    public int getCurrentItem()
    {
        return convertToUserPosition(super.getCurrentItem());
    }

    /**
     * Raw position inside the inner adapter, e.g. 20002 rather than 2 when looping with 4 pages.
     */
    public int getOriginalCurrentItem()
    {
        return super.getCurrentItem();
    }

    public boolean isPageLoop()
    {
        return mPageLoop;
    }

    /**
     * Ignores the loop flag and needs an adapter; under looping it is the internal position of
     * user page 0.
     */
    public int getLoopStartOffset()
    {
        return LOOP_START_OFFSET * mUserAdapter.getCount();
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        // The caller's adapter is kept for getAdapter and the conversions, while the pager itself
        // is given a fresh inner wrapper.
        mUserAdapter = adapter;
        mInternalAdapter = new InternalPagerAdapter();
        super.setAdapter(mInternalAdapter);
    }

    @Override
    public PagerAdapter getAdapter()
    {
        return mUserAdapter;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        // The caller's listener is kept and the inner mapper registered in its place, so the
        // caller receives user positions.
        mUserPageChangeListener = listener;
        super.setOnPageChangeListener(mInternalPageChangeListener);
    }

    private class InternalOnPageChangeListener implements
            ViewPager.OnPageChangeListener
    {
        /**
         * Scroll state carries no page position, so it is forwarded unmapped.
         */
        @Override
        public void onPageScrollStateChanged(int state)
        {
            if (mUserPageChangeListener == null)
            {
                return;
            }
            mUserPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            if (mUserPageChangeListener == null)
            {
                return;
            }
            position = convertToUserPosition(position);
            mUserPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position)
        {
            if (mUserPageChangeListener == null)
            {
                return;
            }
            position = convertToUserPosition(position);
            mUserPageChangeListener.onPageSelected(position);
        }

    }

    /**
     * Forwards each call to the caller's adapter, mapping page positions first; with no adapter
     * set it answers as an empty adapter: zero pages, no items, page width 1.
     */
    private class InternalPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            if (mUserAdapter == null)
            {
                return 0;
            }
            final int count = mUserAdapter.getCount();
            if (!mPageLoop || count <= 0)
            {
                return count;
            }
            // Looping reports 1073741823 pages; which real page each one shows comes from
            // convertToUserPosition.
            return Integer.MAX_VALUE / 2;
        }

        @Override
        public void startUpdate(ViewGroup container)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            if (mUserAdapter == null)
            {
                return null;
            }
            // With 2 pages, the neighbours on both sides of internal page 10001 are 10000 and
            // 10002, both user page 0, so the caller's adapter can be asked to create the same
            // index twice.
            position = convertToUserPosition(position);
            return mUserAdapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            position = convertToUserPosition(position);
            mUserAdapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            position = convertToUserPosition(position);
            mUserAdapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.finishUpdate(container);
        }

        /**
         * These View-container overloads are forwarded the same way as the ViewGroup ones.
         */
        @Override
        public void startUpdate(View container)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            if (mUserAdapter == null)
            {
                return null;
            }
            position = convertToUserPosition(position);
            return mUserAdapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            position = convertToUserPosition(position);
            mUserAdapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            position = convertToUserPosition(position);
            mUserAdapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(View container)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            if (mUserAdapter == null)
            {
                return false;
            }
            return mUserAdapter.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState()
        {
            if (mUserAdapter == null)
            {
                return null;
            }
            return mUserAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.restoreState(state, loader);
        }

        @Override
        public int getItemPosition(Object object)
        {
            if (mUserAdapter == null)
            {
                return POSITION_UNCHANGED;
            }
            // POSITION_UNCHANGED (-1) and POSITION_NONE (-2) pass through unchanged: a modulo by 1
            // or 2 pages would turn them into a position.
            final int userPosition = mUserAdapter.getItemPosition(object);
            return userPosition < 0 ? userPosition : convertToUserPosition(userPosition);
        }

        @Override
        public void notifyDataSetChanged()
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.notifyDataSetChanged();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            if (mUserAdapter == null)
            {
                return;
            }
            mUserAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (mUserAdapter == null)
            {
                return null;
            }
            position = convertToUserPosition(position);
            return mUserAdapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position)
        {
            if (mUserAdapter == null)
            {
                return 1f;
            }
            position = convertToUserPosition(position);
            return mUserAdapter.getPageWidth(position);
        }
    }

    /**
     * Page count seen at the previous looping layout; it starts at 0, so the first looping layout
     * with pages also triggers repositioning.
     */
    private int mItemCountOnBeforeLayout;

    /**
     * Reading the user page and setting it again, without animation, moves the pager to 5000 times
     * the count plus that page, e.g. user page 1 with 3 pages lands on 15001.
     */
    private Runnable mRepositioningTask = new Runnable()
    {
        @Override
        public void run()
        {
            setCurrentItem(getCurrentItem(), false);
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        // Masking strips the pointer index bits, so multi-touch up and cancel actions still
        // compare equal.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP)
        {
            final ViewParent viewParent = getParent();
            if (viewParent != null)
            {
                // The end of a gesture releases any earlier request that the parent not intercept
                // touches, so an enclosing scroll container can take later gestures.
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (mPageLoop && mUserAdapter != null)
        {
            final int itemCount = mUserAdapter.getCount();
            if (mItemCountOnBeforeLayout != itemCount)
            {
                // Posted rather than run directly, so the page change happens after this layout
                // pass completes.
                post(mRepositioningTask);
            }
            mItemCountOnBeforeLayout = itemCount;
        }
    }
    
    /**
     * Shifts one child view of each page against the scroll at half the page's offset.
     */
    public static class ParallaxTransformer implements ViewPager.PageTransformer {

        private final int mParallaxScrollViewId;

        public ParallaxTransformer(final int pParallaxScrollViewId) {
            mParallaxScrollViewId = pParallaxScrollViewId;
        }

        @SuppressLint("NewApi")
        @Override
        public void transformPage(final View pView, final float pPosition) {
            // Every page must contain a view with this id; a null result from findViewById would
            // throw on the next line.
            final View paralaxView = pView.findViewById(mParallaxScrollViewId);
            // A page offset of -1..1 gives a shift of up to half the child's width: a 400px child
            // at position 0.5 moves 100px left.
            paralaxView.setTranslationX(-paralaxView.getWidth() * pPosition / 2f);
        }
    }
}
