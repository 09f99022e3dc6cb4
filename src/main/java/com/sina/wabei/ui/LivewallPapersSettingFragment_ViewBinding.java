/*
 * Wires the @BindView fields of LivewallPapersSettingFragment to views inside a given root view,
 * and clears them again. The constructor looks up each id in source and assigns the matching
 * field, failing if a view is missing. unbind nulls the same fields and can run only once.
 * ButterKnife.bind in the fragment's onCreateView yields the object that the fragment's
 * onDestroyView later unbinds.
 */
package com.sina.wabei.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sina.wabei.R;
import com.warkiz.widget.IndicatorSeekBar;

public class LivewallPapersSettingFragment_ViewBinding implements Unbinder {
  private LivewallPapersSettingFragment target;

  @UiThread
  public LivewallPapersSettingFragment_ViewBinding(LivewallPapersSettingFragment target,
      View source) {
    // The target is kept only so unbind can clear its fields; a non-null value also means the
    // bindings are still live.
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class. The quoted field name goes into that error message.
    target.controlVoiceCheckbox = Utils.findRequiredViewAsType(source, R.id.control_voice_checkbox, "field 'controlVoiceCheckbox'", CheckBox.class);
    target.positionTopCheckbox = Utils.findRequiredViewAsType(source, R.id.position_top_checkbox, "field 'positionTopCheckbox'", RadioButton.class);
    target.positionBottomCheckbox = Utils.findRequiredViewAsType(source, R.id.position_bottom_checkbox, "field 'positionBottomCheckbox'", RadioButton.class);
    target.positionLeftCheckbox = Utils.findRequiredViewAsType(source, R.id.position_left_checkbox, "field 'positionLeftCheckbox'", RadioButton.class);
    target.positionRightCheckbox = Utils.findRequiredViewAsType(source, R.id.position_right_checkbox, "field 'positionRightCheckbox'", RadioButton.class);
    target.position_radio_group = Utils.findRequiredViewAsType(source, R.id.position_radio_group, "field 'position_radio_group'", RadioGroup.class);
    target.scaleSeekBar = Utils.findRequiredViewAsType(source, R.id.scale_seekBar, "field 'scaleSeekBar'", IndicatorSeekBar.class);
    target.catImage = Utils.findRequiredViewAsType(source, R.id.cat_image, "field 'catImage'", ImageView.class);
    // These two rows are used only for click listeners, so plain View lookups with no type check
    // are enough.
    target.rl_setting_checknew = Utils.findRequiredView(source, R.id.rl_setting_checknew, "field 'rl_setting_checknew'");
    target.rl_flow_window = Utils.findRequiredView(source, R.id.rl_flow_window, "field 'rl_flow_window'");
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_setting_version, "field 'mAppVersion'", TextView.class);
    target.tv_flow_window_state = Utils.findRequiredViewAsType(source, R.id.tv_flow_window_state, "field 'tv_flow_window_state'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LivewallPapersSettingFragment target = this.target;
    // The reference is nulled before the fields, so any later call to unbind throws here instead
    // of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlVoiceCheckbox = null;
    target.positionTopCheckbox = null;
    target.positionBottomCheckbox = null;
    target.positionLeftCheckbox = null;
    target.positionRightCheckbox = null;
    target.position_radio_group = null;
    target.scaleSeekBar = null;
    target.catImage = null;
    target.rl_setting_checknew = null;
    target.rl_flow_window = null;
    target.mAppVersion = null;
    target.tv_flow_window_state = null;
  }
}
