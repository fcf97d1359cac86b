/*
 * Shows a pager of effect categories, one EffectShowFragment per category, plus shortcut buttons
 * that open other screens. onCreate picks one of two layouts from the face-swap setting, binds the
 * views and calls loadCategories. loadCategories reuses the list cached in
 * AppState.effectCategories, or fetches it on a background thread, and hands it to showCategories
 * on the main thread. showCategories builds the fragments, wires the tab, page and app-bar
 * listeners, and restores the last page and collapse state from AppState. onPause writes the
 * current fragment's scroll state back to AppState so a later visit can restore it.
 */
package com.calvanix.photoeditor.effectStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.e;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.api.EyeuApi;
import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.main.AppState;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.faceChange.cover.FaceChangeCoverActivity;
import com.calvanix.photoeditor.gallery.ArtGalleryActivity;
import com.calvanix.photoeditor.gallery.BeautityGalleryActivity;
import com.calvanix.photoeditor.gallery.CollageGalleryActivity;
import com.calvanix.photoeditor.model.EffectCategory;
import com.calvanix.photoeditor.model.EffectStoreResponse;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;

public class EffectStoreActivity extends BaseActivity {
	private static final String TAG = EffectStoreActivity.class.getSimpleName();

	@BindView(R.id.viewpager) ViewPager mViewPager;
	@BindView(R.id.bar_title) TextView mTitleView;
	@BindView(R.id.loading) ProgressBar mLoadingBar;
	@BindView(R.id.tl_layout_switch) PagerSlidingTabStrip mNavigator;
	@BindView(R.id.scroll_layout) AppBarLayout mScrollLayout;
	@BindView(R.id.error_page) RelativeLayout mErrorPage;
	private EffectPagerAdapter pagerAdapter;
	/**
	 * One fragment per category in list order, so a pager position indexes straight into this
	 * list; it is null until the first non-empty showCategories.
	 */
	List<EffectShowFragment> fragments;
	private EyeuApi api;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Kept so onDestroy can cancel a fetch that is still running.
	 */
	private Subscription loadSubscription;
	// Set by a tab click so the following page selection is not logged as a scroll.
	private boolean skipTabScroll = false;
	private AppSettings appConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = AppSettings.getInstance();
		View content;
		useAltLayout = appConfig.getFaceSwapEnable() != 0;
		if (useAltLayout) {
			content = getLayoutInflater().inflate(R.layout.fragment_effect_store2, null);
			content.findViewById(R.id.face_change)
					.setOnClickListener(view -> FaceChangeCoverActivity.start(this, "effect_store"));
			content.findViewById(R.id.face_change_icon)
					.setOnClickListener(view -> FaceChangeCoverActivity.start(this, "effect_store"));
		} else {
			content = getLayoutInflater().inflate(R.layout.fragment_effect_store, null);
		}
		setContentView(content);
		ButterKnife.bind(this);
		this.api = ApiFactory.getEyeuApi();
		initHeader();
		loadCategories();
	}

	/**
	 * Makes the button spacing run only on the first resume, not on every return to the activity.
	 */
	boolean firstResume = true;

	@Override
	protected void onResume() {
		super.onResume();
		if (useAltLayout && firstResume) {
			Handler h = new Handler();
			// getWidth is 0 until the view has been laid out, so the measurement is posted instead
			// of being run inside onResume.
			h.postDelayed(() -> alignButtons(), 10);
			firstResume = false;
		}
	}

	// Spreads the four entry buttons evenly across the screen width.
	private void alignButtons() {
		Point wndDimens = IllustratorDimens.getScreenSize(this);
		View v = findViewById(R.id.collage);
		int w = v.getWidth();
		// All four buttons are given the collage button's width, and each gets equal left and
		// right margins, so eight margins fill the leftover space; for a 1080 px screen and 200 px
		// buttons, (1080 - 800) / 8 = 35 px on each side.
		int margin = (wndDimens.x - w * 4) / 8;
		setButtonMargin(v, margin);
		setButtonMargin(findViewById(R.id.beautity), margin);
		setButtonMargin(findViewById(R.id.art), margin);
		setButtonMargin(findViewById(R.id.face_change), margin);
	}

	private void setButtonMargin(View v, int margin) {
		// Views absent from the current layout are skipped; every button gets the same fixed top
		// margin.
		if (v != null) {
			int topMargin = (int)e.b(this, 14.0f);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			lp.setMargins(margin, topMargin, margin, 0);
			v.setLayoutParams(lp);
		}
	}

	/**
	 * True when the face-swap setting is non-zero, which selects the layout with the face-change
	 * entry and the evenly spaced buttons; it is set in onCreate before any other use.
	 */
	boolean useAltLayout;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.i(TAG, "onNewIntent .....");
	}

	private void initHeader() {
		mTitleView.setText(R.string.effect_store);
		mNavigator.setAutoExpand(false);
	}

	private void loadCategories() {
		Logger.i(TAG, "loadData .....");
		// The loading bar stays visible until showCategories or showErrorState hides it.
		mLoadingBar.setVisibility(View.VISIBLE);
		// A null or empty cache triggers a network request; otherwise the cached list is shown
		// without one.
		if (AppState.effectCategories == null || AppState.effectCategories.size() <= 0) {
			Logger.i(TAG, "loadData will request data .....");
			// Runs the request on the io scheduler and delivers the result on the main thread, so
			// both callbacks may touch views; the 10-second timeout and any exception thrown in
			// the callable both end in the error callback.
			loadSubscription = Observable.fromCallable(() -> {
				t<ResponseData<EffectStoreResponse>> response = api.getAllCategory(
						(appConfig != null ? appConfig.getUserCountry((Context) this) : ""), "", 0, 15).a();
				List<EffectCategory> categories = null;
				if (response != null && response.e() != null) {
					EffectStoreResponse data = response.e().data;
					// The cache is filled only with a non-empty list, so an empty reply returns
					// null and leads to the error page instead of an empty cache.
					if (data != null && data.store_list != null && !data.store_list.isEmpty()) {
						AppState.effectCategories = data.store_list;
						categories = AppState.effectCategories;
					}
				}
				return categories;
			}).timeout(10L, TimeUnit.SECONDS).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(categories -> {
						// null means the reply carried no usable category list.
						if (categories == null) {
							showErrorState();
						} else {
							showCategories(categories);
						}
					},
					error -> {
						if (error != null) {
							error.printStackTrace();
						}
						showErrorState();
					});
		} else {
			Logger.i(TAG, "loadData will use cache data .....");
			showCategories(AppState.effectCategories);
		}
	}

	public void showErrorState() {
		mLoadingBar.setVisibility(View.GONE);
		mErrorPage.setVisibility(View.VISIBLE);
	}

	private void showCategories(List<EffectCategory> categories) {
		// A null or empty list changes nothing, so the loading bar stays up.
		if (categories != null && !categories.isEmpty()) {
			clearFragments();
			mNavigator.setVisibility(View.VISIBLE);
			fragments = new ArrayList(categories.size());
			int index = 0;
			for (EffectCategory cat : categories) {
				EffectShowFragment frag = new EffectShowFragment();
				frag.setCategory(cat);
				frag.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						// State 0 is RecyclerView's idle state; when scrolling stops with the
						// first item fully in view, the app bar is expanded again.
						if (newState == 0 && recyclerView != null) {
							LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
							if (manager != null && manager.findFirstCompletelyVisibleItemPosition() == 0) {
								mScrollLayout.setExpanded(true);
							}
						}
					}
				});
				frag.setOnCardClickListener(card -> {
					if (card != null && card.effect != null) {
						// Logging sits in try so a JSON failure is only printed; the finally block
						// still opens the editor with the card's effect.
						try {
							JSONObject e = new JSONObject();
							e.put("id", card.id);
							e.put("name", card.name);
							DefaultEventLogger.logEvent("store_click_effect_use", e);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							Intent intent = new Intent(EffectStoreActivity.this, MainActivity.class);
							intent.putExtra("effect_param", card.effect);
							intent.putExtra("from", "card");
							// The type is matched case-insensitively: "Filter" gives
							// navigate_action 2, "sticker" gives 1, and any other type leaves the
							// extra out.
							if (card.type != null && "filter".equals(card.type.toLowerCase())) {
								intent.putExtra("navigate_action", 2);
							} else if (card.type != null && "sticker".equals(card.type.toLowerCase())) {
								intent.putExtra("navigate_action", 1);
							}
							finish();
							startActivity(intent);
						}
					}
				});
				// Only the fragment at the remembered page receives the scroll state that onPause
				// saved.
				if (index == AppState.sessionCount) {
					frag.setScrollState(AppState.launchCount, AppState.activeCount);
				}
				++index;
				fragments.add(frag);
			}
			pagerAdapter = new EffectPagerAdapter(getSupportFragmentManager(), fragments);
			mViewPager.setAdapter(pagerAdapter);
			mNavigator.setTextSelectedColor(getResources().getColor(R.color.editor_orange));
			mNavigator.setViewPager(mViewPager);
			int textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
			mNavigator.setTextSize(textSize);
			mNavigator.setTextColor(getResources().getColor(R.color.black_333));
			mNavigator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) { }

				@Override
				public void onPageSelected(int position) {
					// Records the page so onPause and the next showCategories know which category
					// was open.
					AppState.sessionCount = position;
					// A tab click has already logged this change as "click" and set the flag, so
					// the selection is not logged again as "scroll"; the flag is then cleared for
					// the next swipe. This relies on the tab listener running before the page
					// change it causes.
					if (skipTabScroll) {
						skipTabScroll = false;
					} else {
						try {
							JSONObject e = new JSONObject();
							e.put("type", fragments.get(position).getCategoryType());
							e.put("action", "scroll");
							DefaultEventLogger.logEvent("store_change_type", e);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				}

				@Override
				public void onPageScrollStateChanged(int state) { }
			});
			mNavigator.setTabClickListener(position -> {
				try {
					JSONObject e = new JSONObject();
					e.put("type", fragments.get(position).getCategoryType());
					e.put("action", "click");
					DefaultEventLogger.logEvent("store_change_type", e);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Set in finally so a logging failure cannot cause the following page
					// selection to be logged a second time.
					skipTabScroll = true;
				}

			});
			// A remembered page outside the current list, such as 5 when only 3 categories came
			// back, resets to 0; either way the page is set without animation.
			if (AppState.sessionCount > 0 && AppState.sessionCount < categories.size()) {
				mViewPager.setCurrentItem(AppState.sessionCount, false);
			} else {
				AppState.sessionCount = 0;
				mViewPager.setCurrentItem(AppState.sessionCount, false);
			}
			// Keeps AppState.firstLaunch in step with the app bar: true once fully expanded, false
			// once fully collapsed, and unchanged in between; the check below reads it to restore
			// the bar.
			mScrollLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
				@Override
				public void onStateChanged(AppBarLayout appBarLayout, State state) {
					if (state == State.EXPANDED) {
						AppState.firstLaunch = true;
					} else if (state == State.COLLAPSED) {
						AppState.firstLaunch = false;
					}
				}
			});
			if (AppState.firstLaunch) {
				mScrollLayout.setExpanded(true);
			} else {
				mScrollLayout.setExpanded(false);
			}
			mViewPager.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.GONE);
		}
	}

	private void clearFragments() {
		// Empties the list the old pager adapter was built on; showCategories then creates a fresh
		// list.
		if (fragments != null && fragments.size() > 0) {
			fragments.clear();
		}

	}

	@Override
	@OnClick({
		R.id.toolbar_back
	})
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@OnClick({
		R.id.beautity, R.id.beautity_icon
	})
	public void onBautityPressed() {
		DefaultEventLogger.logEvent("store_click_edit");
		BeautityGalleryActivity.start(this, "effect_store");
	}

	@OnClick({
		R.id.collage, R.id.collage_icon
	})
	public void onCollagePressed() {
		DefaultEventLogger.logEvent("store_click_collage");
		CollageGalleryActivity.start(this, 1, "effect_store");
	}

	@OnClick({
		R.id.art, R.id.art_icon
	})
	public void onArtPressed() {
		DefaultEventLogger.logEvent("store_click_art");
		ArtGalleryActivity.start(this, "effect_store");
	}

	@OnClick({
		R.id.error_page
	})
	public void onRetryPressed() {
		Logger.e(TAG, "onRetryPressed....");
		mErrorPage.setVisibility(View.GONE);
		loadCategories();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.e(TAG, "onDestroy....");
		// Drops anything still queued on mainHandler.
		mainHandler.removeCallbacksAndMessages((Object)null);
		// Unsubscribing stops a pending fetch from calling showCategories or showErrorState after
		// the views are gone.
		if (loadSubscription != null) {
			loadSubscription.unsubscribe();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// fragments is null if categories were never shown, and then nothing is saved.
		if (fragments != null) {
			// The saved values feed setScrollState in showCategories: getScrollOffset goes to
			// activeCount and getScrollPosition goes to launchCount, which matches the argument
			// order setScrollState(launchCount, activeCount).
			EffectShowFragment frag = fragments.get(AppState.sessionCount);
			AppState.activeCount = frag.getScrollOffset();
			AppState.launchCount = frag.getScrollPosition();
		}

	}

	// Reports only transitions between expanded, collapsed and intermediate states.
	public abstract static class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
		/**
		 * Starts as IDLE, so an offset between the limits reports nothing until the bar has first
		 * been fully expanded or collapsed.
		 */
		private State currentState;

		public AppBarStateChangeListener() {
			currentState = State.IDLE;
		}

		@Override
		public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
			// Offset 0 means fully expanded, and an offset whose size reaches the total scroll
			// range means collapsed; with a range of 300, offsets 0, -150 and -300 map to
			// EXPANDED, IDLE and COLLAPSED.
			if (offset == 0) {
				if (currentState != State.EXPANDED) {
					onStateChanged(appBarLayout, State.EXPANDED);
				}
				currentState = State.EXPANDED;
			} else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
				if (currentState != State.COLLAPSED) {
					onStateChanged(appBarLayout, State.COLLAPSED);
				}
				currentState = State.COLLAPSED;
			} else {
				if (currentState != State.IDLE) {
					onStateChanged(appBarLayout, State.IDLE);
				}
				currentState = State.IDLE;
			}

		}

		public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

		public static enum State {
			EXPANDED,
			COLLAPSED,
			IDLE;
			private State() {
			}
		}
	}
}
