/*
 * Binds HiActivity's tab layout, pager, slide menu and menu view from a view tree by their ids,
 * and nulls all four on unbind. The one-argument constructor looks them up in the activity
 * window's decor view. Each lookup is required, so a missing id or a wrong view type fails when
 * binding.
 */
package com.veltenix.appli;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltenix.appli.view.MenuView;
import com.google.android.material.tabs.TabLayout;

import me.tangke.slidemenu.SlideMenu;

public class HiActivity_ViewBinding implements Unbinder {
  private HiActivity target;

  public HiActivity_ViewBinding(HiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HiActivity_ViewBinding(HiActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.slideMenu = Utils.findRequiredViewAsType(source, R.id.slideMenu, "field 'slideMenu'", SlideMenu.class);
    target.cvMenu = Utils.findRequiredViewAsType(source, R.id.cvMenu, "field 'cvMenu'", MenuView.class);
  }

  @Override
  public void unbind() {
    HiActivity target = this.target;
    // A second unbind throws because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.slideMenu = null;
    target.cvMenu = null;
  }
}
