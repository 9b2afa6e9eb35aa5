/*
 * Plays a test video, either a recorded one or a bundled demo, on a zoomable texture view, with a
 * score balloon over it that can be collapsed and dragged. It also decides where the next button
 * leads. onCreateView resolves fileName, builds the base view through the video decorator, sets
 * the navigation labels, stores restore data and the previous and current fragment in GVC, and
 * then fills in the score balloon. In lab mode with data-center uploading enabled, the first
 * onNextClicked opens a network prompt and sets isNetworkDialogMode. Each later onResume then
 * either uploads the test or prompts again, up to a cap. After that it calls onNextClicked again,
 * which now skips the prompt branch. The touch listener and the click listener share the balloon
 * views, and the click listener sets the isminimize flag that animationListener reads.
 */
package com.LORVETRO.YOtm2.UI.Screens.ResultsScreens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.YODataCenter.YODataCenter;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.AppTools.systemTools.FilesManager;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestResultItem;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.AppCompatImageSpan;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomZoomableTextureView;
import com.LORVETRO.YOtm2.UI.CustomViews.GifImageView;
import com.LORVETRO.YOtm2.UI.CustomViews.ZoomLayout;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragVideoDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.InternalScreens.FragLabMode;
import com.LORVETRO.YOtm2.UI.Screens.InternalScreens.FragLabModeStream;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.cyvotia.authentication.model.enums.LoginSilentlyError;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;

import java.io.IOException;

public class FragWatchVideo extends FragGeneralScreen {

	static {
		// Registers this class's log tag with FBLog once, when the class loads.
		FBLog.addTagsToFile(TAG);
	}
	
	private CustomZoomableTextureView textureView;
	private TextView txtTitle;
	private TextView txtMessage;
	private TextView txtTitleMin;
	private Button IBMinimize;
	private Button IBMaximize;
	private Button btnHowRead;
	private Button btnMinimize;
	private ImageView imgScore;
	private TextView txtScore;
	private FrameLayout layContent;
	private LinearLayout llBalloonmax;
	private LinearLayout llBalloonmin;
	private TextureView rotateTextureView;
	private FilesManager fm;
	private boolean isminimize = false;

	private Animation animationmin;
	private Animation animationmax;
	private ZoomLayout zoomPanFrame;
	private boolean IsAfterTest = false;
	
	/**
	 * Picks the lab-mode screen onNextClicked goes to after a test: FragLabMode while true,
	 * FragLabModeStream while false. It starts true.
	 */
	private boolean isLabModeStreamFail = true;
	/**
	 * Counts network prompts shown by openWifiSettings. onResume and openWifiSettings compare it
	 * against MAX_WIFI_DIALOG_APPEARANCE to stop prompting.
	 */
	private int numWifiDialogAppearance = 0;
	private final int MAX_WIFI_DIALOG_APPEARANCE = 4;
	/**
	 * Becomes true on the first openWifiSettings call. From then on onResume runs the upload check
	 * and onNextClicked skips its prompt branch.
	 */
	private boolean isNetworkDialogMode = false;
	FrameLayout touchFrame;
	/**
	 * Read once, when the instance is constructed, so a later change to the preference does not
	 * affect this screen.
	 */
	private boolean isLabMode = getBooleanPref("IsLabMode", false);
	
	/**
	 * Mode values select the next-button label in setNavigationButtons and the branch taken in
	 * onNextClicked.
	 */
	public static final int	MODE_SAVE = 0;
	public static final int	MODE_BACK = 1;
	public static final int	MODE_ERASE = 2;

	/**
	 * Drag states held in status. Only START_DRAGGING lets ACTION_MOVE move the minimized balloon.
	 */
	private static final int START_DRAGGING = 0;
	private static final int STOP_DRAGGING = 1;

	private int						nextButtonID;
	/**
	 * Stays null unless mode is MODE_ERASE, and a null value hides the back button.
	 */
	private Integer					backButtonID;

    private int mode;

	private String					fileName;
	private FragGeneralScreen		prevFragment;
	private RelativeLayout			relative;

	private int status;

    private final CameraWifi cameraWifi;

	@Override
	protected FragmentDecorator decorate(FragmentDecorator f) {
		return f.decorate(new FragVideoDecorator() {

			@Override
			protected void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) throws IOException {
				super.onSurfaceTextureAvailable(surface, width, height);
				FBLog.d(TAG, "onSurfaceTextureAvailable()");
			}

			@Override
			protected void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

			}

			@Override
			protected void onSurfaceTextureDestroyed(SurfaceTexture surface) {

			}

			@Override
			protected void onSurfaceTextureUpdated(SurfaceTexture surface) {

			}

			@Override
			public View onCreateView(View v) {
				View view = super.onCreateView(v);
                textureView = (CustomZoomableTextureView) getTextureView(view);

                // Files whose names contain "demo" are shown unrotated at their own size, as is
                // every video in demo mode, whose demo file name is only chosen after this view.
                if (!fileName.contains("demo") && !GVC.getDemoMode()) {
					rotateVideo();
					textureView.setIsRotated(true);
					setVideoFullScreen(480, 640);

				}

                return view;
            }

            @Override
            public TextureView getTextureView(View v) {
                return (TextureView) v.findViewById(R.id.textureVideo);
            }

            @Override
			public String getVideoPath() {
				// In demo mode the path is null. Otherwise it is the saved "fileForPreview"
				// preference, or an empty string when nothing was saved.
				String vname;

				if (GVC.getDemoMode()){
					vname = null;
				} else {
					vname = FragWatchVideo.this.getStringPref("fileForPreview", "");
				}

                fm.isFileExist(vname);

				return vname;
			}

			@Override
			public AssetFileDescriptor getVideoAssetFileDescriptor() {
				// Looks up the asset descriptor by fileName, so its value when the view is built
				// decides which asset is opened.
				return GVC.getVideoAssetDescriptor(fileName);
			}
		});
	}

	/**
	 * Full constructor. prevFragment is where onNextClicked returns when none of its earlier
	 * branches apply, and onDestroy may hand it back to GVC.
	 */
	public FragWatchVideo(FragGeneralScreen prevFragment, int mode,
			String fileName) {
		super();

        cameraWifi = new CameraWifi(this.getMainActivity());

		this.prevFragment = prevFragment;
		this.mode = mode;
		this.fileName = fileName;
	}

	/**
	 * Mode-only constructor, also used below to register the restorable current fragment. It
	 * leaves prevFragment and fileName null.
	 */
	public FragWatchVideo(int mode) {
		super();

        cameraWifi = new CameraWifi(this.getMainActivity());

		this.mode = mode;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// Layout id and click listener are set before the base class builds the view.
		setLayoutID(R.layout.fragment_watch_video);
		setOnClickListener(onClickListener);

		// The int-only constructor leaves fileName null. It is then read from preferences, or is
		// empty if none was saved. The decorator reads it while the base view is built.
		if (fileName == null) {
			fileName = getStringPref("fileName", "");
		}

		// If building the base view throws, the screen jumps to the last test result and returns
		// without setting up any of its own views.
		try {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		} catch (Exception e) {
			callFragment(GVC.lastTestResult);
			return rootView;
		}
		
		// Init instances
		fm = new FilesManager(TAG);

		setNavigationButtons();

        Bundle args = getArguments();
		if(args != null) IsAfterTest = args.getBoolean("isAfterTest", false);

		// Save mode records this class as the one to restore after an unexpected destroy, except
		// in demo mode. It then clears the previous fragment and disables the menu.
		if (mode == MODE_SAVE) {
			// store the restore state so this screen can be restored after an unexpected app destroy
			if (!GVC.getDemoMode())
			{
				putMainDB("RestoreFragmentID", this.getClass().getName());
				putMainDB("IsCriticalStage", false);
				putMainDB("IsRestoreMode", mode == MODE_SAVE);
				this.setRestoredFragment();
			}
			GVC.setPreviousFragment(null);
			this.enableMenu(false);
		} else {
			// Outside save mode, the previous fragment is a test result screen for this file. When
			// the screen was opened from the menu, the previous fragment is instead the current
			// one, unless that is another watch-video screen, so back never leads to this same
			// kind of screen.
			if (!GVC.getfromMenu()) {
				GVC.setPreviousFragment(new FragMyTestResult(GVC.yoScore, fileName));
			} else {
				if (!(GVC.getCurrentFragment() instanceof FragWatchVideo))
					GVC.setPreviousFragment(GVC.getCurrentFragment());
			}
			this.enableMenu(true);
		}

        // Demo file choice: a score of exactly 0 picks the low demo video, and any other score,
        // negatives included, picks the high one.
        if (GVC.getDemoMode()) {
            if (GVC.yoScore == 0) {
                fileName = "vid_demo_low.mp4";
            }else{
                fileName = "vid_demo_high.mp4";
            }
        }

		// The current fragment is stored as a fresh save-mode instance that carries isAfterTest,
		// whatever this instance's mode is. A restore therefore recreates the screen in MODE_SAVE.
		FragGeneralScreen f = new FragWatchVideo(FragWatchVideo.MODE_SAVE);
        Bundle _args = new Bundle();
        _args.putBoolean("isAfterTest", IsAfterTest);
		f.setArguments(_args);
		GVC.setCurrentFragment(f);

		setTitle(getResString(R.string.scrn_watch_video));

		IBMinimize = (Button) rootView.findViewById(R.id.btnMinimize);
		IBMaximize = (Button) rootView.findViewById(R.id.btnMaximize);
		txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		txtMessage = (TextView) rootView.findViewById(R.id.txtMessage1);
		btnHowRead = (Button) rootView.findViewById(R.id.btnHowRead);
		imgScore = (ImageView) rootView.findViewById(R.id.imgScore);
		txtScore = (TextView) rootView.findViewById(R.id.txtScore);
		txtTitleMin = (TextView) rootView.findViewById(R.id.txtTitleMin);

		GifImageView gifImageView = (GifImageView) rootView.findViewById(R.id.gifViewHand);
		gifImageView.setGifImageResource(R.drawable.zoom_hand);

		gifImageView.setScaleX(1.1f);
		gifImageView.setScaleY(1.1f);

		if (GVC.getIsAfterTest())FBLog.d("isaftertest", ""+IsAfterTest);

		if (GVC.getBackClean())setBackButton(getResString(R.string.btn_continue));
		layContent = (FrameLayout) rootView.findViewById(R.id.layTopContent);

		if (GVC.debug.hideVideoPopup){
			layContent.setVisibility(View.GONE);
		}else{
			layContent.setVisibility(View.VISIBLE);
		}
		llBalloonmax = (LinearLayout) rootView.findViewById(R.id.llBalloonmax);
		llBalloonmin = (LinearLayout) rootView.findViewById(R.id.llBalloonmin);
		btnMinimize = (Button) rootView.findViewById(R.id.btnMinimize);
		// Alpha 150 of 255 leaves the minimized balloon about 59% opaque.
		llBalloonmin.getBackground().setAlpha(150);
		llBalloonmin.setOnTouchListener(onAlertTouchListener);

		IBMaximize.setOnClickListener(onClickListener);
		IBMinimize.setOnClickListener(onClickListener);
		btnHowRead.setOnClickListener(onClickListener);

		// Both animations run for 500 ms, and each reports its end to animationListener.
		animationmin = AnimationUtils.loadAnimation(getMainActivity(), R.anim.animation_minimize);
		animationmin.setDuration(500);
		animationmin.setAnimationListener(animationListener);
		animationmax = AnimationUtils.loadAnimation(getMainActivity(), R.anim.animation_maximize);
		animationmax.setDuration(500);
		animationmax.setAnimationListener(animationListener);

		setViewDesign();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

        // Acts only after openWifiSettings has run. Trace: the first next press prompts with count
        // 1. Each resume without usable network prompts again, until count reaches 4, when the
        // failure alert is shown and the flow moves on.
        if (GVC.isLabModeDataCenterUploadingEnabled && isNetworkDialogMode) {
            // Uploads only when the device is off the camera's network and some network is
            // available. Both callbacks re-enable next and call onNextClicked, which then skips
            // the prompt branch.
            if (!cameraWifi.isYOConnected() && cameraWifi.isNetworkAvailable()) {
                uploadTestToYoCenter(new Runnable() {
                    @Override
                    public void run() {
                        setNextButtonEnabled(true);
                        onNextClicked();
                    }
                });
            } else {
                if (numWifiDialogAppearance < MAX_WIFI_DIALOG_APPEARANCE) {
    				openWifiSettings(false);
                }else{
                    showYoUploadAlertMsg(false, new Runnable() {
                        @Override
                        public void run() {
                            setNextButtonEnabled(true);
                            onNextClicked();
                        }
                    });
                }
            }
        }
	}

	private void onLabModeStreamFail() {
		FBLog.d(TAG, "onLabModeStreamFail");
		// Leaves the stream screen for the lab-mode screen only when the stream screen is the one
		// currently registered in GVC.
		if (GVC.getCurrentFragment() instanceof FragLabModeStream)
			callFragment(new FragLabMode());
	}

	private void setViewDesign() {

		// Worked example: a score of 45 takes the yellow image and colour and shows "45", while a
		// score of 9 shows the low-score text in red.
		int score = GVC.getYoScore();
		FBLog.d(TAG, String.valueOf(score));

		// Scores of 10 and up show the number: 10–30 orange, 31–60 yellow, any score above 60
		// green. Below 10, a low-score text replaces the number.
		if (score >= 10) {

			FBLog.d(TAG, "YO Score is " + score + " - Normal");
			txtTitle.setText(getResString(R.string.txt_analyzing_alert_pass_title));
			txtTitleMin.setText(getResString(R.string.txt_analyzing_alert_pass_title));
			txtMessage.setText(getResString(R.string.txt_analyzing_alert_pass_message1));

			if (score <= 30) {
				imgScore.setImageResource(R.drawable.img_score_orange);
				txtScore.setTextColor(getResources().getColor(R.color.score_tag_orange));
			} else if (score <= 60) {
				imgScore.setImageResource(R.drawable.img_score_yellow);
				txtScore.setTextColor(getResources().getColor(R.color.score_tag_yellow));
			} else {
				imgScore.setImageResource(R.drawable.img_score_green);
				txtScore.setTextColor(getResources().getColor(R.color.score_tag_green));
			}

			txtScore.setText(Integer.toString(score));
			llBalloonmax.setBackgroundResource(R.drawable.background_watchvideo_maximize);

		} else { // low
			FBLog.d(TAG, "YO Score is " + score + " - Low");

            txtTitle.setText(getResString(R.string.txt_analyzing_alert_low_title));
            txtTitleMin.setText(getResString(R.string.txt_analyzing_alert_low_title));
            txtMessage.setText(getResString(R.string.txt_analyzing_alert_low_message1));

			imgScore.setImageResource(R.drawable.img_score_red);
			txtScore.setTextColor(getResources().getColor(R.color.score_tag_red));
			txtScore.setText(getResString(R.string.yo_score_low));
			llBalloonmax.setBackgroundResource(R.drawable.background_watchvideo_maximize);
		}

        // Lab-mode test results append four saved preference values to the message, each shown as
        // "-1" when missing.
        if (isLabMode && IsAfterTest)
        {
            txtMessage.setText(txtMessage.getText() + "\n File Name : " + getStringPref("FieName", "-1"));
            txtMessage.setText(txtMessage.getText() + "\n MSC : " + getStringPref("MSC", "-1"));
            txtMessage.setText(txtMessage.getText() + "\n VSCR : " + getStringPref("VSCR", "-1"));
            txtMessage.setText(txtMessage.getText() + "\n YO Score : " + getStringPref("YOSCORE", "-1"));
        }

    }

	/**
	 * AnimationListener.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			if (isminimize == true) {
				llBalloonmax.setVisibility(View.VISIBLE);

				llBalloonmin.setX(llBalloonmax.getX() + llBalloonmax.getWidth() - llBalloonmin.getWidth());
				llBalloonmin.setY(llBalloonmax.getY());
			} else {
				llBalloonmin.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onNextClicked() {

        // First press in lab mode with uploading enabled: next is disabled and the network alert
        // opens. onResume then continues the flow.
        if (GVC.isLabModeDataCenterUploadingEnabled && isLabMode && !isNetworkDialogMode) {
			setNextButtonEnabled(false);
			openWifiSettings(true);
			return;
		}

		// Erase mode lets the test result screen run its erase dialog, and the next button is
		// re-enabled when that dialog closes.
		if (mode == MODE_ERASE && prevFragment instanceof FragMyTestResult) {
			setNextButtonEnabled(false);
			((FragMyTestResult)prevFragment).raiseEraseTestResultDialog(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setNextButtonEnabled(true);
				}
			});
			return;
		}

		if (mode == MODE_SAVE)
		{
			putPref("showCleanPopup", true);
		}
        GVC.setfromMyTestResult(false);
        putMainDB("IsRestoreMode", false);

        // After a test, demo mode and normal mode both open the first result in the results list.
        // Lab mode leaves restore mode and goes to a lab-mode screen chosen by
        // isLabModeStreamFail.
        if (IsAfterTest || GVC.getIsAfterTest()) {

			if (GVC.getDemoMode()){
				GVC.setSelectedResultIndex(0);
				setNextButtonEnabled(false);
				callFragment(new FragMyTestResult(GVC.yoScore, fileName));
				return;
			}

            if (isLabMode) {
                // exiting the restore state after tests
                putMainDB("IsRestoreMode", false);

                if (isLabMode)
                    callFragment(isLabModeStreamFail ? new FragLabMode() : new FragLabModeStream());
                else
                    callFragment(new FragHome());
            }else{
				GVC.setSelectedResultIndex(0);
				setNextButtonEnabled(false);
                callFragment(new FragMyTestResult(GVC.yoScore, fileName));
            }
            return;
        }

		// When the screen was not reached from a test, next returns to the fragment given to the
		// constructor.
		callFragment(prevFragment);

	}

	/**
	 * Initialize Navigation Buttons. according to mode.
	 */
	private void setNavigationButtons(){

		// Save and back modes only set the next label. Erase mode also sets a back label, which is
		// what makes the back button visible below.
		switch (mode) {
		case MODE_SAVE:
			nextButtonID = R.string.btn_save_and_continue;
			break;
		case MODE_BACK:
			nextButtonID = R.string.btn_continue;
			break;
		case MODE_ERASE:
			nextButtonID = R.string.txt_icon_my_test_result_erase;
			backButtonID = R.string.btn_back1;
			break;
		default:
			break;
		}

		if (mode == MODE_ERASE) {
			setEraseButton();
		} else
			setNextButton(getResString(nextButtonID));
		
		if (backButtonID == null) setBackButton(View.GONE);
		else {
			setBackButton(View.VISIBLE);
			setBackButton(getResString(backButtonID));
		}
	}

	/**
	 * Set Erase Button as an icon+text.
	 */
	private void setEraseButton() {
		// The span is built inside the callback passed to adjustFooterButtonsTextSize, and it
		// reads btnNext's text size there.
		adjustFooterButtonsTextSize(new Runnable() {
			public void run() {
				Drawable img = getResDrawable(R.drawable.img_my_test_result_erase_white);

				Button btnNext = getMainActivity().btnNext;

				float textSize = btnNext.getTextSize();
				// The icon is scaled to the text height while keeping its aspect ratio. For
				// example, with a text size of 40 and a 20×30 icon, the bounds become 26×40,
				// because 40/30×20 is truncated to 26.
				img.setBounds(0, 0,
						(int) ((textSize / img.getIntrinsicHeight()) * img.getIntrinsicWidth()),
						(int) textSize);

				Spanned btnSpannedText = Html.fromHtml(getResString(R.string.txt_icon_my_test_result_erase));
				SpannableStringBuilder btnSpannedString = new SpannableStringBuilder(btnSpannedText);
		        // The image span covers the first four characters of the resource text, so those
		        // characters show as the icon.
		        btnSpannedString.setSpan(new AppCompatImageSpan(img, DynamicDrawableSpan.
		        		ALIGN_CENTER), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				btnNext.setText(btnSpannedString, TextView.BufferType.SPANNABLE);
			}
		});
	}
	
	 private void rotateVideo(){

		 // Posted so that the texture view has been laid out and its width and height are real.
		 textureView.post(new Runnable() {
			 @Override
			 public void run() {

				 FBLog.i(TAG, "\t-> setVideoFullScreen");

				 float tScale;
				 float videoX;
				 float videoY;
				 float vScale;

				 videoX = textureView.getWidth();
				 videoY = textureView.getHeight();

				 float[] videoSize = FragVideoDecorator.getVideoSize(videoX, videoY);

				 tScale = videoSize[0];
				 vScale = videoSize[1];

				 float pivotX = videoX / 2;
				 float pivotY = videoY / 2;

				 Matrix matrix = new Matrix();
				 // The matrix rotates 90° about the centre, then scales x by vScale/width and y by
				 // tScale/height about that centre, then shifts left by half the overshoot. For
				 // example, a width of 1080 with a tScale of 1440 gives a shift of -180.
				 matrix.preRotate(90, pivotX, pivotY);

				 matrix.preScale((vScale / videoX), (tScale / videoY), pivotX, pivotY);

				 matrix.postTranslate((0-(tScale-videoX)/2), 0);

				 // The same matrix is given to the custom view and set as the texture transform.
				 textureView.setMatrix(matrix);
				 textureView.setTransform(matrix);

				 FBLog.i(TAG, "\t<- setVideoFullScreen");
			 }
		 });
	}

	private void uploadTestToYoCenter(final Runnable onFinish){
		TestsResults t = new TestsResults(this.getMainActivity());
		// The test is looked up by the name saved under "FieName". If it is missing, onFinish runs
		// at once and the screen moves on without uploading.
		final TestResultItem testToUpload = t.getTestResultItem(getStringPref("FieName", "-1"));

		if (testToUpload == null){
			showShortToast("could not upload test to database");
		    FBLog.e(TAG, "err uploading test to dataCenter: test was not found");
            onFinish.run();
			return;
		}

        setNextButtonEnabled(false);
		showLongToast("Uploading test...");

        Runnable uploadTestResultRunnable = new Runnable() {
            @Override
            public void run() {
                // On success the item is marked as uploaded and the success alert is shown.
                // DISABLED_BY_DEBUGGING only re-enables next and never calls onFinish. Every other
                // failure shows the failure alert.
                YODataCenter.uploadTestResult(testToUpload, GVC.copilotData, true, new YODataCenter.OnUploadListener() {
                    @Override
                    public void onUploadSuccess() {
						FBLog.dF(TAG, "uploading test result success");
                        testToUpload.setUploadedToCloud(true);
                        showYoUploadAlertMsg(true, onFinish);
                    }

                    @Override
                    public void onUploadFail(YODataCenter.UploadFailType failType) {
						FBLog.dF(TAG, "Uploading test result fail: " + failType);

                        if (failType == YODataCenter.UploadFailType.DISABLED_BY_DEBUGGING){
							setNextButtonEnabled(true);
                        	return;
						}

						showYoUploadAlertMsg(false, onFinish);
                    }
                });
            }
        };

        // When not logged in, a silent login is tried first, and the upload runs on the main
        // looper 2500 ms after it succeeds. If the silent login fails, an anonymous sign-up
        // follows, and the upload runs once the user fetch succeeds. A failure in either step
        // brings back the network prompt.
        if (!GVC.copilotData.isLoggedIn){
            CopilotManager.silentLogin(new RequestListener<Void, LoginSilentlyError>() {
                @Override
                public void success(Void response) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(uploadTestResultRunnable, 2500);
                }

                @Override
                public void error(LoginSilentlyError error) {

                    CopilotManager.signUpAnonymousUser(new RequestListener<Void, SignupAnonymouslyError>() {
                        @Override
                        public void success(Void response) {
                        }

                        @Override
                        public void error(SignupAnonymouslyError error) {
                            openWifiSettings(false);
                        }
                    }, new RequestListener<UserMeModel, FetchMeError>() {
                        @Override
                        public void success(UserMeModel response) {
                            uploadTestResultRunnable.run();
                        }

                        @Override
                        public void error(FetchMeError error) {
                            openWifiSettings(false);
                        }
                    });
                }
            });
        }else{
            uploadTestResultRunnable.run();
        }
	}

    private void openWifiSettings(boolean showAlert){
        // From the fifth call on, when the count exceeds 4, no prompt is shown. Next is re-enabled
        // and the flow continues through onNextClicked.
        if (numWifiDialogAppearance > MAX_WIFI_DIALOG_APPEARANCE){
            this.setNextButtonEnabled(true);
            this.onNextClicked();
            return;
        }

        isNetworkDialogMode = true;
        // With an alert, the settings screen opens only after OK is tapped. Without one, it opens
        // straight away after a toast.
        if (showAlert){
            new AlertDialog.Builder(getMainActivity())
                    .setTitle("YO Database Center")
                    .setMessage("Network is required to upload the result to the YO Database")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLongToast("Please connect to internet");
                            CameraWifi.openWifiSettings();
                        }})
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else{
            showLongToast("Please connect to internet");
            CameraWifi.openWifiSettings();
        }
        numWifiDialogAppearance++;

    }

	private void showYoUploadAlertMsg(boolean didChangePreviousStats, final Runnable onFinish){
        // onFinish runs only when OK is tapped, so the dialog decides when the flow moves on.
        new AlertDialog.Builder(getMainActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("YO Database Center")
                .setMessage(didChangePreviousStats ? "Test successfully uploaded" : "Test failed to upload")
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFinish.run();
                    }
                })
                .show();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// The test result screen given to the constructor is put back as the previous fragment
		// unless a test result screen is already current.
		if ((prevFragment instanceof FragMyTestResult) && !(GVC.getCurrentFragment() instanceof FragMyTestResult)){
			FBLog.i(TAG, "replacing previousFragment to FragMyTestResult to avoid crash when returning to a test's video frag");
			GVC.setPreviousFragment(prevFragment);
		}
	}

	/**
	 * OnTouchListener for dragging the minimized balloon.
	 */
	private View.OnTouchListener onAlertTouchListener = new View.OnTouchListener() {
		private final String TAG = "onAlertTouchListener";
		private Float lastPointerX = null;
		private Float lastPointerY = null;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Raw screen coordinates are used, because the balloon itself moves and coordinates
			// relative to it would shift while dragging.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					status = START_DRAGGING;
					lastPointerX = event.getRawX();
					lastPointerY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					status = STOP_DRAGGING;
					break;
				case MotionEvent.ACTION_MOVE:

					if(status == START_DRAGGING) {

						FBLog.d(TAG, "X: " + event.getX());
						FBLog.d(TAG, "Y: " + event.getY());
						FBLog.d(TAG, "rawX: " + event.getRawX());
						FBLog.d(TAG, "rawY: " + event.getRawY());

						float pointerX = event.getRawX();
						float pointerY = event.getRawY();

						// The balloon moves by the pointer's change since the last tracked
						// position. Either coordinate is skipped while its last value is null.
						float balloonX = llBalloonmin.getX();
						if (lastPointerX != null)
							balloonX += (pointerX - lastPointerX);
						float balloonY = llBalloonmin.getY();
						if (lastPointerY != null)
							balloonY += (pointerY - lastPointerY);

						FBLog.d(TAG, "balloonX: " + balloonX);
						FBLog.d(TAG, "balloonY: " + balloonY);

						// Keeps the balloon inside layContent. For example, a balloon at x 0
						// dragged 30 px left gives -30, which is clamped to 0, and lastPointerX
						// keeps its old value.
						float clampedX = Math.min(Math.max(balloonX, 0), layContent.getWidth() - llBalloonmin.getWidth());
						float clampedY = Math.min(Math.max(balloonY, 0), layContent.getHeight() - llBalloonmin.getHeight());

						// only track the pointer while the balloon is not held at an edge
						if (clampedX == balloonX)
							lastPointerX = pointerX;
						if (clampedY == balloonY)
							lastPointerY = pointerY;

						llBalloonmin.setX(clampedX);
						llBalloonmin.setY(clampedY);
					}
					break;
				default:
					break;
			}

			// performClick is called for every touch event, and returning true consumes all of
			// them.
			v.performClick();

			return true;
		}
	};

	/**
	 * OnClickListener for the minimize, maximize and how-to-read buttons.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// Minimize hides the max balloon and shows the min balloon, and sets isminimize to
			// false for animationListener.
			case R.id.btnMinimize:
				isminimize = false;
				llBalloonmax.setAnimation(animationmin);
				animationmax.start();
				llBalloonmax.setVisibility(View.INVISIBLE);
				llBalloonmin.setVisibility(View.VISIBLE);
				break;

			// Maximize shows the max balloon and hides the min one. Setting isminimize to true
			// makes animationListener realign the min balloon to the max balloon.
			case R.id.btnMaximize:
				isminimize = true;
				llBalloonmax.setAnimation(animationmax);
				animationmin.start();
				llBalloonmax.setVisibility(View.VISIBLE);
				llBalloonmin.setVisibility(View.INVISIBLE);
				break;

			case R.id.btnHowRead:
				// Opens the first result in the list for the current score and file.
				GVC.setSelectedResultIndex(0);
				callFragment(new FragMyTestResult(GVC.yoScore, fileName));
				break;

			default:
				break;
			}
		}
	};

}
