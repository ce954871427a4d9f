/*
 * Pages are built once per start() call from the image list and the image loader, so the loader
 * must be set before start() whenever there are images, and later changes to the images show only
 * after the next start(). Auto-play runs on the main looper only while the banner is attached and
 * has at least two images. An idle scroll that ends on a wrap page jumps without animation to the
 * real page it mirrors.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the youth banner library's carousel, a small working replacement: a ViewPager with
 * one page per image plus a wrap page before the first (showing the last image) and one after the
 * last (showing the first). The page-change listener gets the pager's own positions, 0 to
 * count + 1. No indicator is drawn.
 */
public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private OnBannerListener onBannerListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int count;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (!autoPlay || count < 2 || !ViewCompat.isAttachedToWindow(Banner.this)) {
                return;
            }
            int current = viewPager.getCurrentItem();
            if (current == count + 1) {
                viewPager.setCurrentItem(1, false);
                current = 1;
            }
            viewPager.setCurrentItem(current + 1);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        super(context);
        initViewPager(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager(context);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViewPager(context);
    }

    private void initViewPager(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
                // A wrap page shows the same image as the page it stands for, so the jump is unseen.
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 0) {
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        viewPager.setCurrentItem(count, false);
                    } else if (current == count + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    /**
     * No indicator is drawn, so the style is not used.
     */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    /**
     * No indicator is drawn, so the gravity is not used.
     */
    public Banner setIndicatorGravity(int indicatorGravity) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = new ArrayList<Object>(images);
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create page transformer " + transformer.getName(), e);
        }
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener onBannerListener) {
        this.onBannerListener = onBannerListener;
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * Builds the pages from the current images, shows the first image (page 1) and, when auto-play
     * is on, moves to the next page every delay.
     */
    public Banner start() {
        handler.removeCallbacks(autoPlayTask);
        count = images.size();
        List<View> pages = new ArrayList<>();
        if (count > 0) {
            for (int page = 0; page < count + 2; page++) {
                final int index = page == 0 ? count - 1 : (page - 1) % count;
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onBannerListener != null) {
                            onBannerListener.OnBannerClick(index);
                        }
                    }
                });
                imageLoader.displayImage(getContext(), images.get(index), imageView);
                pages.add(imageView);
            }
        }
        viewPager.setAdapter(new BannerPagerAdapter(pages));
        if (count > 0) {
            viewPager.setCurrentItem(1, false);
        }
        scheduleAutoPlay();
        return this;
    }

    private void scheduleAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (autoPlay && count > 1 && ViewCompat.isAttachedToWindow(this)) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private static class BannerPagerAdapter extends PagerAdapter {
        private final List<View> pages;

        BannerPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
