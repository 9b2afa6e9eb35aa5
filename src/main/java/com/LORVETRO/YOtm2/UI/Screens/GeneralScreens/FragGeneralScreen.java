/*
 * Base class for screen fragments shown inside MainActivity's frame_container. onCreateView
 * inflates layoutID and registers the screen as the current fragment in the shared GlobalVarClass
 * singleton. It then resolves a back target, binds the action bar, title and footer views that the
 * activity owns, resets them to defaults, and wraps the root view in a decorator chain that
 * receives each lifecycle call. callFragment and rawCallFragment update GVC's current and previous
 * fragment and replace the container; prevFragment links form the back chain that callBackFragment
 * follows and refreshFragment relinks. Static helpers cover unit conversion, text auto-sizing,
 * preferences, the settings database, toasts and blur.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.AppTools.camera.WifiServices;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.AppTools.systemTools.Permissions;
import com.LORVETRO.YOtm2.GlobalData.DBManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.MainActivity;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.LangSpinnerAdopter;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialog;
import com.LORVETRO.YOtm2.UI.Dialogs.CustomDialogRound;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragMoreOnResult;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragLanguagePickerDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragWifiSettingsPopupDecorator;
import com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens.FragSplash;
import com.LORVETRO.YOtm2.UI.Screens.UserScreens.FragSettings;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

//A general abstract class for the fragments screens....
public abstract class FragGeneralScreen extends Fragment
{
	/**  @noinspection FieldCanBeLocal*/
	protected static String TAG;
	/**
	 * Tag for the lifecycle trace lines, logged together with the screen's own TAG.
	 */
	protected String TAG_FRAG = "Fragments";
	public String CopilotCustomScreenName = null;
	/**
	 * Set by callFragment and rawCallFragment; onStart consumes it once, calling
	 * onThisFragmentCalled and clearing it.
	 */
	public boolean wasCalled = false;
	/**
	 * Layout resource inflated by onCreateView; a subclass must set it, usually through
	 * setLayoutID, before its view is created.
	 */
	public int layoutID;
	/**
	 * Copied from MainActivity.mLocale by updateLocale on every view creation; shared by all
	 * screens.
	 */
	public static String locale;
	public static GlobalVarClass GVC = null;
	public DBManager Maindb;
	/**
	 * Static, so showing a toast from any screen first cancels the one shown before it.
	 */
	public static Toast toast;
	/**
	 * Pixel size each footer button is reset to before shrink-to-fit; static and not assigned in
	 * this class.
	 */
	public static float buttonsTextSize;
	/**
	 * The BlurView chosen by the last setupBlur call; setBlurEnabled shows or hides it.
	 */
	public static BlurView blurView;
	public DrawerLayout mDrawerLayout;
	public Space spcActionBar, spcDrawerActionBar;
	public FrameLayout layActionBar;
	public TextView txtTitle, txtSubTitle;
	/**
	 * Starts as a bare decorator; initDecorator replaces it with the chain's top so lifecycle
	 * calls reach every decorator.
	 */
	protected FragmentDecorator decorator = new FragmentDecorator();
	/**
	 * Cleared on each view creation; set while callFragment replaces this screen and reset if that
	 * throws.
	 */
	protected boolean isFragmentCalled = false;
	public static final float DEFAULT_BLUR_RADIUS = 6f;
	/**
	 * One-shot flag read by onPause; see skipOnPause(boolean).
	 */
	private boolean skipOnPause = false;
	protected boolean isOnClickLoading = false;

	protected boolean isMenuEnabled = true;

	/**
	 * Reset to true on every view creation, so a screen that disables back must do so after
	 * onCreateView.
	 */
	private boolean isBackPressedEnabled;
	public ImageButton btnACMenu;
	public LinearLayout navBackNext;
	public Button btnBack, btnNext;
	private WifiServices cameraWifi;
	public Permissions permissions;
	/**
	 * Back target followed by callBackFragment; each screen's link forms a chain toward older
	 * screens.
	 */
	public FragGeneralScreen prevFragment;
	public FilesManager filesManager;
	public View rootView;
	/**
	 * Run once, after the first global layout of rootView; events added later are never run by
	 * this screen.
	 */
	private final ArrayList<Runnable> postViewEvents = new ArrayList<>(0);
	/**
	 * Run in onCreate; only listeners added before onCreate are run.
	 */
	private final ArrayList<Runnable> onCreatedListenerList = new ArrayList<>(0);
	public View.OnClickListener onClickListener;
	/**
	 * Set in onViewCreated and not cleared by this class.
	 */
	protected boolean isViewCreated = false;

	/**
	 * Simple class name; getName compares screens by it, so two instances of one class count as
	 * the same screen.
	 */
	protected String NAME;
	/**
	 * Title size in pixels saved by setSubTitle before it shrinks the title; onDestroyView
	 * restores it and clears this back to null.
	 */
	protected Float titleTextSize;

	public FragGeneralScreen()
	{
		super();
		// getInstance is called as a static method here, which works even while the static field
		// is still null.
		GVC = GVC.getInstance();
		// TAG is static, so every constructor overwrites it and the static helpers log under the
		// name of the screen built last.
		NAME = TAG = this.getClass().getSimpleName();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		FBLog.d(TAG_FRAG, TAG + ": -> onCreateView");
		isFragmentCalled = false;
		// Passing 0 for both animations suppresses the activity transition animation.
		getMainActivity().overridePendingTransition(0, 0);
		// The app language is applied before inflation so that the strings in the inflated layout
		// use it.
		Langs.changeAppLocalLang();
		// attachToRoot is false because the FragmentManager attaches the returned view itself.
		rootView = inflater.inflate(layoutID, container, false);
		// Registered before the back lookup and before decorate runs, since decorate reads
		// GVC.getCurrentFragment().
		GVC.setCurrentFragment(this);
		Maindb = new DBManager(rootView.getContext());
		// The inherited previous fragment is only used when callFragmentWithBack or
		// setPrevFragment has not already set one. It is this screen itself when another screen
		// was called before this one's view was created; that is no back target.
		if(this.prevFragment == null && GVC.getPreviousFragment() != this) prevFragment = GVC.getPreviousFragment();	// Set
		// Skips back entries of this screen's own class, so Back never reopens the same kind of
		// screen; e.g. for chain A <- B' with this a B, B' is skipped and prevFragment becomes A.
		// If the chain runs out, prevFragment ends null.
		if(prevFragment != null) while (this.getName().equals(prevFragment.getName())) // Find
		{
			FragGeneralScreen pfrag = prevFragment.prevFragment;
			prevFragment = pfrag;
			if(pfrag == null) break;
		}
		updateLocale(getMainActivity());
		filesManager = new FilesManager();

		// These views belong to the activity and are shared by all screens, so every screen resets
		// them to defaults below.
		mDrawerLayout = getMainActivity().findViewById(R.id.drawer_layout);
		spcActionBar = getMainActivity().findViewById(R.id.spcActionBar);
		spcDrawerActionBar = getMainActivity().findViewById(R.id.spcDrawerActionBar);
		txtTitle = getMainActivity().findViewById(R.id.txtTitle);
		txtTitle.setTypeface(null, Typeface.BOLD);
		txtSubTitle = getMainActivity().findViewById(R.id.txtSubTitle);
		// A null subtitle hides the subtitle line.
		setSubTitle(null);
		btnACMenu = getMainActivity().findViewById(R.id.imgHamburger);
		layActionBar = getMainActivity().findViewById(R.id.layActionBar);
		setActionBar(View.VISIBLE);
		setActionBarFloat(false);
		enableMenu(true);

		navBackNext = getMainActivity().findViewById(R.id.navBackNext);
		btnBack = getMainActivity().btnBack;
		// Both buttons share one listener, which dispatches by view id; rebinding on each view
		// creation routes clicks to the newest screen.
		if(btnBack != null) btnBack.setOnClickListener(onNavigationClickListener);
		btnNext = getMainActivity().btnNext;
		if(btnNext != null) btnNext.setOnClickListener(onNavigationClickListener);
		resetNavButtons();
		resetActionBar();
		setBackPressedEnabled(true);

		// Post-view events need sizes that exist only after layout, so they wait for the first
		// global layout pass.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removed first so later layout passes do not run the events again.
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// A copy is walked, since an event may remove itself, as the one queued by
				// rawCallFragment does.
				for(Runnable event : new ArrayList<>(postViewEvents)) event.run();
			}
		});

		initDecorator();
		// A decorator may wrap the inflated view; rootView is reassigned so later code works with
		// the view that is actually attached.
		return rootView = decorator.onCreateView(rootView);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		isViewCreated = true;
		// When the restore-test alert flag is set, it is cleared and the screen-load event is
		// skipped for this one load.
		if(GVC.isTestRestoreAlertShown)
			GVC.isTestRestoreAlertShown = false;
		else
			CopilotManager.Event.screenLoad();
		decorator.onViewCreated();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stores the simple class name under "last_frag" for every screen except the splash
		// screen.
		if(!(this instanceof FragSplash)) putPref("last_frag", this.getName());
		// Only listeners added before onCreate run; ones added later never do. A copy is walked,
		// since a listener may remove itself.
		for(Runnable onCreatedListener : new ArrayList<>(onCreatedListenerList))
			onCreatedListener.run();
	}


	@Override
	public void onStart()
	{
		FBLog.d(TAG_FRAG, TAG + ": -> onStart");
		super.onStart();
		// A new Permissions helper is made on each start, bound to the current activity.
		this.permissions = new Permissions(this.getMainActivity());
		decorator.onStart();

		// GVC's previous fragment at this point is the caller, as set by rawCallFragment when the
		// classes differ.
		if(wasCalled)
		{
			wasCalled = false;
			onThisFragmentCalled(GVC.getPreviousFragment());
		}
	}

	@Override
	public void onResume()
	{
		FBLog.d(TAG_FRAG, TAG + ": -> onResume");
		super.onResume();
		decorator.onResume();
	}

	@Override
	public void onPause()
	{
		FBLog.d(TAG_FRAG, TAG + ": -> onPause");
		super.onPause();
		// The flag skips the title, navigation and decorator resets for one pause only;
		// super.onPause has already run.
		if (skipOnPause)
		{
			skipOnPause = false;
			FBLog.d(TAG_FRAG, TAG + ": \t(cancelled)");
			return;
		}
		// Title size and button weights return to defaults so the next screen starts from a known
		// state.
		resetTitle();
		resetNavRatio();
		decorator.onPause();
	}

	@Override
	public void onStop()
	{
		FBLog.d(TAG_FRAG, TAG + ": -> onStop");
		super.onStop();

		decorator.onStop();
	}

	/**
	 * Hook for subclasses to wrap the given decorator; the base version adds the language picker
	 * only when the debug flag is set and the decorator held by the current screen's decorator is
	 * not a FragWifiSettingsPopupDecorator.
	 */
	protected FragmentDecorator decorate(FragmentDecorator decorator)
	{
		boolean showLangPicker = GVC.debug.showGlobalLangPicker;
		if(showLangPicker && !(GVC.getCurrentFragment().decorator.decorator instanceof FragWifiSettingsPopupDecorator))
			decorator = decorator.decorate(new FragLanguagePickerDecorator()
			{
				@Override
				public View onCreateView(View parent)
				{
					View view = super.onCreateView(parent);
					// Gives each language label a white shadow.
					langSpinnerAdopter.onGetFinalViewListener = new LangSpinnerAdopter.AdopterListener()
					{
						@Override
						public void onGetFinalViewListener(View view, int position)
						{
							((TextView) view.findViewById(R.id.lang_text)).setShadowLayer(3.00f, 0f, 0f, Color.WHITE);
						}
					};
					return view;
				}

				// Replaces the base onResume with selecting the current app language in the
				// spinner.
				@Override
				public void onResume()
				{
					spinner.setSelection(Langs.getLangIndex());
				}
			});
		return decorator;
	}

	protected void initDecorator()
	{
		// decorate may return a new wrapper; following parentDecorator from it stamps TAG and this
		// screen on every link, and the last link reached becomes this.decorator.
		FragmentDecorator decorator = decorate(this.decorator);
		decorator.TAG = TAG;
		decorator.fragment = this;

		while (decorator.parentDecorator != null)
		{
			decorator = decorator.parentDecorator;
			decorator.TAG = TAG;
			decorator.fragment = this;
		}
		this.decorator = decorator;
	}

	private final View.OnClickListener onNavigationClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.btnBack)
				onBackClicked();
			else if(id == R.id.btnNext)
				onNextClicked();
		}
	};

	/**
	 * Default back action walks the prevFragment chain; subclasses may override it.
	 */
	public void onBackClicked()
	{
		callBackFragment();
	}

	public void onNextClicked()
	{

	}

	/**
	 * Falls back to the activity stored in GVC while the fragment is detached; if that is also
	 * null, the error is logged and null is returned.
	 */
	public MainActivity getMainActivity()
	{
		MainActivity mainActivity = (MainActivity) getActivity();
		if(mainActivity == null)
		{
			mainActivity = GVC.getMainActivity();
		}
		if(mainActivity == null)
		{
			FBLog.e(TAG, "MainActivity is null !");
		}
		return mainActivity;
	}

	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		// The decorator may wrap the listener; the wrapped one is the one stored.
		this.onClickListener = decorator.setOnClickListener(onClickListener);
	}

	public static void setTextHtml(TextView textView, String html)
	{
		textView.setText(Html.fromHtml(html));
	}

	/**
	 * Truncates toward zero; e.g. 10 dp at density 2.75 gives 27.5, returned as 27.
	 */
	public static int dpToPX(float dp)
	{
		DisplayMetrics displayMetrics = GlobalVarClass.getInstance().getResources().getDisplayMetrics();
		return (int) (dp * displayMetrics.density);
	}

	public static int dpToPX(int dp)
	{
		return dpToPX((float) dp);
	}

	/**
	 * dpToPX has already truncated, so e.g. 10 dp at density 2.75 gives 27, then 27.5 truncates
	 * back to 27.
	 */
	public int dipToPX(final int dip)
	{
		final float scale = dpToPX(dip);
		return (int) (scale + 0.5f);
	}

	public static int spToPx(float sp)
	{
		// The result is truncated; e.g. 14 sp at a scaled density of 3.3 gives 46.2, returned as
		// 46.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, GlobalVarClass.getInstance().getResources().getDisplayMetrics());
	}

	public static float pxToSp(float px)
	{
		// Divides by scaledDensity, which includes the user's font scale.
		return px / GlobalVarClass.getInstance().getResources().getDisplayMetrics().scaledDensity;
	}

	public String colorIntToHex(int resColor)
	{
		// The mask drops the alpha byte; e.g. 0xFFFF0000 becomes "#FF0000".
		return String.format("#%06X", (0xFFFFFF & resColor));
	}

	protected void setLayoutID(int resLayoutId)
	{
		layoutID = resLayoutId;
	}


	/**
	 * Fixes the title at 20 sp, then makes 20 sp the auto-size maximum so a long title shrinks to
	 * fit.
	 */
	protected void resetTitle()
	{
		clearAutoSizeText(txtTitle);
		txtTitle.setTextSize(20);
		optimizeOversizeText(txtTitle);
	}

	protected void setTitle(String title)
	{
		resetTitle();
		txtTitle.setText(title);
		GVC.setCurrentTitle(title);
	}

	protected void setTitle(String title, float textSize_px)
	{
		// setTextSize(float) takes scaled pixels, and this overload leaves auto-size settings as
		// they are.
		txtTitle.setTextSize(textSize_px);
		txtTitle.setText(title);
		GVC.setCurrentTitle(title);
	}

	protected void setTitle(int visibility)
	{
		txtTitle.setVisibility(visibility);
	}

	/**
	 * The explicit size is used only when GVC reports that API level O is not supported; otherwise
	 * the auto-sized setTitle is used.
	 */
	protected void setTitleSupportAPI(String title, float textSize_px)
	{
		if (!GVC.isSupportAPI(Build.VERSION_CODES.O))
			setTitle(title, textSize_px);
		else
			setTitle(title);
	}

	/**
	 * Null or empty hides the subtitle; otherwise the title's pixel size is saved for
	 * onDestroyView and the title is made to shrink to fit.
	 */
	protected void setSubTitle(String subTitle)
	{
		if (subTitle == null || subTitle.isEmpty())
		{
			txtSubTitle.setVisibility(View.GONE);
			GVC.setCurrentSubTitleVisibility(View.GONE);
		}
		else
		{
			txtSubTitle.setText(subTitle);
			txtSubTitle.setVisibility(View.VISIBLE);
			GVC.setCurrentSubTitleVisibility(View.VISIBLE);
			titleTextSize = txtTitle.getTextSize();
			optimizeOversizeText(txtTitle);
		}
	}

	protected void setNavBackNext(int visibility)
	{
		getMainActivity().navBackNext.setVisibility(visibility);
	}

	protected void setNavRatio(float backButtonRatio, float nextButtonRatio)
	{
		// Width 0 lets the weights split the row; the default 3 and 7 give the back button 30% and
		// the next button 70%.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, backButtonRatio);
		getMainActivity().btnBack.setLayoutParams(params);
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, nextButtonRatio);
		getMainActivity().btnNext.setLayoutParams(params);
	}

	protected void resetNavRatio()
	{
		setNavRatio(3, 7);
	}

	protected void resetNavButtons()
	{
		setNavBackNext(View.VISIBLE);
		resetNavRatio();//must be called before buttons adjusting the text size
		setBackButton(getResString(R.string.btn_back));
		setBackButton(View.VISIBLE);
		setBackButtonEnabled(true);
		setNextButton(getResString(R.string.btn_next));
		setNextButton(View.VISIBLE);
		setNextButtonEnabled(true);
	}

	/**
	 * Uses the activity's footer buttons, next first and back second.
	 */
	public static void adjustFooterButtonsTextSize(Runnable whileClearedRunnable)
	{
		adjustFooterButtonsTextSize(new Button[]{
				GlobalVarClass.getInstance().getMainActivity().btnNext,
				GlobalVarClass.getInstance().getMainActivity().btnBack
		}, whileClearedRunnable);
	}

	public static void adjustFooterButtonsTextSize()
	{
		adjustFooterButtonsTextSize(null);
	}

	/**
	 * Both entries are read before any null check, so the array must hold two non-null buttons.
	 */
	public static void adjustFooterButtonsTextSize(final Button[] buttons, Runnable whileClearedRunnable)
	{
		// The text is hidden while the buttons are changed and resized, then the colors are restored
		final Integer[] buttonsTextColors = new Integer[]{
				buttons[0].getCurrentTextColor(),
				buttons[1].getCurrentTextColor()
		};
		for(Button button : buttons)
			if(button != null)
				button.setTextColor(Color.TRANSPARENT);
		// Runs while the text is transparent, so text and visibility changes are not seen before
		// resizing.
		if(whileClearedRunnable != null) whileClearedRunnable.run();
		try
		{
			// Posted so that the measuring runs after the pending text and visibility changes have
			// been processed.
			buttons[0].post(new Runnable()
			{
				@Override
				public void run()
				{
					ArrayList<Button> btnList = new ArrayList<>();
					// Only visible buttons with text take part in the shared size.
					for(Button tt : buttons)
						if(tt != null && tt.getVisibility() == View.VISIBLE && !tt.getText().toString().isEmpty())
							btnList.add(tt);
					if (btnList.size() == 0)
						return;
					for(Button textView : btnList)
					{
						clearAutoSizeText(textView);
						// Each button restarts from buttonsTextSize and may only shrink from
						// there.
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonsTextSize);
						optimizeOversizeText(textView);
					}
					// With two buttons both get the smaller size, so the footer text matches.
					if (btnList.size() > 1)
						adjustAllToSmallestTextSize(btnList.toArray(new Button[0]));
					for(int i = 0; i < buttons.length; i++)
					{
						// A recorded transparent color means an earlier call had not yet restored
						// it; e.g. resetNavButtons makes four calls in a row, and only the first
						// records the real colors, which its own pass then restores.
						if(buttons[i] == null || buttonsTextColors[i] == Color.TRANSPARENT)
							continue;
						buttons[i].setTextColor(buttonsTextColors[i]);
					}
				}
			});
		}
		catch (Exception ignored)
		{
		}
	}

	protected void setBackButton(String buttonName)
	{
		// Text and visibility change while the footer text is hidden, then both buttons are
		// resized.
		adjustFooterButtonsTextSize(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().btnBack.setText(buttonName);
				getMainActivity().btnBack.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void setBackButton(int visibility)
	{
		adjustFooterButtonsTextSize(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().btnBack.setVisibility(visibility);
			}
		});
	}

	/**
	 * Always gray with white text; a disabled button is shown at 40% alpha.
	 */
	protected void setBackButtonEnabled(boolean isEnabled)
	{
		getMainActivity().btnBack.setBackground(null);
		getMainActivity().btnBack.setBackgroundColor(getResColor(R.color.BUTTON_LIGHT_GRAY));
		getMainActivity().btnBack.setTextColor(Color.WHITE);
		getMainActivity().btnBack.setEnabled(isEnabled);
		getMainActivity().btnBack.setAlpha(isEnabled ? 1 : 0.4f);
	}

	protected void setNextButton(String buttonName)
	{
		adjustFooterButtonsTextSize(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().btnNext.setText(buttonName);
				getMainActivity().btnNext.setVisibility(View.VISIBLE);
			}
		});
	}

	protected void setNextButton(int visibility)
	{
		adjustFooterButtonsTextSize(new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().btnNext.setVisibility(visibility);
			}
		});
	}

	/**
	 * Red styling is applied only when enabling; disabling keeps the current colors and dims the
	 * button to 40% alpha through setNextButtonDark.
	 */
	protected void setNextButtonEnabled(boolean isEnabled)
	{
		if(isEnabled)
		{
			Runnable run = new Runnable()
			{
				@Override
				public void run()
				{
					getMainActivity().btnNext.setBackground(null);
					getMainActivity().btnNext.setBackgroundColor(getResColor(R.color.BUTTON_RED));
					getMainActivity().btnNext.setTextColor(Color.WHITE);
				}
			};
			// Applied now and once more on the main thread
			run.run();
			new Handler(Looper.getMainLooper()).post(run);
		}
		getMainActivity().btnNext.setEnabled(isEnabled);
		setNextButtonDark(!isEnabled);
	}

	/**
	 * True gives a dark gray disabled button with light gray text at full alpha; false gives the
	 * enabled red button with white text.
	 */
	protected void setNextButtonDisabledGrey(final boolean disabledGrey)
	{
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				getMainActivity().btnNext.setBackground(null);
				getMainActivity().btnNext.setBackgroundColor(getResColor(disabledGrey ? R.color.BUTTON_DARK_GRAY : R.color.BUTTON_RED));
				getMainActivity().btnNext.setTextColor(getResColor(disabledGrey ? R.color.BUTTON_LIGHT_GRAY : R.color.WHITE));
			}
		};
		// Applied now and once more on the main thread
		run.run();
		new Handler(Looper.getMainLooper()).post(run);

		getMainActivity().btnNext.setEnabled(!disabledGrey);
		setNextButtonDark(false);
	}

	/**
	 * True dims the button to 40% alpha and false restores it to full.
	 */
	protected void setNextButtonDark(boolean isEnabled)
	{
		getMainActivity().btnNext.setAlpha(isEnabled ? 0.4f : 1);
	}

	protected void setBackPressedEnabled(boolean isEnabled)
	{
		isBackPressedEnabled = isEnabled;
	}

	public boolean getBackPressedEnabled()
	{
		return isBackPressedEnabled;
	}

	/**
	 * The bar and the spacer that reserves its height are changed together.
	 */
	protected void setActionBar(int visibility)
	{
		getMainActivity().layActionBar.setVisibility(visibility);
		getMainActivity().spcActionBar.setVisibility(visibility);
	}

	private boolean isActionbarFloat = false;

	protected void setActionBarFloat(boolean isFloat)
	{
		// Only stored here; nothing in this class reads it.
		isActionbarFloat = isFloat;
	}

	protected void setHamburger(int visibility)
	{
		getMainActivity().btnACMenu.setVisibility(visibility);
	}

	/**
	 * Disabling locks the drawer closed and makes the hamburger INVISIBLE, keeping its space in
	 * the bar.
	 */
	protected void enableMenu(final boolean isEnabled)
	{
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				// Set inside the runnable, so when it is posted the flag changes only once the
				// post runs.
				isMenuEnabled = isEnabled;
				getMainActivity().mDrawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				getMainActivity().menuListDrawer.setVisible(isEnabled);
				getMainActivity().btnACMenu.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
			}
		};
		// If running it directly fails, it is posted to the main thread
		try
		{
			run.run();
		}
		catch(Exception e)
		{
			new Handler(Looper.getMainLooper()).post(run);
		}
	}

	public boolean isMenuEnabled()
	{
		return this.isMenuEnabled;
	}

	protected void resetActionBar()
	{
		setActionBar(View.VISIBLE);
		setHamburger(View.VISIBLE);
		setTitle(View.VISIBLE);
		enableMenu(true);
	}

	public static String updateLocale(MainActivity mMainActivity)
	{
		locale = mMainActivity.mLocale;
		return locale;
	}

	public String getResString(int id)
	{
		return GVC.getResources().getString(id);
	}

	protected String[] getResStringArray(int id)
	{
		return GVC.getResources().getStringArray(id);
	}

	/**
	 * Resolved from GVC's resources without a theme.
	 */
	protected int getResColor(int id)
	{
		return GVC.getResources().getColor(id);
	}

	protected int getResColor(String id)
	{
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		return Color.parseColor(id);
	}

	protected Drawable getResDrawable(int id)
	{
		return GVC.getResources().getDrawable(id);
	}

	protected void setDrawableColor(int id, int color)
	{
		Drawable wrapDrawableBtnBack = DrawableCompat.wrap(getResDrawable(id));
		DrawableCompat.setTint(wrapDrawableBtnBack, color);
	}

	protected void setDrawableShapeColor(int resDrawableId, int layerID, int color)
	{
		// The drawable must be a layer list whose given layer is a GradientDrawable; otherwise the
		// cast fails, and a missing layer id yields null.
		LayerDrawable drawable = (LayerDrawable) getResDrawable(resDrawableId);
		GradientDrawable trimShape = (GradientDrawable) drawable.findDrawableByLayerId(layerID);
		trimShape.setColor(color);
	}

	private Point getScreenSize()
	{
		Point size = new Point();
		getMainActivity().getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	protected int getScreenWidth()
	{
		return getScreenSize().x;
	}

	protected int getScreenHeight()
	{
		return getScreenSize().y;
	}

	private DisplayMetrics getPhysicalScreenSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	protected double getPhysicalScreenWidth()
	{
		DisplayMetrics dm = getPhysicalScreenSize();
		int widthPixels = dm.widthPixels;
		float xdpi = dm.xdpi;
		// Pixels over dots per inch gives inches; e.g. 1080 px at 420 dpi is about 2.57.
		return widthPixels / xdpi;
	}

	protected double getPhysicalScreenHeight()
	{
		DisplayMetrics dm = getPhysicalScreenSize();
		int heightPixels = dm.heightPixels;
		float ydpi = dm.ydpi;
		return heightPixels / ydpi;
	}

	public static void prepareLooper()
	{
		try
		{
			// Looper.prepare throws RuntimeException when the thread already has a looper; that is
			// caught and its trace printed.
			Looper.prepare();//Prepare a looper when the current thread has none
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posted to the main thread and built from rootView's context, so the screen's view must
	 * exist; the text is parsed as HTML.
	 */
	private void showToast(final String text, final boolean isLongDuration)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				prepareLooper();
				if (toast != null)
				{
					try
					{
						toast.cancel();
					}
					catch (Exception ignored)
					{
					}
				}
				toast = Toast.makeText(rootView.getContext(), Html.fromHtml(text), isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				if (getMainActivity().navBackNext.getVisibility() == View.VISIBLE)
				{
					int yoffset = getMainActivity().navBackNext.getHeight();
					// Sits above the footer with a 15 dp gap; e.g. a 144 px footer at density 3
					// gives a 189 px offset.
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yoffset + dpToPX(15));
				}
				toast.show();
			}
		});
	}

	public void showShortToast(String text)
	{
		showToast(text, false);
	}

	public void showShortToast(int id)
	{
		showShortToast(getResString(id));
	}

	public void showLongToast(String text)
	{
		showToast(text, true);
	}

	public void showLongToast(int id)
	{
		showLongToast(getResString(id));
	}

	/**
	 * Returns false only for a null target or a missing activity; otherwise it returns true even
	 * when the replacement threw, since that is caught and logged.
	 */
	public boolean callFragment(FragGeneralScreen fragToCall)
	{
		if (fragToCall == null)
		{
			FBLog.e(TAG, "Could not call a null fragment.");
			return false;
		}
		if(this.getMainActivity() == null)
		{
			FBLog.e(TAG, "Could not call fragment because MainActivity is null.");
			return false;
		}

		try
		{
			this.getMainActivity().closeKeyboard();
		}
		catch(Exception ignored) { }

		fragToCall.wasCalled = true;
		this.onNextFragmentCalled(fragToCall);
		// Both blur overlays are hidden so no blur carries over to the called screen.
		getMainActivity().blurViewFullscreen.setVisibility(View.GONE);
		getMainActivity().blurViewHeaderless.setVisibility(View.GONE);
		try
		{
			isFragmentCalled = true;
			rawCallFragment(fragToCall);
		}
		catch (Exception e)
		{
			isFragmentCalled = false;
			FBLog.printStackTrace(TAG, e);
		}
		FBLog.d(TAG, "Fragment call was successful: \"" + fragToCall.getClass().getSimpleName() + "\" | \"" + getMainActivity() + "\"");
		return true;
	}

	/**
	 * Static; the current screen becomes GVC's previous fragment only when the classes differ, so
	 * re-showing the same class, as refreshFragment does, keeps the earlier previous fragment.
	 */
	public static void rawCallFragment(FragGeneralScreen fragToCall)
	{
		MainActivity mainActivity = GVC.getMainActivity();
		try { mainActivity.closeKeyboard(); } catch (Exception e) { }
		if(!GVC.getCurrentFragment().getClass().equals(fragToCall.getClass()))
			GVC.setPreviousFragment(GVC.getCurrentFragment());
		GVC.setCurrentFragment(fragToCall);


		fragToCall.wasCalled = true;
		FragmentManager fm = mainActivity.getSupportFragmentManager();
		// The flag is global and not reset here, so only the first content screen shown gets this
		// re-creation after its first layout.
		if(!GVC.isFragmentOptimized && fragToCall instanceof FragGeneralContentScreen) // OPTIMIZE THE PREV-FRAG STACK
		{
			GVC.isFragmentOptimized = true;
			fragToCall.addPostViewEvent(new Runnable()
			{
				@Override
				public void run()
				{
					// Removes itself from the list it was registered in before refreshing.
					fragToCall.removePostViewEvent(this);
					refreshFragment();
				}
			});
		}
		// commit schedules the replacement; it is not applied before this method returns.
		fm.beginTransaction().replace(R.id.frame_container, fragToCall).commit();
	}

	/**
	 * Builds a new instance of the current screen and shows it, keeping its back chain.
	 */
	@SuppressWarnings("unchecked")
	public static void refreshFragment()
	{
		FragGeneralScreen refreshedFragment, nFrag;
		try //Create the current fragment again
		{
			// FragMoreOnResult is re-created with its category
			if(GVC.getCurrentFragment() instanceof FragMoreOnResult)
			{
				String categName = ((FragMoreOnResult) GVC.getCurrentFragment()).category;
				refreshedFragment = new FragMoreOnResult(categName);
			}
			else
				refreshedFragment = GVC.getCurrentFragment().getClass().newInstance();
			FragGeneralScreen pfrag = GVC.getCurrentFragment().prevFragment;
			// Relink the chain of previous fragments
			ArrayList<FragGeneralScreen> dupFilter = new ArrayList<>();
			int counter = 0;
			nFrag = refreshedFragment;
			// Walks the back chain from the current screen, assigning each link, and stops at a
			// null link, at a screen already seen, which prevents cycles, or when GVC has no
			// previous fragment, leaving the new screen without a back target. E.g. for C <- B <-
			// A the new C gets B and the count ends at 2.
			while ((pfrag != null && GVC.getPreviousFragment() != null) && !dupFilter.contains(pfrag))
			{
				nFrag.prevFragment = pfrag;
				dupFilter.add(pfrag);
				counter++;
				if(counter == 1000)
				{
					FBLog.e(TAG, "refreshFragment got into infinite loop");
					break;
				}
				nFrag = pfrag;
				pfrag = pfrag.prevFragment;
			}
			FBLog._d(TAG, "Fragments memory count: " + counter);
		}
		catch (Exception e)
		{
			refreshedFragment = GVC.getCurrentFragment();
		}
		// Same class as the current screen, so rawCallFragment leaves GVC's previous fragment
		// unchanged.
		rawCallFragment(refreshedFragment);
	}

	public void callBackFragment()
	{
		FragGeneralScreen prevFrag = prevFragment;
		// Going back to a content screen re-creates it once it is laid out; before the first
		// optimization rawCallFragment queues that re-creation itself. A settings screen is
		// skipped, so Back goes to the screen before it. If that is null, callFragment logs and
		// returns false.
		if(prevFrag instanceof FragGeneralContentScreen && GVC.isFragmentOptimized)
		{
			prevFrag.addPostViewEvent(new Runnable()
			{
				@Override
				public void run()
				{
					refreshFragment();
				}
			});
		}
		else if(prevFrag instanceof FragSettings)
		{
			prevFrag = prevFrag.prevFragment;
		}
		// If the call fails, the unchanged previous fragment is called instead
		try
		{
			callFragment(prevFrag);
		}
		catch(Exception e)
		{
			callFragment(prevFragment);
		}
	}

	public void callFragmentWithBack(FragGeneralScreen frag, FragGeneralScreen backFrag)
	{
		// A null backFrag clears the back target; a backFrag of the same class as frag is ignored.
		if(backFrag == null || !frag.getName().equals(backFrag.getName()))
		{
			// This link is what keeps backFrag as the target, since rawCallFragment resets GVC's
			// previous fragment to the caller when classes differ, and onCreateView inherits GVC's
			// value only while prevFragment is null.
			frag.prevFragment = backFrag;
			GVC.setPreviousFragment(backFrag);
		}
		callFragment(frag);
	}
	public void callFragmentWithBack(FragGeneralScreen frag)
	{
		callFragmentWithBack(frag, this);
	}

	protected void setPrevFragment(FragGeneralScreen frag)
	{
		// A screen of this screen's own class is refused as its back target; null is accepted and
		// clears it.
		if(frag != null && frag.getName().equals(this.getName())) return;
		prevFragment = frag;
		GVC.setPreviousFragment(frag);
	}

	public boolean isPrefExist(String prefKey)
	{
		// Every preference helper here uses the private file named after the package.
		SharedPreferences sharedPref = getMainActivity().getSharedPreferences(GVC.getPackageName(), Context.MODE_PRIVATE);
		return sharedPref.contains(prefKey);
	}

	/**
	 * The boxed type picks the setter, so 5 is stored as an int and 5L as a long; reading a key
	 * with a getter of another type throws ClassCastException. A null value falls to the last
	 * branch, where value.getClass() throws.
	 */
	public static void putPref(String prefKey, Object value)
	{
		MainActivity mainActivity = GVC.getMainActivity();
		SharedPreferences sharedPref = mainActivity.getSharedPreferences(GVC.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		if(value instanceof Boolean)
		{
			edit.putBoolean(prefKey, (boolean) value);
		}
		else if(value instanceof Float)
		{
			edit.putFloat(prefKey, (float) value);
		}
		else if(value instanceof Integer)
		{
			edit.putInt(prefKey, (int) value);
		}
		else if(value instanceof Long)
		{
			edit.putLong(prefKey, (long) value);
		}
		else if(value instanceof String)
		{
			edit.putString(prefKey, (String) value);
		}
		else
		{
			FBLog.e(TAG, "It is not possible to add a " + value.getClass() + " type to the shared preferences." +
					"\nHere is the list of objects types that can be added to the shared preferences: boolean, float, int, long, String");
		}
		// apply writes asynchronously; unsupported types still reach here with nothing put.
		edit.apply();
	}

	/**
	 * Returns defaultValue when the key is absent.
	 */
	public static boolean getBooleanPref(String prefKey, boolean defaultValue)
	{
		GlobalVarClass gvc = GlobalVarClass.getInstance();
		MainActivity mainActivity = gvc.getMainActivity();
		SharedPreferences sharedPref = mainActivity.getSharedPreferences(gvc.getPackageName(), Context.MODE_PRIVATE);
		return sharedPref.getBoolean(prefKey, defaultValue);
	}

	public static int getIntPref(String prefKey, int defaultValue)
	{
		GlobalVarClass gvc = GlobalVarClass.getInstance();
		MainActivity mainActivity = gvc.getMainActivity();
		SharedPreferences sharedPref = mainActivity.getSharedPreferences(gvc.getPackageName(), Context.MODE_PRIVATE);
		return sharedPref.getInt(prefKey, defaultValue);
	}

	public static long getLongPref(String prefKey, long defaultValue)
	{
		GlobalVarClass gvc = GlobalVarClass.getInstance();
		MainActivity mainActivity = gvc.getMainActivity();
		SharedPreferences sharedPref = mainActivity.getSharedPreferences(gvc.getPackageName(), Context.MODE_PRIVATE);
		return sharedPref.getLong(prefKey, defaultValue);
	}

	public static String getStringPref(String prefKey, String defaultValue)
	{
		GlobalVarClass gvc = GlobalVarClass.getInstance();
		MainActivity mainActivity = gvc.getMainActivity();
		SharedPreferences sharedPref = mainActivity.getSharedPreferences(gvc.getPackageName(), Context.MODE_PRIVATE);
		return sharedPref.getString(prefKey, defaultValue);
	}

	protected void putMainDB(String key, String value)
	{
		// Values go into the settings table as strings.
		Maindb.updateSettingsTable(new String[]{key}, new String[]{value});
	}

	protected void putMainDB(String key, boolean value)
	{
		// Stored as the string "true" or "false".
		Maindb.updateSettingsTable(new String[]{key}, new String[]{String.valueOf(value)});
	}

	public Object getMainDB(String key)
	{
		try
		{
			// Created on demand when the view has not been built yet, using the application
			// context if rootView is null.
			if(Maindb == null) Maindb = new DBManager(rootView != null ? rootView.getContext() : getMainActivity().getApplicationContext());
			return Maindb.getSingleSetting(key);
		}
		catch (Exception e)
		{
			// Any failure, including a missing activity, returns an empty String rather than
			// throwing.
			return "";
		}
	}

	protected void setRestoredFragment(FragGeneralScreen frag)
	{
		// Stores the canonical class name under "RestoreFragmentID".
		putMainDB("RestoreFragmentID", frag.getClass().getCanonicalName());
	}
	protected void setRestoredFragment()
	{
		setRestoredFragment(this);
	}
	protected void setRestoredFragment(Class frag)
	{
		putMainDB("RestoreFragmentID", frag.getCanonicalName());
	}

	private String getRestoredFragment()
	{
		return (String) getMainDB("RestoreFragmentID");
	}

	public static String getLongName()
	{
		// Static, so it always returns the base class's name, never a subclass's.
		return FragGeneralScreen.class.getCanonicalName();
	}

	protected CustomDialog showCustomDialog(int type)
	{
		return GVC.showCustomDialog(getMainActivity(), type);
	}
	public CustomDialogRound showCustomDialogRound(int type)
	{
		return GVC.showCustomDialogRound(getMainActivity(), type);
	}
	public CustomDialogRound showCustomDialogRound(AlertStyle alert)
	{
		return GVC.showCustomDialogRound(getMainActivity(), alert);
	}

	public void openLinkInBrowser(String link)
	{
		GVC.openLinkInBrowser(link);
	}

	public void onSystemPermissionsRequestFailedSincePermanentlyDenied(String[] requiredPermissions, int[] systemSystemPermissionsRepliesCodes)
	{}

	/**
	 * Default hook returning false; subclasses may override it.
	 */
	public boolean onUserLeave()
	{
		return false;
	}

	/**
	 * Called from onStart once per call, with GVC's previous fragment.
	 */
	public void onThisFragmentCalled(FragGeneralScreen prevFragment)
	{
		if (prevFragment == null) return;
		FBLog.d(TAG, "-> onThisFragmentCalled: " + prevFragment.getClass().getSimpleName());
	}

	/**
	 * Called on the current screen by callFragment before the new screen replaces it.
	 */
	public void onNextFragmentCalled(FragGeneralScreen nextFragment)
	{
		if (nextFragment == null) return;
		FBLog.d(TAG, "-> onNextFragmentCalled: " + nextFragment.getClass().getSimpleName());
	}

	public String getName()
	{
		// The simple class name set in the constructor; screens of one class compare equal by it.
		return NAME;
	}

	public void skipOnPause(boolean skip)
	{
		// Setting true makes only the next onPause skip its resets.
		skipOnPause = skip;
	}

	public void onPermissionsDeniedPopupClickCancel()
	{}

	public void onPermissionsDeniedPopupClickOK()
	{
		// Opens the app's system settings page.
		Utils.raiseAppSettings(getMainActivity());
	}

	public static void setAutoSizeText(TextView textView, int minTextSize, int maxTextSize, int granularity)
	{
		setAutoSizeText(textView, minTextSize, maxTextSize, granularity, TypedValue.COMPLEX_UNIT_DIP);
	}
	public static void setAutoSizeText(TextView textView, int minTextSize, int maxTextSize, int granularity, int unit)
	{
		// When the range is empty, auto-size is turned off and the size is fixed at the capped
		// maximum; e.g. min 20 and max 12 give a fixed 12.
		maxTextSize = Math.min(maxTextSize, 1000); // Upper limit for the auto-size range
		if(minTextSize >= maxTextSize)
		{
			clearAutoSizeText(textView);
			textView.setTextSize(unit, Math.min(minTextSize, maxTextSize));
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			textView.setAutoSizeTextTypeUniformWithConfiguration(minTextSize, maxTextSize, granularity, unit);
		}
		else
		{
			// Below API 26 TextViewCompat applies auto-size only to AppCompatTextView, so other
			// views are logged with up to 50 characters of their text.
			if (!(textView instanceof AppCompatTextView))
				FBLog.eF(TAG, "setAutoSizeText Error: textView is not AppCompatTextView in API<26: " + textView.getText().toString().substring(0, Math.min(textView.getText().length(), 50)));
			androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minTextSize, maxTextSize, granularity, unit);
		}
	}

	public static void clearAutoSizeText(TextView... textViews)
	{
		for(TextView textView : textViews)
		{
			// The pixel size is read first and set back after auto-size is turned off, so the view
			// keeps the size it had.
			float oldSize = textView.getTextSize();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
			}
			else
			{
				if (!(textView instanceof AppCompatTextView))
					FBLog.eF(TAG, "clearAutoSizeText Error: TextView is not AppCompatTextView in API<26: " + textView.getText().toString().substring(0, Math.min(textView.getText().length(), 50)));
				androidx.core.widget.TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextView.AUTO_SIZE_TEXT_TYPE_NONE);
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldSize);
		}
	}

	public static void optimizeOversizeText(TextView... textViews)
	{
		for(TextView textView : textViews)
			optimizeOversizeText(textView, 1);
	}
	public static void optimizeOversizeText(TextView textView, float dpMinTextSize)
	{
		// The current size becomes the maximum, so text can only shrink; the minimum is given in
		// sp, and e.g. a 20.6 sp size truncates to a 20 sp cap.
		setAutoSizeText(textView, (int) dpMinTextSize, (int) pxToSp(textView.getTextSize()), 1, TypedValue.COMPLEX_UNIT_SP);
	}
	public static float adjustAllToSmallestTextSize(TextView... textViews)
	{
		// Starts from a 10000 px sentinel, which is also what an empty call returns; e.g. 42 px
		// and 36 px set both views to 36 px.
		float smallestTxtSize = 10000;
		for(TextView t : textViews)
		{
			float txtSize = t.getTextSize();
			smallestTxtSize = Math.min(smallestTxtSize, txtSize);
		}
		for(TextView t : textViews)
		{
			// Just in case it was AutoSized
			clearAutoSizeText(t);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallestTxtSize);
		}
		return smallestTxtSize;
	}

	public static void optimizeTextSizeToMax(TextView textView)
	{
		optimizeTextSizeToMax(textView, 1000);
	}
	public static void optimizeTextSizeToMax(TextView textView, int maxSize)
	{
		// A range of 1 to 1000 sp lets the text grow to fill its view as well as shrink.
		setAutoSizeText(textView, 1, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
	}

	@SuppressWarnings("SameParameterValue")
	public int getVisibility(boolean value)
	{
		// False gives GONE, not INVISIBLE, so the view takes no space.
		return value ? View.VISIBLE : View.GONE;
	}

	protected void setupBlur(View layoutView, BlurView blurView, float scale, boolean autoUpdate, boolean hasFixedTransformationMatrix)
	{
		FBLog.dF(TAG, "setupBlur");

		Drawable windowBackground = GVC.getMainActivity().getWindow().getDecorView().getBackground();

		// The window background clears each frame before blurring; scale is used as the blur
		// radius.
		blurView.setupWith((ViewGroup) layoutView)
				.setFrameClearDrawable(windowBackground)
				.setBlurAlgorithm(new RenderScriptBlur(GVC))
				.setBlurRadius(scale)
				.setBlurAutoUpdate(autoUpdate)
				.setHasFixedTransformationMatrix(hasFixedTransformationMatrix);
	}

	/**
	 * True hides blurViewFullscreen and uses blurViewHeaderless; false does the reverse. The
	 * chosen view is not made visible here; setBlurEnabled does that.
	 */
	protected void setupBlur(boolean isFullScreen, float scale, boolean autoUpdate, boolean hasFixedTransformationMatrix)
	{
		BlurView view;
		MainActivity mainActivity = getMainActivity();
		if(isFullScreen)
		{
			mainActivity.blurViewFullscreen.setVisibility(View.GONE);
			view = mainActivity.blurViewHeaderless;
		}
		else
		{
			mainActivity.blurViewHeaderless.setVisibility(View.GONE);
			view = mainActivity.blurViewFullscreen;
		}
		blurView = view;
		setupBlur(getMainActivity().findViewById(android.R.id.content), view, scale, autoUpdate, hasFixedTransformationMatrix);
	}

	protected void setBlurEnabled(boolean enabled)
	{
		if(blurView != null) blurView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	protected void setViewHtmlText(TextView textView, String htmlText)
	{
		GVC.setViewHtmlText(textView, htmlText);
	}

	protected void showTestRestoreDialog()
	{
		AlertStyle1 alert = new AlertStyle1(AlertStyle1.RESTORE_TEST);
		CustomDialogRound dialog = new CustomDialogRound(getMainActivity(), alert);
		dialog.show();
		// Back is disabled once the dialog is shown.
		dialog.setAllowBack(false);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		decorator.onDestroyView();
		// Restores the title size that setSubTitle saved before shrinking it, so the next screen
		// does not inherit the shrunken title.
		if(titleTextSize != null)
		{
			clearAutoSizeText(txtTitle);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			titleTextSize = null;
		}
	}

	public void addPostViewEvent(Runnable post)
	{
		// Must be added before the view's first global layout; later ones are not run by this
		// screen.
		postViewEvents.add(post);
	}
	public void removePostViewEvent(Runnable post)
	{
		try
		{
			postViewEvents.remove(post);
		}
		catch(Exception ignored) { }
	}

	public void addOnCreatedListener(Runnable onCreation)
	{
		// Must be added before onCreate runs to take effect.
		onCreatedListenerList.add(onCreation);
	}

	public void removeOnCreatedListener(Runnable onCreation)
	{
		onCreatedListenerList.remove(onCreation);
	}
}
