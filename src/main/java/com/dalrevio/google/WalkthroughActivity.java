/*
 * Presents a swipeable onboarding tour. SlideAdapter builds one page view per Slide entry for the
 * ViewPager, and onCreate connects that pager to arrow buttons, skip and close links, and a
 * sliding progress bar. The page-scroll listener replaces the left arrow with the skip link on the
 * first page and the right arrow with the close link on the last page. It also shifts the progress
 * bar by one slide width per page. That slide width is shared state computed after layout from the
 * container width and the adapter count, so it is 0 until the deferred step runs; skip and close
 * both just finish the activity.
 */
package com.dalrevio.google;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DisplayUtils;

public class WalkthroughActivity extends AppCompatActivity {
	
	/**
	 * Pager adapter whose page keys are the inflated views themselves; the order of slides is
	 * fixed by the list filled in the constructor.
	 */
	final class SlideAdapter extends PagerAdapter
	{
		private List<Slide> slides = new ArrayList<Slide>();
		
		/**
		 * Fills twelve slides in display order; positions 0 to 11 index this list, so the progress
		 * segment width and the button limits follow its size.
		 */
		public SlideAdapter() {
			slides.add(new Slide(R.string.walkthrough_00_title, R.string.walkthrough_00_subtitle, R.drawable.walkthrough_00_map));
			slides.add(new Slide(R.string.walkthrough_01_title, R.string.walkthrough_01_subtitle, R.drawable.walkthrough_01_ar));
			slides.add(new Slide(R.string.walkthrough_02_title, R.string.walkthrough_02_subtitle, R.drawable.walkthrough_02_3d));
			slides.add(new Slide(R.string.walkthrough_03_title, R.string.walkthrough_03_subtitle, R.drawable.walkthrough_03_search));
			slides.add(new Slide(R.string.walkthrough_04_title, R.string.walkthrough_04_subtitle, R.drawable.walkthrough_04_shareflight));
			slides.add(new Slide(R.string.walkthrough_05_title, R.string.walkthrough_05_subtitle, R.drawable.walkthrough_05_route));
			slides.add(new Slide(R.string.walkthrough_06_title, R.string.walkthrough_06_subtitle, R.drawable.walkthrough_06_locations));
			slides.add(new Slide(R.string.walkthrough_07_title, R.string.walkthrough_07_subtitle, R.drawable.walkthrough_07_airports));
			slides.add(new Slide(R.string.walkthrough_13_title, R.string.walkthrough_13_subtitle, R.drawable.walkthrough_13_airports));
			slides.add(new Slide(R.string.walkthrough_08_title, R.string.walkthrough_08_subtitle, R.drawable.walkthrough_08_customfilters));
			slides.add(new Slide(R.string.walkthrough_10_title, R.string.walkthrough_10_subtitle, R.drawable.walkthrough_10_customalerts));
			slides.add(new Slide(R.string.walkthrough_11_title, R.string.walkthrough_11_subtitle, R.drawable.walkthrough_11_settings));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough because instantiateItem returns the inflated layout
			// itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.walkthrough_slide, container, false);
			TextView title = (TextView) layout.findViewById(R.id.txtWalkthroughTitle);
			TextView subtitle = (TextView) layout.findViewById(R.id.txtWalkthroughSubTitle);
			ImageView picture = (ImageView) layout.findViewById(R.id.imgWalkthroughPicture);
			TextView viewInAppsView = (TextView) layout.findViewById(R.id.txtViewInApps);
			// The link opens whichever activity class the app configuration supplies for its apps
			// screen.
			viewInAppsView.setOnClickListener(new OnClickListener()
				{
					@Override public void onClick(View v) {
						final Class<?> activity = BaseActivity.getAppConfig().getAppsActivityClass();
						Intent intent = new Intent(WalkthroughActivity.this, activity);
						WalkthroughActivity.this.startActivity(intent);
					}
				});
			
			Slide slide = slides.get(position);

			// Slides built here leave this flag false, so the link is hidden with GONE and takes
			// no space in the page.
			if (slide.showViewInApps)
				viewInAppsView.setVisibility(View.VISIBLE);
			else
				viewInAppsView.setVisibility(View.GONE);
			
			title.setText(slide.titleRes);
			// The subtitle resource is parsed as HTML, so markup in the string is rendered as
			// styled text.
			subtitle.setText(Html.fromHtml(getString(slide.subtitleRes)));
			picture.setImageDrawable(getResources().getDrawable(slide.imageRes));
			
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView from instantiateItem; object is the layout returned there.
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return slides.size();
		}
		
	}
	
	/**
	 * Holds the resource ids for one page; the view-in-apps flag starts false.
	 */
	final class Slide
	{
		public int titleRes;
		public int subtitleRes;
		public int imageRes;
		public boolean showViewInApps;
		
		public Slide(int titleRes, int subtitleRes, int imageRes)
		{
			this.titleRes = titleRes;
			this.subtitleRes = subtitleRes;
			this.imageRes = imageRes;
			this.showViewInApps = false;
		}
	}

	private ViewPager pager;
	private LinearLayout container;
	private LinearLayout progressLayout;
	/**
	 * Width in pixels of one progress segment, written by the posted runnable; it stays 0 until
	 * that runs.
	 */
	private int slideWidth;
	
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView skipText;
	private TextView closeText;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.walkthrough_dialog);
		
		// Phones are locked to portrait, while tablet layouts may rotate.
		if (!AppUtils.isTabletLayout(getApplicationContext()))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		DisplayUtils.applyStatusBarSetting(PreferenceManager.getDefaultSharedPreferences(getBaseContext()), getWindow());

		pager = (ViewPager) findViewById(R.id.walkthroughPager);
		final SlideAdapter adapter = new SlideAdapter();
		pager.setAdapter(adapter);
		
		pager.setOnPageChangeListener(new OnPageChangeListener()
				{
					@Override public void onPageScrollStateChanged(int state) {
						
					}

					// position is the page at the left edge of the scroll, so the controls update
					// continuously during a swipe, not only when it settles.
					@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						if (position == 0)
						{
							leftButton.setVisibility(View.GONE);
							skipText.setVisibility(View.VISIBLE);
						} else {
							leftButton.setVisibility(View.VISIBLE);
							skipText.setVisibility(View.GONE);
						}
						
						// With twelve slides, position 11 is the last page.
						if (position == pager.getAdapter().getCount() - 1)
						{
							rightButton.setVisibility(View.GONE);
							closeText.setVisibility(View.VISIBLE);
						} else {
							rightButton.setVisibility(View.VISIBLE);
							closeText.setVisibility(View.GONE);
						}
						
						// Moves the progress indicator one segment per page; for example, with 100
						// px segments page 3 gets a 300 px left offset.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
						params.setMargins(slideWidth * position, 0, 0, 0);
						progressLayout.setPadding(slideWidth * position, 0, 0, 0);
					}

					@Override public void onPageSelected(int position) {
					}
				});
		
		leftButton = (ImageButton) findViewById(R.id.imgbtnLeft);
		rightButton = (ImageButton) findViewById(R.id.imgbtnRight);
		skipText = (TextView) findViewById(R.id.txtSkip);
		closeText = (TextView) findViewById(R.id.txtClose);
		skipText.setOnClickListener(new OnClickListener()
			{
				@Override public void onClick(View v) {
					finish();
				}
			});
		
		closeText.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v) {
				finish();
			}
		});
		
		container = (LinearLayout) findViewById(R.id.viewContainer);
		progressLayout = (LinearLayout) findViewById(R.id.viewProgress);
		// Deferred with post so the container width is read after layout; for example, 1200 px
		// over 12 slides gives 100 px segments.
		container.post(new Runnable()
		{
			public void run()
			{
				slideWidth = container.getWidth() / pager.getAdapter().getCount();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
				params.width = slideWidth;
			}
		});
		
		leftButton.setOnClickListener(new OnClickListener()
			{
				@Override public void onClick(View v) {
					// Clamped so pressing back on the first page stays on page 0.
					int itemIndex = pager.getCurrentItem() - 1;
					if (itemIndex < 0) itemIndex = 0;

					pager.setCurrentItem(itemIndex);
				}
			});
		
		rightButton.setOnClickListener(new OnClickListener()
			{
				@Override public void onClick(View v) {
					int itemIndex = pager.getCurrentItem() + 1;
					int itemCount = pager.getAdapter().getCount();
					
					// Clamped so pressing next on the last page stays there; for example, index 12
					// with 12 slides becomes 11.
					if (itemIndex >= itemCount) itemIndex = itemCount - 1;

					pager.setCurrentItem(itemIndex);
				}
			});
		
	}
}
