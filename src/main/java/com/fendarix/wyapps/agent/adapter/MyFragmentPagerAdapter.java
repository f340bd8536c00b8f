/*
 * Supplies a FragmentPagerAdapter with its pages from a list: page i is fragments.get(i), and the
 * page count is the list size.
 */
package com.fendarix.wyapps.agent.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of a ViewPager, one fragment each. */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
  /**
   * The caller's own list, not a copy, so later changes to it are what getCount and getItem read.
   */
  private ArrayList<Fragment> fragments;

  public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
