/*
 * Shows a subscription screen with a banner pager, a title and caution text from the shared app
 * config, and a single-choice product list. Tapping pay subscribes to the selected product through
 * a BillingProcessor. A successful purchase is sent to the server with device details, and a good
 * reply stores a token and uid, then closes the screen with RESULT_PAY_OK. _select_product is
 * shared state: initView and the row click listener write it, and onClickPay reads it. onCreate
 * must bind views and attach the adapter before initView fills it, and onDestroy stops the banner
 * timer and releases billing.
 */
package com.zallera.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallera.android.R;
import com.zallera.android.data.AppConfigData;
import com.zallera.android.data.Banner;
import com.zallera.android.data.Product;
import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.data.parser.PurchaseDataParser;
import com.zallera.android.global.Singleton;
import com.zallera.android.log.L;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.network.NetManager;
import com.zallera.android.network.NetManagerListener;
import com.zallera.android.ui.base.XAppCompactBaseActivity;
import com.zallera.android.ui.base.XIntentManager;
import com.zallera.android.ui.view.XGeneralPageIndicator;
import com.zallera.android.ui.view.XLoopViewPager;
import com.zallera.android.util.ImageLoaderOptions;
import com.zallera.android.util.StringUtil;
import com.zallera.android.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own billing handler: the BillingProcessor created in onCreate reports
 * initialization, purchases and errors back through the IBillingHandler methods below.
 */
public class PayActivity extends XAppCompactBaseActivity implements BillingProcessor.IBillingHandler{
    /**
     * Result codes that finishPay passes to setResult: 0 when the user backs out, 100 after the
     * server accepted the purchase.
     */
    public final static int RESULT_PAY_NONE = 0;
    public final static int RESULT_PAY_OK = 100;

    @BindView(R.id.title)
    TextView _title;
    @BindView(R.id.product_list)
    RecyclerView _product_list;
    /**
     * Created in onCreate before initView, which fills it from the config product list.
     */
    ProductListAdapter _productAdapter = null;
    @BindView(R.id.caution)
    TextView _caution;

    @BindView(R.id.banner_pager)
    XLoopViewPager _banner_pager;
    @BindView(R.id.banner_navigation)
    XGeneralPageIndicator _banner_navigation;

    BillingProcessor _bp;

    /**
     * The product currently chosen in the list, or null when no row is checked.
     */
    Product _select_product = null;

    @OnClick(R.id.back_layout)
    public void onClickBack(){
        // Backing out leaves with RESULT_PAY_NONE.
        finishPay(false);
    }

    @OnClick(R.id.payment)
    public void onClickPay(){
        // Three guards run in order: the billing service is present, a product is selected, and
        // that product is not already subscribed. Only when all pass does subscribe start the
        // purchase flow, whose outcome arrives later through onActivityResult and
        // onProductPurchased.
        if(BillingProcessor.isIabServiceAvailable(this)) {
            if(_select_product!=null){
                if(_bp.isSubscribed(_select_product.product_id)){
                    showToastMessage("이미 구매한 상품 입니다.");
                }
                else{
                    _bp.subscribe(this, _select_product.product_id);
                }
            }
            else{
                showToastMessage("상품을 먼저 선택해 주세요.");
            }
        }
        else {
            showToastMessage("not available");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Views must be bound before the list setup below touches _product_list.
            setContentsViewBind(this, R.layout.activity_pay);


            // A one-column vertical staggered grid, so products lay out as a single vertical list.
            StaggeredGridLayoutManager layoutManger = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

            _product_list.setLayoutManager(layoutManger);
            _productAdapter = new ProductListAdapter(this, _product_list);
            _product_list.setAdapter(_productAdapter);

            _bp = BillingProcessor.newBillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this); // doesn't bind
            // initialize starts connecting to the billing service; the processor is ready only
            // once onBillingInitialized is called.
            _bp.initialize();


            // Runs after the adapter is attached so the product rows it adds show at once.
            initView();

        }catch(Exception ex){
            // A failure during setup is only printed; the screen stays open with whatever was set
            // up before the exception.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The banner timer is cancelled first so its task cannot post page changes to a destroyed
        // activity, and the billing processor is released to end its service connection.
        stopBannerScroll();
        if (_bp != null) {
            _bp.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees every activity result first; only results it does not claim
        // reach the base class.
        if (!_bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView(){
        try {
            // Reads the banner, texts and products from the shared app config. Any exception, such
            // as a missing config entry, is swallowed and leaves the screen partly filled.
            AppConfigData config = Singleton.I().getAppConfigData();

            String url = config.pay_banner.image;
            Tool.getDisplayWidth(getApplicationContext());

            ArrayList<Banner> banners = new ArrayList<Banner>();

            // The same pay banner is added twice, giving the pager a count of 2. Because that is
            // more than 1, updateHomeBanner turns on auto scrolling.
            banners.add(config.pay_banner);
            banners.add(config.pay_banner);

            updateHomeBanner(banners);


            _title.setText(config.pay_title);
            // The caution text is config HTML, rendered into styled text.
            _caution.setText(Html.fromHtml(config.pay_caution));

            if(config.pd_list!=null){
                // The first product starts checked and selected, so pay works without a tap. The
                // check flag is set on the config's own Product object, which the adapter then
                // holds by reference.
                if(config.pd_list.size() > 0){
                    config.pd_list.get(0).check = true;
                    _select_product = config.pd_list.get(0);
                }

                _productAdapter.addItem(config.pd_list);
                _productAdapter.notifyDataSetChanged();
            }

        }catch(Exception ex){

        }
    }

    TopBannerAdapter _topBannerAdapter = null;

    private void updateHomeBanner(ArrayList<Banner> bannerList) {
        // Builds the pager only once; later calls while the adapter exists change nothing,
        // including the banner list passed in.
        if (_topBannerAdapter == null) {
            _topBannerAdapter = new TopBannerAdapter();
            _topBannerAdapter.setmHomeTabPosition(2);
            _topBannerAdapter.setBannerData(bannerList, this);

            _banner_pager.setAdapter(_topBannerAdapter);
            // Page looping is off, so the wrap from the last page back to the first comes from the
            // timer resetting the position to 0.
            _banner_pager.setPageLoop(false);
            // The parallax effect is applied to the banner image view inside each page.
            _banner_pager.setPageTransformer(false, new XLoopViewPager.ParallaxTransformer(R.id.main_banner_image));


            // The pager height is the design dimension scaled by the screen rate; for example, a
            // 200 px dimension with a rate of 1.5 gives a 300 px pager.
            float resizeRatio = Tool.dip360Rate(this);
            float imageHeight = getResources().getDimension(R.dimen.main_view_image_height);
            ViewGroup.LayoutParams params = _banner_pager.getLayoutParams();
            params.height = (int) (imageHeight * resizeRatio);


            _banner_navigation.setViewPager(_banner_pager);
            // The indicator shows one dot per adapter page, using the normal and selected
            // drawables.
            _banner_navigation.setPanel(_topBannerAdapter.getCount(), R.drawable.v3_ico_indi_n, R.drawable.v3_ico_indi_s);

            // isEmpty is true only for a null or empty banner list, so the indicator is hidden
            // exactly then.
            if(_topBannerAdapter.isEmpty()){
                _banner_navigation.setVisibility(View.GONE);
            }else{
                _banner_navigation.setVisibility(View.VISIBLE);
            }

            // Auto scrolling starts only when there are at least two pages.
            if (_topBannerAdapter != null && _topBannerAdapter.getCount() > 1) {
                startBannerScroll();
            }
        }
    }

    /**
     * Pager adapter for banners. Each page is inflated from a layout, filled by makeLayout and
     * cached in views by position, so notifyDataChange can refill pages already created.
     */
    public class TopBannerAdapter extends PagerAdapter {

        private Activity mActivity;
        private ArrayList<Banner> mBanners;
        private int mHomeTabPosition = -1;
        /**
         * Page views keyed by position; instantiateItem writes the entries and notifyDataChange
         * reads them.
         */
        SparseArray<View> views = new SparseArray<View>();

        public void setBannerData(ArrayList<Banner> banners, Activity activity) {
            this.mBanners = banners;
            this.mActivity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(R.layout.top_banner_layout, container, false);
            makeLayout(view, position);
            views.put(position, view);
            // The view itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(view);
            return view;
        }

        private void makeLayout(View view, final int position) {
            // With no data set, the inflated page stays empty.
            if (mBanners == null) {
                return;
            }

            final ImageView bannerImage = view.findViewById(R.id.main_banner_image);


            if (mBanners != null && mBanners.size() > 0) {
                Banner banner = null;
                try {
                    // A position past the end of the list throws here; the exception is caught and
                    // the page is left without an image or a click handler.
                    banner = mBanners.get(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (banner.image != null) {
                    //이미지를 보여줌
                    String url = banner.image;
                    // The image loads asynchronously through the shared ImageLoader with default
                    // options; a null image URL leaves the image view untouched.
                    ImageLoader.getInstance().displayImage(url, bannerImage, ImageLoaderOptions.getDefaultOptions());
                }
                // The position is stored on the view, so the click listener reads it from the
                // tapped view instead of the captured argument.
                view.setTag(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        // The banner link is only checked; tapping a banner opens nothing
                        StringUtil.isNull(mBanners.get(position).link);
                    }
                });
            }

        }

        public void setmHomeTabPosition(int position) {
            this.mHomeTabPosition = position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list and its size otherwise; with the two banners from
            // initView this is 2.
            if (mBanners != null && mBanners.size() > 0) {
                return mBanners.size();
            } else {
                return 0;
            }
        }

        public boolean isEmpty() {
            if (mBanners == null || mBanners.size() <= 0) {
                return true;
            } else {
                return false;
            }
        }

        public void notifyDataChange() {
            L.getInstance().d("hello", "notifyDataSetChanged   " + views.size());
            // Walks the cached pages by key and refills each with the current banner data, without
            // creating or removing pages.
            for (int i = 0; i < views.size(); i++) {
                int position = views.keyAt(i);
                View view = views.get(position);
                L.getInstance().d("hello", "instantiateItem position : " + position);
                if (view != null) {
                    makeLayout(view, position);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view as its key.
            return view == object;
        }
    }

    /**
     * Non-null only while auto scrolling runs; the null check in startBannerScroll keeps a second
     * call from starting a second timer.
     */
    private Timer mBannerTimer;
    private boolean mIsTouchBanner = false;

    public void startBannerScroll() {
        L.getInstance().d(TAG, "startBannerScroll");

        // Requires more than one page, a bound pager and no running timer.
        if (_topBannerAdapter != null && _topBannerAdapter.getCount() > 1 && _banner_pager != null && mBannerTimer == null) {

            mBannerTimer = new Timer();
            // The first step runs after 3200 ms and then every 4000 ms. TimerTask runs on a
            // background thread, so the page change is posted with runOnUiThread because views may
            // only be changed on the main thread.
            mBannerTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        // Skips posting once the activity is finishing.
                        if (isFinishing())
                            return;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!mIsTouchBanner && _topBannerAdapter != null) {
                                        // Advances one page and wraps: with 2 pages, current page
                                        // 1 gives 2, which is not below the count, so the pager
                                        // goes back to 0.
                                        int position = _banner_pager.getCurrentItem() + 1;
                                        if (position >= _topBannerAdapter.getCount()) {
                                            position = 0;
                                        }
                                        _banner_pager.setCurrentItem(position, true);
                                    }
                                } catch (Exception ex) {}
                            }
                        });

                    } catch (Exception ex) {}
                }
            }, 3200, 4000);

        }
    }

    public void stopBannerScroll() {
        L.getInstance().d(TAG, "stopBannerScroll");
        if (mBannerTimer != null) {
            mBannerTimer.cancel();
            // Clearing the field lets startBannerScroll create a fresh timer later, since a
            // cancelled Timer cannot be scheduled again.
            mBannerTimer = null;
        }
    }

    /**
     * Adapter for the product rows with single selection. At most one Product has check set, and
     * that flag drives the row styling and the outer activity's _select_product.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ItemHolder> {
        private final Context mContext;
        private final RecyclerView mRecyclerView;
        /**
         * Holds the same Product objects it is given, so changing their check flags also changes
         * the objects in the config list.
         */
        private final List<Product> mItems;

        public class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.product_layout)
            RelativeLayout _product_layout;
            @BindView(R.id.checkbox)
            ImageView _checkbox;
            @BindView(R.id.name)
            TextView _name;
            @BindView(R.id.desc)
            TextView _desc;
            @BindView(R.id.icon)
            ImageView _icon;

            public ItemHolder(View itemView) {
                super(itemView);
                // Butter Knife fills the five row views when the holder is created.
                ButterKnife.bind(this, itemView);
            }
        }

        public ProductListAdapter(Context context, RecyclerView recyclerView) {
            mContext = context;
            mRecyclerView = recyclerView;
            mItems = new ArrayList<>();

        }

        public void removeItem(int position){
            try{
                // Removing a position that is out of range throws inside the try; the exception is
                // swallowed and nothing is notified.
                mItems.remove(position);
                notifyItemRemoved(position);
            }catch(Exception ex){}
        }

        public Product getItem(int position){
            // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount minus 1.
            return mItems.get(position);
        }

        public void addItem(Product item, int position){
            try{
                // The position must be between 0 and the current size; otherwise the add fails
                // silently.
                mItems.add(position, item);
                notifyDataSetChanged();
            }catch(Exception ex){}
        }

        public void addItem(List<Product> list){
            // Appends each product and reports it as one insertion at the new last index; for
            // example, adding 3 products to an empty list reports inserts at 0, 1, then 2.
            for(int i=0;i<list.size();i++){
                mItems.add(list.get(i));
                notifyItemInserted(mItems.size() - 1);
            }
        }

        public void setItems(List<Product> list){
            // Appends to the existing items instead of replacing them; call clear first to get a
            // fresh list.
            mItems.addAll(list);
            notifyDataSetChanged();
        }

        public void clear(){
            mItems.clear();
            notifyDataSetChanged();
        }


        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(mContext).inflate(R.layout.product_row, parent, false);
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            try{
                final Product item = mItems.get(position);

                // Checked rows get the on background and white text, other rows the off background
                // and grey text. Both branches set all three, so a recycled holder never keeps a
                // previous row's style.
                if(item.check){
                    holder._product_layout.setBackgroundResource(R.drawable.product_on_bg);
                    holder._name.setTextColor(Color.parseColor("#ffffff"));
                    holder._desc.setTextColor(Color.parseColor("#ffffff"));
                }
                else{
                    holder._product_layout.setBackgroundResource(R.drawable.product_off_bg);
                    holder._name.setTextColor(Color.parseColor("#454545"));
                    holder._desc.setTextColor(Color.parseColor("#454545"));
                }

                holder._name.setText(item.title);
                holder._desc.setText(item.desc);

                // The icon value is only tested for emptiness; any non-empty value shows the same
                // fixed drawable.
                if(!StringUtil.isNull(item.icon)){
                    holder._icon.setVisibility(View.VISIBLE);
                    holder._icon.setBackgroundResource(R.drawable.img_hit);
                }
                else{
                    holder._icon.setVisibility(View.GONE);
                }


                // A new listener is set on every bind, capturing this row's item.
                holder.itemView.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        _select_product = null;

                        // Tapping an unchecked row clears every check and then toggles this row
                        // on, while tapping the checked row skips the loop and toggles it off. For
                        // example, with A checked, tapping B clears all, checks B and selects B.
                        // Tapping B again unchecks it and leaves the selection null, so pay then
                        // asks for a product.
                        if(!item.check){
                            for(Product product : mItems){
                                product.check = false;
                            }
                        }

                        item.check = !item.check;

                        if(item.check) {
                            _select_product = item;
                        }

                        // All rows are rebound because the row that was checked before, anywhere
                        // in the list, must also be restyled.
                        notifyDataSetChanged();
                    }
                });
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }


    @Override
    public void onBillingInitialized() {
        L.getInstance().e(TAG, "onBillingInitialized");

        // Loads owned purchases into the processor, so the isSubscribed check in onClickPay sees
        // subscriptions bought earlier.
        _bp.loadOwnedPurchasesFromGoogle();
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        L.getInstance().e(TAG, "onProductPurchased: " + productId);

        // Only a successful purchase state is stored app-wide and sent to the server; any other
        // state is shown by its enum name and goes no further.
        PurchaseData pd = details.purchaseInfo.purchaseData;
        if(pd.purchaseState == PurchaseState.PurchasedSuccessfully){
            VKApplication.setPurchaseData(pd);
            procPurchase(pd);
        }
        else{
            showToastMessage(pd.purchaseState.toString());
        }
    }

    private void procPurchase(PurchaseData pd){
        String androidId = Singleton.I().getAndroidId();

        String OSVersion = String.valueOf(Build.VERSION.SDK_INT);

        String simCarrier = VKApplication.getTelCompany();

        // The device fields are joined with "##" in a fixed order: board, brand, device, display,
        // manufacturer, hardware, build id, model and product.
        String deviceInfo = Build.BOARD + "##" + Build.BRAND +
                "##" + Build.DEVICE +
                "##" + Build.DISPLAY +
                "##" + Build.MANUFACTURER +
                "##" + Build.HARDWARE +
                "##" + Build.ID +
                "##" + Build.MODEL +
                "##" + Build.PRODUCT;

        // The indicator stays up until the listener's onNetworkEvent or onNetworkConnectedFail
        // hides it.
        showIndicator("");
        // purchaseTime is sent in whole seconds: getTime gives milliseconds, which are divided by
        // 1000, so 1,700,000,123,456 ms becomes 1,700,000,123.
        NetManager.getInstance().reqPurchase(
                new PurchaseDataParser(),
                _netManagerListener,
                androidId,
                OSVersion,
                simCarrier,
                deviceInfo,
                Build.MODEL,
                pd.purchaseToken,
                pd.productId,
                pd.orderId,
                String.valueOf((int)(pd.purchaseTime.getTime() / 1000)),
                getPurchaseState(pd.purchaseState),
                pd.autoRenewing
        );
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Billing errors are only logged; the user sees no message.
        L.getInstance().e(TAG, "onBillingError: " + errorCode);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void initNetworkListener() {
        // Sets the listener field that procPurchase passes to its request; each callback here
        // hides the progress indicator first.
        _netManagerListener = new NetManagerListener() {

            @Override
            public void onNetworkEvent(String CMD, String strResult, int nNetResult, BasicParser parser, int curCnt, int maxCnt, boolean isLast) {
                try{
                    hideIndicator();
                    // Results that arrive after the screen has started closing are dropped.
                    if(isFinishing()) return;

                    // On the success command the parser is a PurchaseDataParser. Without a parser
                    // error, the reply's token and uid are saved in the shared Singleton, the
                    // welcome text is shown and the screen closes with RESULT_PAY_OK. With a
                    // parser error nothing is shown and the screen stays open.
                    if("NET_R_PURCHASE_SUCCESS".equals(CMD)){
                        Log.d(TAG, "purchase complete");

                        PurchaseDataParser sp = (PurchaseDataParser)parser;
                        if (!sp.isError()) {
                            Singleton.I().set_token(sp.get().token);
                            Singleton.I().set_uid(sp.get().uid);
                            showToastMessage(sp.get().welcom);

                            finishPay(true);
                        }
                    }
                    else{
                        Log.d(TAG, "Failure complete");
                        // For any other CMD, a message is shown only when the parser carries error
                        // data.
                        if (parser.isError()) {
                            showToastMessage(parser.getErrorData().getDpMsg());
                        }
                    }
                }catch(Exception ex){}
            }

            @Override
            public void onNetworkUploadProgress(BasicParser parser, int nNetResult) {

            }

            @Override
            public void onNetworkConnectedFail(boolean bForceQuit, int nNetResult) {
                // A connection failure only hides the indicator; the screen stays open and no
                // message is shown.
                hideIndicator();

            }

        };
    }

    /**
     * Maps the flag to RESULT_PAY_OK or RESULT_PAY_NONE, sets it as the activity result, then
     * hands the activity to XIntentManager.pop.
     */
    private void finishPay(boolean is_ok) {
        int resultCode = RESULT_PAY_NONE;
        if(is_ok){
            resultCode = RESULT_PAY_OK;
        }

        setResult(resultCode);
        XIntentManager.getInstance().pop(this);
    }

}
