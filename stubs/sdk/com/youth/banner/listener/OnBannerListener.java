package com.youth.banner.listener;

/**
 * Stand-in for the youth banner library's click listener: told the 0-based index of the clicked
 * image.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
