/*
 * Base for page fragments, with hooks a host can call for back handling, page selection, page type
 * and refresh; by default they do nothing, return false or return page type 0.
 */
package com.landerel.storymaker.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

   public boolean canPopBack() {
       return false;
   }

   public void onPageSelected() {

   }

   public int getPageType() {
        return 0;
   }

   public void onPageDeselected() {

   }

   public boolean needsRefresh() {
       return false;
   }


}
