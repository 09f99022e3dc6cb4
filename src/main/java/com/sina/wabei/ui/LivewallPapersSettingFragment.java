/*
 * Shows and stores the settings for the on-screen animal: a sound on/off flag, one of four edge
 * positions and a size. onCreateView binds the views through ButterKnife, and onActivityCreated
 * then reads each value from SpUtil into its control before attaching the listener that writes
 * changes back. The size also drives a preview image through initScaleImage. Two rows start an
 * upgrade check or an overlay-permission request. onActivityResult handles the permission result
 * and refreshes the state label. The bound views are only valid between onCreateView and
 * onDestroyView, when mUnbinder clears them.
 */
package com.sina.wabei.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.sina.wabei.R;
import com.sina.wabei.analytics.EventNames;
import com.sina.wabei.analytics.EventTracker;
import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.util.DisplayUtils;
import com.sina.wabei.util.ToastUtils;
import com.sina.wabei.util.permission.OverlayPermissionUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * 页面描述：动态壁纸设置页面
 */

public class LivewallPapersSettingFragment extends TitleBarFragment {
    /**
     * These are the values stored under "animals_position". Both the restore switch and the radio
     * listener map between them and the button ids, so renumbering them changes how values already
     * saved are read back.
     */
    private final int TOP = 0;
    private final int BOTTOM = 1;
    private final int LEFT = 2;
    private final int RIGHT = 3;

    @BindView(R.id.control_voice_checkbox)
    CheckBox controlVoiceCheckbox;
    @BindView(R.id.position_top_checkbox)
    RadioButton positionTopCheckbox;
    @BindView(R.id.position_bottom_checkbox)
    RadioButton positionBottomCheckbox;
    @BindView(R.id.position_left_checkbox)
    RadioButton positionLeftCheckbox;
    @BindView(R.id.position_right_checkbox)
    RadioButton positionRightCheckbox;
    @BindView(R.id.position_radio_group)
    RadioGroup position_radio_group;
    @BindView(R.id.scale_seekBar)
    IndicatorSeekBar scaleSeekBar;
    @BindView(R.id.cat_image)
    ImageView catImage;
    @BindView(R.id.rl_setting_checknew)
    View rl_setting_checknew;
    @BindView(R.id.rl_flow_window)
    View rl_flow_window;
    @BindView(R.id.tv_setting_version)
    TextView mAppVersion;
    @BindView(R.id.tv_flow_window_state)
    TextView tv_flow_window_state;


    /**
     * Holds the last position chosen in the radio group, and that value is what gets written to
     * SpUtil; a click with an unknown id keeps the old value.
     */
    private int position = BOTTOM;
    /**
     * Added to progress / 100 in initScaleImage, so a progress of 0 gives exactly default_size dp,
     * the base edge length of the preview.
     */
    private int scale = 1;
    private int default_size = 68;

    private Unbinder mUnbinder;

    public static LivewallPapersSettingFragment newInstance() {
        Bundle args = new Bundle();

        LivewallPapersSettingFragment fragment = new LivewallPapersSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_livewall_papers_setting, container, false);
        // Binding here fills every @BindView field before onActivityCreated uses them; the
        // Unbinder is kept so onDestroyView can release them.
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls every bound field, so nothing may touch the views after this point.
        mUnbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleBar().setDisplayHome(true);
        getTitleBar().setBackListener(v -> getActivity().finish());
        mAppVersion.setText("v1.0.2");
        // Logs whatever upgrade info is already cached before asking Beta to check again.
        rl_setting_checknew.setOnClickListener((v) -> {
            loadUpgradeInfo();
            Beta.checkUpgrade();
        });
        rl_flow_window.setOnClickListener((v) -> {
            // The same request code is checked in onActivityResult, which reacts to the user's
            // choice on the permission screen.
            OverlayPermissionUtil.requestPermission(this, requestAlertWindowPermissionCode);

        });
        // The label is re-read from the live permission state each time the activity is created,
        // not taken from a stored flag.
        initFlowWindowSate();

        // Sound defaults to on when nothing has been stored yet.
        controlVoiceCheckbox.setChecked(SpUtil.getBoolean("animals_voice", true));

        controlVoiceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.putBoolean("animals_voice", isChecked);
            }
        });

        // The saved button is restored by clearing the group and toggling it before the change
        // listener is attached, so restoring does not trigger a write. Nothing stored means LEFT
        // (2), and a stored value outside 0 to 3 leaves no button checked.
        int savedPosition = SpUtil.getInt("animals_position", LEFT);
        position_radio_group.clearCheck();
        switch (savedPosition) {
            case TOP:
                positionTopCheckbox.toggle();
                break;
            case BOTTOM:
                positionBottomCheckbox.toggle();
                break;
            case LEFT:
                positionLeftCheckbox.toggle();
                break;
            case RIGHT:
                positionRightCheckbox.toggle();
                break;
        }
        position_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches no case, such as -1 when the group is cleared, leaves
                // position as it was, and that previous value is still written below.
                switch (checkedId) {
                    case R.id.position_top_checkbox:
                        position = TOP;
                        break;
                    case R.id.position_bottom_checkbox:
                        position = BOTTOM;
                        break;
                    case R.id.position_left_checkbox:
                        position = LEFT;
                        break;
                    case R.id.position_right_checkbox:
                        position = RIGHT;
                        break;
                }
                SpUtil.putInt("animals_position", position);
            }
        });

        // The progress is restored before the listener is set. Only onStopTrackingTouch saves, so
        // a drag writes once, when the finger is lifted.
        int savedScale = SpUtil.getInt("animals_scale", 0);
        scaleSeekBar.setProgress(savedScale);
        scaleSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                int value = seekBar.getProgress();
                SpUtil.putInt("animals_scale", value);
                initScaleImage(value);
            }
        });
        // Applies the stored size at start-up in the same way as after a drag, so the preview
        // matches the slider at once.
        initScaleImage(SpUtil.getInt("animals_scale", 0));
    }

    private void initFlowWindowSate() {
        // The label reads "已开启" when overlay drawing is allowed and "去开启" otherwise, inviting a
        // tap on the row.
        boolean hasFlowPermission = OverlayPermissionUtil.canDrawOverlays(getContext());
        tv_flow_window_state.setText(hasFlowPermission ? "已开启" : "去开启");

    }


    private void initScaleImage(int value) {
        // The result is a square edge in dp. For example, a progress of 50 gives (0.5 + 1) × 68 =
        // 102 dp, and a progress of 0 gives 68 dp.
        int size = (int) ((value / 100.0f + scale) * default_size);
        // The dp value is converted to pixels for the layout params. FIT_XY then stretches the
        // image to fill that square, and centre-horizontal gravity keeps it centred in its
        // LinearLayout parent.
        size = DisplayUtils.dpToPx(getContext(), size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        catImage.setScaleType(ImageView.ScaleType.FIT_XY);
        catImage.setLayoutParams(params);
        catImage.requestLayout();
    }

    private void loadUpgradeInfo() {
        // This only writes log lines; a null result means nothing is cached yet, and the user sees
        // no message either way.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo == null) {
            Logger.d("无升级信息");
        } else {
            StringBuilder info = new StringBuilder();
            info.append("id: ").append(upgradeInfo.id).append("\n");
            info.append("标题: ").append(upgradeInfo.title).append("\n");
            info.append("升级说明: ").append(upgradeInfo.newFeature).append("\n");
            info.append("versionCode: ").append(upgradeInfo.versionCode).append("\n");
            info.append("versionName: ").append(upgradeInfo.versionName).append("\n");
            info.append("发布时间: ").append(upgradeInfo.publishTime).append("\n");
            info.append("安装包Md5: ").append(upgradeInfo.apkMd5).append("\n");
            info.append("安装包下载地址: ").append(upgradeInfo.apkUrl).append("\n");
            info.append("安装包大小: ").append(upgradeInfo.fileSize).append("\n");
            info.append("弹窗间隔（ms）: ").append(upgradeInfo.popInterval).append("\n");
            info.append("弹窗次数: ").append(upgradeInfo.popTimes).append("\n");
            info.append("发布类型（0:测试 1:正式）: ").append(upgradeInfo.publishType).append("\n");
            info.append("弹窗类型（1:建议 2:强制 3:手工）: ").append(upgradeInfo.upgradeType).append("\n");
            info.append("图片地址：").append(upgradeInfo.imageUrl);
            Logger.d(info.toString());
        }
    }


    /**
     * Shared by the overlay row's request and the check in onActivityResult; the two must stay
     * equal.
     */
    int requestAlertWindowPermissionCode = 1002;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach super. When permission is granted, an event is tracked
        // and the label is refreshed. When it is denied, a toast asks the user to enable it and
        // the label stays as it was.
        if (requestCode == requestAlertWindowPermissionCode) {
            if (OverlayPermissionUtil.canDrawOverlays(getContext())) {
                EventTracker.onEvent(EventNames.OPEN_FLOW_PERMISSION);
                initFlowWindowSate();
            } else {
                ToastUtils.showToastOnUiThread("请开启悬浮窗权限");
            }
        }
    }
}
