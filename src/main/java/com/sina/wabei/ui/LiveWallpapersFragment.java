/*
 * Shows a grid of pets and a banner strip, and lets the user place a chosen pet in a floating
 * window. initAnimal fills the grid from a cached JSON answer at once, then from the network
 * answer, which also sets the banners and refreshes the cache. Tapping a pet opens a preview whose
 * confirm either shows the floating pet or asks for the overlay permission, and onActivityResult
 * finishes that path with mPet. The close button removes the floating pet and loads an
 * interstitial ad, and mAnimationListener shows close only while the pet animates.
 */
package com.sina.wabei.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.analytics.EventNames;
import com.sina.wabei.analytics.EventTracker;
import com.sina.wabei.list.LiveWallPapersAdapter;
import com.sina.wabei.model.BannerModel;
import com.sina.wabei.model.Pet;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.ApiClient;
import com.sina.wabei.rxhttp.SchedulerTransformer;
import com.sina.wabei.share.AnimalsResponse;
import com.sina.wabei.ui.dialog.PetPreviewDialog;
import com.sina.wabei.ui.dialog.RequestFlowWindowPermissionDialog;
import com.sina.wabei.util.ImageLoader;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ListUtils;
import com.sina.wabei.util.permission.OverlayPermissionUtil;
import com.sina.wabei.util.FlowWindowManager;
import com.sina.wabei.util.ThreadUtils;
import com.sina.wabei.util.ToastUtils;
import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.widget.FullyGridView;
import com.sina.wabei.widget.anim.PetAnimationBase;
import com.sina.wabei.widget.bgabanner.BGABanner;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class LiveWallpapersFragment extends TitleBarFragment {
    private static final String TAG = "LiveWallpapersFragment";
    @BindView(R.id.banner_guide_content)
    BGABanner mBGABanner;
    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    @BindView(R.id.gridView)
    FullyGridView gridView;
    @BindView(R.id.close)
    TextView close;

    /**
     * Last pet tapped in the grid; onActivityResult shows it once the overlay permission is
     * granted.
     */
    Pet mPet;
    private Unbinder mUnbinder;
    /**
     * Network load of the pet list, cancelled in onDestroyView.
     */
    private Subscription mAnimalsSubscription;
    /**
     * Given to FlowWindowManager with each shown pet, so its animation start and stop reach this
     * screen.
     */
    private PetAnimationBase.PetAnimationListener mAnimationListener;
    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livewall_papers, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleBar().addMenuIcon(0, R.drawable.setting, 12, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.toActivity(getActivity(),LivewallPapersSettingFragment.newInstance());
            }
        });

        // One ad object serves every close click; each click sets the listener again, and the ad
        // is shown only once it arrives, while a no-ad error is only logged.
        InterstitialAD interstitialAD = new InterstitialAD(getActivity(), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");

        close.setOnClickListener(v ->{
            FlowWindowManager.getInstance().removePetView();
            interstitialAD.setADListener(new AbstractInterstitialADListener() {

                @Override
                public void onADReceive() {
                    interstitialAD.show(getActivity());
                }

                @Override
                public void onNoAD(AdError adError) {

                    Logger.d("interstitialAD %s ", adError.getErrorMsg());
                }
            });
            interstitialAD.loadAD();
        });

        // Banner height follows a 750:400 ratio of the screen width, and the float divisor keeps
        // the fraction. Example: width 1080 gives 1080 / 750 × 400 = 576, where integer division
        // would give 400.
        int height=(int) (App.sWidth / 750f * 400);
        mBGABanner.getLayoutParams().height=height;

        // Close starts visible only if a floating pet already exists.
        close.setVisibility(FlowWindowManager.getInstance().hasPetView()?View.VISIBLE:View.INVISIBLE);

        mAnimationListener=new PetAnimationBase.PetAnimationListener() {
            @Override
            public void onStartAnimation() {
                // Animation start shows close and stop hides it, both applied on the UI thread.
                Observable.just(0).compose(SchedulerTransformer.<Integer>applySchedulers()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The floating pet outlives this view, whose fields are cleared at destroy.
                        ThreadUtils.runOnUiThread(() ->{
                            if (close != null) close.setVisibility(View.VISIBLE);
                        });
                    }
                });
            }

            @Override
            public void onStopAnimation() {
                Observable.just(0).compose(SchedulerTransformer.<Integer>applySchedulers()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        ThreadUtils.runOnUiThread(() ->{
                            if (close != null) close.setVisibility(View.INVISIBLE);
                        });
                    }
                });
            }
        };
        initAnimal();
    }



    /**
     * 获取宠物
     */
    private void initAnimal() {
        LiveWallPapersAdapter petAdapter = new LiveWallPapersAdapter(getContext(), new ArrayList<>());
        gridView.setAdapter(petAdapter);

        // A tap stores the pet, records the event and opens a preview; its confirm shows the
        // floating pet right away when overlays are allowed, and otherwise asks for the permission
        // first.
        petAdapter.setItemClickListener((view, position, pet) -> {
            mPet=pet;
            EventTracker.onEvent(EventNames.ANIMAL_CLICK,mPet.name);
            PetPreviewDialog dialog=new PetPreviewDialog(getActivity(),pet,new Action0() {
                @Override
                public void call() {
                    if(OverlayPermissionUtil.canDrawOverlays(getActivity())) {
                        FlowWindowManager.getInstance().showPetView(getActivity(),pet,mAnimationListener);
                    }else{
                        RequestFlowWindowPermissionDialog dialog=new RequestFlowWindowPermissionDialog(getActivity(),()->{
                            // The requested flag is set only the first time; the permission
                            // request comes back to onActivityResult under
                            // requestAlertWindowPermissionCode.
                            if (!OverlayPermissionUtil.hasRequested(getContext())){
                                OverlayPermissionUtil.setRequested(getActivity(),true);
                            }

                            OverlayPermissionUtil.requestPermission(LiveWallpapersFragment.this,requestAlertWindowPermissionCode);
                        });
                        dialog.show();
                    }
                }
            });
            dialog.show();
        });

        // The cached answer fills the grid before the network replies; an empty cache, a null
        // parse result, missing items or an empty list each leave the grid as it is.
        String animalString = SpUtil.getString("animals_cache");
        if (!TextUtils.isEmpty(animalString)) {
            AnimalsResponse response = JsonUtils.fromJson(animalString, AnimalsResponse.class);

            if (response != null) {
                AnimalsResponse.ItemsBean items = response.items;
                if (items != null) {

                    if (!ListUtils.isEmpty(items.list)) {
                        petAdapter.refreshItems(items.list);

                        // Returns to the top after the refill; the check covers a view unbound
                        // during the delay.
                        scroll_view.postDelayed(() -> {
                            if (scroll_view != null) scroll_view.smoothScrollTo(0, 0);
                        },400);
                    }

                }
            }
        }

        mAnimalsSubscription = ApiClient.getInstance().getService().getAnimals("http://api.example/app/index/home").compose(SchedulerTransformer.applySchedulers())
                .subscribe(new Action1<AnimalsResponse>() {
                    @Override
                    public void call(AnimalsResponse response) {
                        AnimalsResponse.ItemsBean items = response.items;

                        if (items != null) {
                            // An empty or missing banner_list hides the banner, and initBanner
                            // then does nothing with it.
                            boolean isBanner= !ListUtils.isEmpty(items.banner_list);

                            mBGABanner.setVisibility(isBanner?View.VISIBLE:View.GONE);
                            initBanner(items.banner_list);

                            if (!ListUtils.isEmpty(items.list)) {
                                petAdapter.refreshItems(items.list);

                                scroll_view.postDelayed(() -> {
                                    if (scroll_view != null) scroll_view.smoothScrollTo(0, 0);
                                },200);

                                // Only an answer with a non-empty pet list replaces the cache,
                                // written through ThreadUtils.execute, so an empty answer keeps
                                // the old cache and grid.
                                ThreadUtils.execute(() -> {
                                    SpUtil.putString("animals_cache", JsonUtils.toJson(response));
                                });
                            }

                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load is only logged, so whatever the cache filled stays shown.
                        Logger.e(throwable, "getAnimal error");
                    }
                });
    }


    /**
     * Builds the banner only for a non-empty list; its visibility was already set by the caller.
     */
    private void initBanner(final ArrayList<BannerModel> bannerModels) {
            if (!ListUtils.isEmpty(bannerModels)) {

                int height=(int) (App.sWidth / 750f * 400);
                mBGABanner.getLayoutParams().height=height;

                mBGABanner.setAdapter(new BGABanner.Adapter<View, BannerModel>() {

                    @Override
                    public void fillBannerItem(BGABanner banner, View itemView, BannerModel model, int position) {
                        // Each item view is the inflated bga_banner_item_image layout, used as an
                        // ImageView and filled from model.image.
                        ImageView imageView = ((ImageView) itemView);

                        ImageLoader.getInstance().loadPlainImage(getContext(), imageView, model.image);

                    }
                });
                mBGABanner.setDelegate(new BGABanner.Delegate<View, BannerModel>() {
                    @Override
                    public void onBannerItemClick(BGABanner banner, View itemView, BannerModel model, int position) {
                        // A click opens the banner's url with its task_id and record_time, then
                        // records the url's host; a parse failure there is caught and printed, so
                        // it does not escape the click handler.
                        String url = model.url;
                        MoreActivity.toWebViewFragment(getActivity(), url, model.task_id, model.record_time);
                        try {
                            Uri uri = Uri.parse(url);
                            EventTracker.onEvent(EventNames.BANNER_CLICK, uri.getHost());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Autoplay only with more than one banner.
                mBGABanner.setAutoPlayAble(bannerModels.size() > 1);
                List<View> views = new ArrayList<>();
                // One item view is inflated per banner model, so views and models line up by
                // index.
                for (BannerModel model : bannerModels) {
                    views.add(View.inflate(getActivity(), R.layout.bga_banner_item_image, null));
                }


                mBGABanner.setAutoPlayAble(bannerModels.size() > 1);

                mBGABanner.setData(views, bannerModels, new ArrayList<>());

            }

    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An answer that comes after this is dropped, and the views are released.
        mAnimalsSubscription.unsubscribe();
        mUnbinder.unbind();
    }

    /**
     * Shared by both permission requests and matched in onActivityResult.
     */
    int requestAlertWindowPermissionCode = 1001;
    /**
     * Opens the system overlay-permission screen for this package; this settings action needs API
     * 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestAlertWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" +  App.getAppContext().getPackageName()));
        startActivityForResult(intent, requestAlertWindowPermissionCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked again rather than trusting resultCode. When it is granted the
        // event is recorded and the last tapped pet, if any, is shown; otherwise a toast asks for
        // the permission.
        if (requestCode == requestAlertWindowPermissionCode) {
            if (OverlayPermissionUtil.canDrawOverlays(getContext())) {
                EventTracker.onEvent(EventNames.OPEN_FLOW_PERMISSION);
                if (mPet != null) {
                    FlowWindowManager.getInstance().showPetView(getActivity(),mPet,mAnimationListener);
                }
            }else{
                ToastUtils.showToastOnUiThread("请开启悬浮窗权限");
            }
        }

    }


}
