/*
 * Runs a timed trivia quiz: it loads questions from a per-language XML asset, shows one question
 * at a time with a looping video and generated answer buttons, scores each answer, and switches to
 * a summary screen when the session is exhausted, the user skips, or the trivia time runs out.
 * Progress lives in preferences so a recreated screen can resume: the next question index, the
 * number answered this session and the correct count are stored under "triv_laq", "triv_laqps" and
 * "triv_ca". onCreateView parses, builds tabs and restores those counters, then shows either the
 * summary or a question. Answer clicks advance the index and show feedback, and onNextClicked
 * either moves to the next question or leaves the trivia.
 */
package com.LORVETRO.YOtm2.UI.Screens.TriviaScreens;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.text.LineBreaker;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.triviamodel.TriviaAnswerModel;
import com.LORVETRO.YOtm2.GlobalData.triviamodel.TriviaQuestionModel;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextView;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragStep4A;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FragTriviaChallenge extends FragTriviaGeneral {

    /**
     * Preference keys for the persisted progress; the save and read helpers below repeat these
     * strings as literals, so both places must change together.
     */
    public static final String CORRECT_ANSWERS = "triv_ca";
    public static final String LAST_ANSWERED_QUESTION = "triv_laq";
    public static final String LAST_ANSWERED_QUESTION_PER_SESSION = "triv_laqps";
    public static final String QUESTIONS_PER_SESSION = "triv_qps";

    private final String TAG = "FragTriviaChallenge";

    LinearLayout LLComplete, LLTabs;
    LinearLayout LLAnswers, LLQuestion, LLBalloon, LLTriviaIcon, LLHeader;
    TextView txtExit, txtHeader, txtAnswerTitle, txtTheAnswer, txtAnswerDescription;
    CustomTextView txtWhileYouWaiting;
    VideoView Vidanimation;
    /**
     * Kept as a field so the finally block in readXMLFiles can close it whether or not parsing
     * succeeds.
     */
    InputStream triviaInputStream;
    TextView TVQText;
    List<ImageView> imgTabs;
    List<TriviaQuestionModel> questionsList;
    /**
     * Index into questionsList of the question to show next; right after an answer it points one
     * past the answered question.
     */
    int questionIndex = 0;
    /**
     * In-memory copy of the "triv_ca" preference; every increment is written straight back.
     */
    private int correctAnswersCounter = 0;
    FragGeneralScreen prevFragment;
    /**
     * Number of answers given in the current session, mirrored in "triv_laqps"; reaching
     * questionsList.size() ends the session in nextTriviaQuestion.
     */
    private int sumOfQuestionsPerSession;
    /**
     * Set by an answer click and cleared by onNextClicked, so Next advances to another question
     * instead of leaving the trivia.
     */
    private boolean isAnswerClicked = false;
    /**
     * Only the three-argument constructor sets this.
     */
    private boolean isRecovery = false;

    /**
     * previousFragment is where the external-trivia exit dialog returns; isExternalTrivia picks
     * between that dialog exit and a direct move to FragStep4A in onNextClicked.
     */
    public FragTriviaChallenge(FragGeneralScreen previousFragment, boolean isExternalTrivia) {
        super();
        this.prevFragment = previousFragment;
        this.isExternalTrivia = isExternalTrivia;
    }

    public FragTriviaChallenge(FragGeneralScreen previousFragment, boolean isExternalTrivia, boolean isRecovery) {
        super();
        this.prevFragment = previousFragment;
        this.isExternalTrivia = isExternalTrivia;
        this.isRecovery = isRecovery;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and click listener are set before super.onCreateView, which returns the rootView
        // every findViewById below depends on.
        setLayoutID(R.layout.fragment_trivia_challenge);

        setOnClickListener(onClickListener);
        rootView = super.onCreateView(inflater, container, savedInstanceState);


        enableMenu(false);
        setBackPressedEnabled(false);
        setNextButtonEnabled(false);
        TextView txtStarttriviamsg = rootView.findViewById(R.id.txt_start_trivia_msg_3);
        setViewHtmlText(txtStarttriviamsg, "txt_start_trivia_message3");

        GVC.setPreviousFragment(null); // do not go back in this screen

        // Only non-external trivia registers itself as the restored fragment; the flag is then
        // copied to GVC, and the summary, time-up and exit code branch on GVC.isExternalTrivia.
        if (!isExternalTrivia)
            setRestoredFragment();
        GVC.isExternalTrivia = isExternalTrivia;


        PB = (ProgressBar) rootView.findViewById(R.id.pbTrivia);


        txtExit = rootView.findViewById(R.id.txtSkip);
        txtExit.setOnClickListener(onClickListener);

        questionsList = new ArrayList<>();
        TVQText = (TextView) rootView.findViewById(R.id.txtQuestionText);
        Vidanimation = rootView.findViewById(R.id.vidQuestionImage);
        LLTabs = rootView.findViewById(R.id.llTabs);
        LLAnswers = rootView.findViewById(R.id.llAnswers);
        LLQuestion = rootView.findViewById(R.id.LLQuestion);
        LLBalloon = rootView.findViewById(R.id.llBalloon);
        LLBalloon.setVisibility(View.INVISIBLE);
        LLComplete = rootView.findViewById(R.id.llCompleteTrivia);
        LLComplete.setVisibility(View.INVISIBLE);
        LLTriviaIcon = rootView.findViewById(R.id.llTriviaIcon);
        LLHeader = rootView.findViewById(R.id.llHeader);
        txtHeader = (TextView) rootView.findViewById(R.id.txtHeader_1);
        txtAnswerTitle = rootView.findViewById(R.id.txtAnswerTitle);
        txtTheAnswer = rootView.findViewById(R.id.txtRightAnswer);
        txtAnswerDescription = rootView.findViewById(R.id.txtAnswerDescription);
        txtWhileYouWaiting = rootView.findViewById(R.id.txtWhileyou);

        optimizeOversizeText(rootView.findViewById(R.id.txt_trivia_challange_title));

        // Parsing must come before createTabs and the counter restore, because tabs and index
        // checks depend on questionsList. If the asset fails to load the list stays empty, no tabs
        // appear, and with a stored session count of 0 nextTriviaQuestion sees 0 == 0 and goes
        // straight to the summary.
        readXMLFiles();


        createTabs();

        // Counters are restored from preferences so a screen rebuilt mid-session resumes at the
        // same question and score.
        sumOfQuestionsPerSession = readSumOfQuestionsPerSession();
        questionIndex = readLastAnsweredQuestion();
        correctAnswersCounter = readCorrectAnswersCounter();


        // The bar shows elapsed seconds, total time minus remaining time. Example: total 300000 ms
        // and 120000 ms remaining gives round(180.0) = 180, against a max of 300000/1000 - 1 =
        // 299.
        int value = (int) Math.round((double) (GVC.getTotalTriviaTime()
                - getRemainedTimeInMillis()) / 1000);
        setProgressBarValue(value);
        setProgressBarMax((int) GVC.getTotalTriviaTime() / 1000 - 1);

        // Time counts as over when "isTriviaFinished" is set or elapsed time plus one second
        // reaches the total. Example: total 300000, start stamp 1000000, now 1299500 gives 300000
        // <= 300500, so the time-over path runs.
        if (getBooleanPref("isTriviaFinished", false) ||
                GVC.getTotalTriviaTime() <= System.currentTimeMillis() -
                        GVC.getLongPref("triviaStartTimeStamp", 0L) + 1000) {
            FBLog.v("FragTriviaChallenge", "Time is over");

            // The summary is built first and the time-up screen second, so the time-up screen's
            // button setup is what remains visible.
            triviaCompletedScreen();
            FBLog.v("FragTriviaChallenge", "triviaCompletedScreen4");
            triviaTimeIsUpScreen();
            setTriviaTitle(0L);
        } else {
            FBLog.v("FragTriviaChallenge", "getBooleanPref(IsTriviaSkipped, false) = " + getBooleanPref("IsTriviaSkipped", false));
            // A skipped trivia with time left shows only the summary and no question.
            if (!getBooleanPref("IsTriviaSkipped", false)) {
                nextTriviaQuestion();
            } else {
                triviaCompletedScreen();
                FBLog.v("FragTriviaChallenge", "triviaCompletedScreen3");
            }

        }

        return rootView;
    }

    /**
     * Builds one tab image per parsed question, each with width 0 and weight 1/size so they share
     * the row equally; the view id is the tab position and only the first starts marked current.
     */
    private void createTabs() {
        imgTabs = new ArrayList<>();
        for (int j = 0; j < questionsList.size(); j++) {
            ImageView image = new ImageView(getMainActivity());
            image.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f / questionsList.size()));
            image.setId(j);
            image.setImageResource(j == 0 ? R.drawable.img_trivia_current : R.drawable.img_trivia_not_done);
            LLTabs.addView(image);
            imgTabs.add(image);
        }
    }

    /**
     * When time is already up the trivia service is cancelled and the title shows zero time.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isTriviaTimeUp) {
            getMainActivity().cancelTriviaService();
            setTriviaTitle(0L);
        } else {
            setTriviaTitle();
        }
        // A non-external trivia that was skipped and has run out of time leaves immediately
        // through onNextClicked, skipping the rest of the resume setup.
        if (!isExternalTrivia && isTriviaTimeUp && getBooleanPref("IsTriviaSkipped", false)) {
            onNextClicked();
            return;
        }

        setNavRatio(1f, 1f);

        // Guarded because questionIndex can equal the list size, and the list can be empty if the
        // XML failed.
        if (questionIndex < questionsList.size())
            startAnimationVideoSetting(questionsList.get(questionIndex).getQImage());

        // The answer area is shown only when buttons exist, so the summary and feedback states
        // keep it hidden.
        if (LLAnswers.getChildCount() > 0) {
            LLAnswers.setVisibility(View.VISIBLE);
        } else {
            LLAnswers.setVisibility(View.GONE);
        }
        // onNextClicked clears this flag again before leaving the trivia.
        postIsTriviaInBackground = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        setNavRatio(1f, 1f);

        GVC.getTimerInProcess();
        GVC.cancelAlarm(getContext());
        // Saving the index here lets a screen rebuilt after pausing resume at the same question.
        saveLastAnsweredQuestion(questionIndex);
        resetPrefs();

    }


    /**
     * The session ends once the persisted answered count equals the number of questions. Example:
     * with 10 questions the tenth answer raises the count to 10 and the next call shows the
     * summary instead of new buttons.
     */
    private void nextTriviaQuestion() {
        LLAnswers.setVisibility(View.VISIBLE);
        if (readSumOfQuestionsPerSession() == questionsList.size()) {
            setBackButtonEnabled(false);
            triviaCompletedScreen();
            FBLog.v("FragTriviaChallenge", "triviaCompletedScreen5");

        } else {
            answerButtonsSetup(false);
        }
    }

    /**
     * Saves the session count first so it is stored even when this call ends in the summary;
     * isBack is true only when called from onBackClicked and changes the log suffixes.
     */
    private void answerButtonsSetup(boolean isBack) {
        saveSumOfQuestionsPerSession(sumOfQuestionsPerSession);
        FBLog.v("FragTriviaChallenge", "sumOfQuestionsPerSession" + (isBack ? "4" : "1") + "-" + sumOfQuestionsPerSession);
        FBLog.d(getClass().getSimpleName(), "correct: " + correctAnswersCounter
                + "\nquestion number: " + questionIndex
                + "\nsize: " + questionsList.size()
                + "\nsumOfQuestionsPerSession: " + sumOfQuestionsPerSession
                + "\n" + calculateCorrectAnswerPercentage() + "%");

        // Questions cycle: after the last one the index equals the size and wraps to 0. Example:
        // 10 questions, index 10 becomes 0, so the next session starts again at the first
        // question.
        if (questionIndex == questionsList.size())
            questionIndex = 0;


        if (questionIndex < questionsList.size()) {
            TVQText.setText(questionsList.get(questionIndex).getQText());
            startAnimationVideoSetting(questionsList.get(questionIndex).getQImage());

            // Tabs before the current question are marked done, and tabs after it not done.
            for (int j = 0; j < imgTabs.size(); j++) {
                imgTabs.get(j).setImageResource(j < questionIndex ? R.drawable.img_trivia_done
                        : j == questionIndex ? R.drawable.img_trivia_current : R.drawable.img_trivia_not_done);
            }

            // Height weight for the answer row: it starts at 1 and grows by 1.3 for each long
            // answer, so two long answers give 1.69.
            float weight = 1f;
            if (questionsList.get(questionIndex).getAnswers().size() > 0) {
                // Back and Next are hidden while answers are on screen, so the only way forward is
                // to pick an answer.
                setNavBackNext(View.GONE);
                LLAnswers.setVisibility(View.VISIBLE);
            }
            // Button ids start at 1, so each id is the answer's 1-based position and can be
            // compared directly with the question's RightAnswer value.
            int answerId = 1;
            // Grey level for the button backgrounds, dropping 19 per button, so buttons go 99, 80,
            // 61, 42 and so on from the first.
            int i = 99;
            final ArrayList<AppCompatButton> buttonsList = new ArrayList<AppCompatButton>();
            for (TriviaAnswerModel ans : questionsList.get(questionIndex).getAnswers()) {
                AppCompatButton answerBtn = new AppCompatButton(getMainActivity());
                if (isBack) {
                    answerBtn.setLayoutParams(new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1f / questionsList.get(questionIndex).getAnswers().size()));
                } else {
                    answerBtn.setLayoutParams(new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1f / questionsList.get(questionIndex).getAnswers().size()));
                }
                answerBtn.setTypeface(null, Typeface.BOLD);
                answerBtn.setPadding(20, 5, 20, 5);
                answerBtn.setText(ans.getanswer());
                answerBtn.setBackgroundColor(Color.rgb(i, i, i));
                answerBtn.setId(answerId);
                i = i - 19;
                // kept invisible until all buttons share the smallest text size
                answerBtn.setTextColor(Color.TRANSPARENT);
                answerBtn.setOnClickListener(onAnswerClickListener);
                buttonsList.add(answerBtn);
                LLAnswers.addView(answerBtn);
                answerId++;
                answerBtn.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);

                String ansText = ans.getanswer();
                // Line limits by text shape: a single word gets 1 line, text with spaces under 30
                // characters gets 3, and longer text gets 4 and makes the answer row taller.
                if(!ansText.contains(" ")){
                    answerBtn.setMaxLines(1);
                } else if(ansText.length() < 30){
                    answerBtn.setMaxLines(3);
                } else {
                    answerBtn.setMaxLines(4);
                    weight *= 1.3f;
                }

                // Each button starts at size 20 before optimizeOversizeText adjusts it; the
                // delayed step below then brings them all to one size.
                answerBtn.setTextSize(20f);
                optimizeOversizeText(answerBtn);
            }

            // Height 0 with the computed weight lets the weight alone set the answer row's share
            // of the parent's height.
            LLAnswers.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, weight
            ));

            // Posted 50 ms later on the main looper, after the buttons have been added, to
            // equalize text sizes and then reveal the text in white; if anything throws, the
            // exception is ignored and the text keeps its transparent color.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        adjustAllToSmallestTextSize(buttonsList.toArray(new AppCompatButton[buttonsList.size()]));
                        for (AppCompatButton btn : buttonsList) {
                            btn.setTextColor(Color.WHITE);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 50);

        } else {
            triviaCompletedScreen();
            FBLog.v("FragTriviaChallenge", "triviaCompletedScreen" + (isBack ? "1" : "6"));
        }
    }

    /**
     * Marks time as up both in memory and in the persisted "isTriviaFinished" flag, which sends a
     * later onCreateView down the time-over path.
     */
    private void triviaTimeIsUpScreen() {
        isTriviaTimeUp = true;
        FBLog.v("FragTriviaChallenge", "sumOfQuestionsPerSession2-" + sumOfQuestionsPerSession);
        putPref("isTriviaFinished", true);
        // A skipped non-external trivia leaves right away, but only while the app is in the
        // foreground; otherwise onResume handles the exit when the user returns.
        if (!isExternalTrivia && getBooleanPref("IsTriviaSkipped", false)) {
            if (!GVC.isAppInBackground)
                onNextClicked();
        } else {
            // Otherwise the bar is filled to its max, the answers are hidden and Next is enabled
            // as the way to leave.
            super.setProgressBarValue(getProgressBarMax());

            LLAnswers.setVisibility(View.GONE);
            setNavBackNext(View.VISIBLE);
            setNextButtonEnabled(true);
            // External trivia offers a start-over back button, which runs onBackClicked to begin a
            // new round; non-external trivia has no back option.
            if (GVC.isExternalTrivia) {
                setBackButton(getResString(R.string.btn_triviachallenge_start_over));
                setBackButton(View.VISIBLE);
                setBackButtonEnabled(true);
            } else {
                setBackButton(View.GONE);
                setBackButtonEnabled(false);
                setNextButton(getResString(R.string.btn_next1));
                txtHeader.setText(getResString(R.string.txt_triviachallenge_completed_title_universal));
                txtHeader.setVisibility(View.VISIBLE);
            }
            LLHeader.setVisibility(View.GONE);

            txtWhileYouWaiting.setVisibility(View.INVISIBLE);
            if (!GVC.isAppInBackground)
                getMainActivity().cancelTriviaService();
            GVC.startAlarm(getContext());
            setTriviaTitle(0L);
        }
    }

    /**
     * Shows the score summary from the persisted counters, hides the question area and configures
     * the navigation buttons. isTriviaCompleted makes onNextClicked take the exit path instead of
     * advancing.
     */
    private void triviaCompletedScreen() {
        isTriviaCompleted = true;
        TextView txtCompleted = (TextView) rootView.findViewById(R.id.txtCompleted);
        TextView txtCorrectly = (TextView) rootView.findViewById(R.id.txtCorrectly);
        TextView txtGoodJob = (TextView) rootView.findViewById(R.id.txtGoodJob);

        txtCorrectly.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txtCompleted.setVisibility(View.GONE);

        // Example: 7 correct out of 10 answered gives 70 and the message reads "... 7 ... 10 ...
        // 70%!" around the localized fragments.
        int percentage = calculateCorrectAnswerPercentage();

        String str = getResString(R.string.txt_triviachallenge_completed_message3) + " " + readCorrectAnswersCounter() + " " + getResString(R.string.txt_triviachallenge_completed_outof) + " "
                + readSumOfQuestionsPerSession() + " " + Langs.stringsHtml.get("txt_triviachallenge_completed_message4") + " " + percentage + "%!";

        txtCorrectly.setText(Html.fromHtml(str));

        // No answers at all (zero correct and an in-memory session count of zero) gets its own
        // pair of messages instead of a 0% score.
        if (readCorrectAnswersCounter() == 0 && sumOfQuestionsPerSession == 0) {
            txtCorrectly.setText(Html.fromHtml(Langs.stringsHtml.get("txt_triviachallenge_completed_message7")));
            txtGoodJob.setText(Html.fromHtml(getResString(R.string.txt_triviachallenge_completed_message8)));

        } else if (percentage > 60) {
            txtGoodJob.setText(Html.fromHtml(getResString(R.string.txt_triviachallenge_completed_message5)));

        } else {
            txtGoodJob.setText(Html.fromHtml(getResString(R.string.txt_triviachallenge_completed_message6)));
        }
        saveSumOfQuestionsPerSession(sumOfQuestionsPerSession);
        FBLog.v("FragTriviaChallenge", "sumOfQuestionsPerSession3-" + sumOfQuestionsPerSession);

        txtWhileYouWaiting.setText(Html.fromHtml(getResString(R.string.txt_triviachallenge_completed_pleasewait)));
        txtWhileYouWaiting.setTextColor(getResColor(R.color.red));
        txtWhileYouWaiting.setTypeface(Typeface.createFromAsset(getMainActivity().getAssets(), "fonts/gotham_medium.ttf"));
        txtWhileYouWaiting.setTextSize(18);
        txtWhileYouWaiting.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


        LLQuestion.setVisibility(View.INVISIBLE);
        Vidanimation.setVisibility(View.INVISIBLE);
        txtExit.setVisibility(View.GONE);
        LLComplete.setVisibility(View.VISIBLE);
        LLHeader.setVisibility(View.GONE);
        LLTriviaIcon.setVisibility(View.VISIBLE);

        LLBalloon.setVisibility(View.INVISIBLE);
        LLAnswers.removeAllViews();
        LLAnswers.setVisibility(View.GONE);
        FBLog.d(getClass().getSimpleName(), "complete screen correct: " + correctAnswersCounter
                + "\nquestion number: " + questionIndex
                + "\nsize: " + questionsList.size()
                + "\nsumOfQuestionsPerSession: " + sumOfQuestionsPerSession + "\n"
                + calculateCorrectAnswerPercentage() + "%");
        // Back stays disabled once every question has been answered this session, so the summary
        // cannot be reopened into another question.
        if (questionsList.size() == readSumOfQuestionsPerSession()) {
            setBackButtonEnabled(false);
        }
        setBackButton(getResString(R.string.btn_triviachallenge_back));
        // External trivia can exit at once; non-external Next stays disabled outside demo mode
        // until the time-up screen enables it.
        if (GVC.isExternalTrivia) {
            setNextButtonEnabled(true);
            setNextButton(getResString(R.string.btn_triviachallenge_exit));
        } else {
            if (GVC.getDemoMode()) {
                setNextButtonEnabled(true);
            } else {
                setNextButtonEnabled(false);
            }
            setNextButton(getResString(R.string.btn_next));
        }

    }

    /**
     * Reads "<locale>/trivia.xml" from the assets into questionsList; parse or IO errors are only
     * printed, leaving whatever questions were added before the failure.
     */
    private void readXMLFiles() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            // The asset folder follows the current language, so each language needs its own trivia
            // file.
            triviaInputStream = getMainActivity().getAssets().open(Langs.getLang().localeName() + "/trivia.xml");
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            InputStreamReader input = new InputStreamReader(triviaInputStream);
            xpp.setInput(input);
            parseXML(xpp);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            if (triviaInputStream != null) {
                try {
                    triviaInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Expects each <question RightAnswer="n"> to hold questionText, questionImageName, answer
     * elements, and then answerDescription. A question is stored only if answerDescription was
     * seen, because that tag clears questionFound and the closing tag checks it; child tags after
     * answerDescription are ignored.
     */
    private void parseXML(XmlPullParser myParser) {
        int event;
        try {
            event = myParser.getEventType();
            List<TriviaAnswerModel> tmpAnswerList = new ArrayList<>();
            String qText = "", aDescription = "", qImage = "";
            // Text fields are not cleared between questions, so one that omits a child keeps the
            // previous question's value; only the answer list is replaced after each stored
            // question.
            boolean questionFound = false;
            int qRightAnswer = 0;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (event) {
                    // The "question" tag name is matched case-sensitively here but
                    // case-insensitively at the closing tag.
                    case XmlPullParser.START_TAG:
                        name = myParser.getName();
                        if (name.equals("question")) {
                            qRightAnswer = Integer.parseInt(myParser.getAttributeValue(null, "RightAnswer"));
                            questionFound = true;
                        } else if (questionFound) {
                            if (name.equals("questionText")) {
                                // nextText leaves the parser on the element's end tag, so the
                                // next() at the bottom of the loop moves past it.
                                qText = myParser.nextText();
                            } else if (name.equals("questionImageName")) {
                                qImage = myParser.nextText();
                            } else if (name.equals("answer")) {
                                tmpAnswerList.add(new TriviaAnswerModel(myParser.nextText()));
                            } else if (name.equals("answerDescription")) {
                                aDescription = myParser.nextText();
                                questionFound = false;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = myParser.getName();
                        if (!questionFound && name.equalsIgnoreCase("question")) {
                            TriviaQuestionModel triviaQuestionModelTmp = new TriviaQuestionModel();
                            triviaQuestionModelTmp.setQText(qText);
                            triviaQuestionModelTmp.setADescription(aDescription);
                            triviaQuestionModelTmp.setAnswers(tmpAnswerList);
                            triviaQuestionModelTmp.setQRightAnswer(qRightAnswer);
                            triviaQuestionModelTmp.setQImage(qImage);
                            questionsList.add(triviaQuestionModelTmp);
                            triviaQuestionModelTmp = new TriviaQuestionModel();
                            // A fresh list is needed because the stored model keeps a reference to
                            // the old one.
                            tmpAnswerList = new ArrayList<>();
                        }
                        break;
                }
                event = myParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only adds a debug log of the value and current max before the normal update.
     */
    @Override
    public void setProgressBarValue(int i) {
        FBLog.d(TAG, "i:" + i + " | PB.max:" + getProgressBarMax());
        super.setProgressBarValue(i);
    }

    /**
     * Plays "<name>.mp4" through GVC's asset URI without media controls; a failure is logged and
     * the view is left as it was.
     */
    private void startAnimationVideoSetting(String v) {
        Vidanimation.setMediaController(null);


        try {
            Uri uri = GVC.getVideoAssetUri(v + ".mp4");
            Vidanimation.setVideoURI(uri);
            Vidanimation.start();
        } catch (Exception e) {
            FBLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }


        Vidanimation.requestFocus();
        // Restarting on completion makes the question video loop for as long as it is shown.
        Vidanimation.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Vidanimation.start();
            }
        });
    }

    private void saveCorrectAnswersCounter(int correctAnswersCounter) {
        putPref("triv_ca", correctAnswersCounter);
    }

    private int readCorrectAnswersCounter() {
        return getIntPref("triv_ca", 0);
    }

    private void saveLastAnsweredQuestion(int questionIndex) {
        FBLog.d(TAG, "-> saveLastAnsweredQuestion: " + questionIndex);
        putPref("triv_laq", questionIndex);
    }

    /**
     * A debug jump value is a 1-based question number turned into a 0-based index and clamped at
     * 0: a jump of 5 gives index 4 and a jump of 0 gives 0.
     */
    private int readLastAnsweredQuestion() {
        if (GVC.debug.triviaQuestionIndexJump != null) {
            return Math.max(0, GVC.debug.triviaQuestionIndexJump - 1);
        }
        int laq = getIntPref("triv_laq", 0);
        FBLog.d(TAG, "-> readLastAnsweredQuestion: " + laq);
        return laq;
    }

    private void saveQustionsPerSessionCounter(int questionsPerSession) {
        putPref("triv_qps", questionsPerSession);
    }

    private int readQustionsPerSessionCounter() {
        return getIntPref("triv_qps", 0);
    }

    /**
     * Stored under the same key as the LAST_ANSWERED_QUESTION_PER_SESSION constant, holding the
     * session's answered count.
     */
    private void saveSumOfQuestionsPerSession(int questionsSum) {
        putPref("triv_laqps", questionsSum);
    }

    private int readSumOfQuestionsPerSession() {
        return getIntPref("triv_laqps", 0);
    }

    /**
     * Uses float division and truncates. Example: 7 of 9 gives 77.7 and returns 77; with nothing
     * answered, 0f/0f is NaN, which casts to 0.
     */
    private int calculateCorrectAnswerPercentage() {
        return (int) (((float) readCorrectAnswersCounter() / (float) readSumOfQuestionsPerSession()) * 100);
    }

    /**
     * Zeroes the session and correct counts but keeps questionIndex, so the next trivia round
     * continues from the next unasked question.
     */
    private void preExitTrivia() {
        saveSumOfQuestionsPerSession(0);
        saveLastAnsweredQuestion(questionIndex);
        saveCorrectAnswersCounter(0);
        GVC.cancelAlarm(getContext());
    }

    /**
     * Same bar maximum formula as onCreateView, applied when a new round starts after time ran
     * out.
     */
    private void resetTimer() {
        FBLog.d(TAG, "-> resetTimer");
        setTriviaTitle();
        setProgressBarMax((int) (GVC.getTotalTriviaTime() / 1000) - 1);
    }


    /**
     * Handles any answer button: it counts one more session answer, advances the index before
     * scoring (so questionIndex - 1 is the answered question), shows the feedback balloon with the
     * right answer and its description, and enables Next.
     */
    View.OnClickListener onAnswerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAnswerClicked = true;
            setNavBackNext(View.VISIBLE);
            setBackButton(View.GONE);
            setNextButton(getResString(R.string.btn_next1));
            setNextButtonEnabled(true);

            btnNext.setBackground(btnBack.getBackground());

            LLAnswers.setVisibility(View.GONE);
            LLAnswers.removeAllViews();
            // The count is saved right away so a screen rebuilt before Next is pressed still
            // counts this answer.
            sumOfQuestionsPerSession++;
            saveSumOfQuestionsPerSession(sumOfQuestionsPerSession);

            // Saving the advanced index means a screen rebuilt now resumes at the following
            // question, not the answered one.
            questionIndex++;
            if (questionIndex - 1 == questionsList.size()) {
                saveLastAnsweredQuestion(0);
            }
            saveLastAnsweredQuestion(questionIndex);

            // button ids are the 1-based answer positions
            if (v.getId() == questionsList.get(questionIndex - 1).getQRightAnswer()) {
                // RightAnswer is 1-based while the answer list is 0-based, so RightAnswer 3 shows
                // answers.get(2).
                LLBalloon.setVisibility(View.VISIBLE);
                txtAnswerTitle.setText(getResString(R.string.txt_triviachallenge_title_correct));
                txtAnswerTitle.setTextColor(getResColor(R.color.green));
                txtTheAnswer.setText(Html.fromHtml(getResString(R.string.txt_triviachallenge_theanswer) + "\n" +
                        questionsList.get(questionIndex - 1).getAnswers().get(questionsList.get(questionIndex - 1).getQRightAnswer() - 1).getanswer()));
                txtAnswerDescription.setText(questionsList.get(questionIndex - 1).getADescription());

                // Only correct answers raise and persist the correct count; wrong answers change
                // nothing but the balloon text.
                correctAnswersCounter++;
                saveCorrectAnswersCounter(correctAnswersCounter);

            } else {
                LLBalloon.setVisibility(View.VISIBLE);
                txtAnswerTitle.setText(getResString(R.string.txt_triviachallenge_title_notcorrect));
                txtAnswerTitle.setTextColor(getResColor(R.color.red));
                txtTheAnswer.setText(Html.fromHtml(getResString(R.string.txt_triviachallenge_therightanswer) + "\n" +
                        questionsList.get(questionIndex - 1).getAnswers().get(questionsList.get(questionIndex - 1).getQRightAnswer() - 1).getanswer()));
                txtAnswerDescription.setText(questionsList.get(questionIndex - 1).getADescription());
            }
        }
    };


    /**
     * Handles the skip text only: it shows the summary with back and next visible.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.txtSkip) {
                setBackButton(View.VISIBLE);
                setNavBackNext(View.VISIBLE);
                LLAnswers.setVisibility(View.GONE);
                // The persisted skip flag sends later onCreateView, onResume and time-up handling
                // to the summary or straight to exit.
                putPref("IsTriviaSkipped", true);
                triviaCompletedScreen();
                FBLog.v("FragTriviaChallenge", "triviaCompletedScreen2");

            }
        }
    };

    /**
     * Returns from the summary or time-up screen to the question view at the current index,
     * clearing the completed and skip flags and restoring the waiting message style.
     */
    @Override
    public void onBackClicked() {
        // For external trivia whose time is up, the service is restarted so a new timed round
        // begins.
        if(isExternalTrivia && isTriviaTimeUp) {
            GVC.cancelAlarm(getContext());
            getMainActivity().startTriviaService(true);
        }
        isTriviaCompleted = false;
        putPref("IsTriviaSkipped", false);

        LLQuestion.setVisibility(View.VISIBLE);
        LLAnswers.setVisibility(View.VISIBLE);
        Vidanimation.setVisibility(View.VISIBLE);
        txtWhileYouWaiting.setVisibility(View.VISIBLE);
        txtWhileYouWaiting.setText(getResString(R.string.txt_triviachallenge_message2));
        txtWhileYouWaiting.setTextSize(15);
        txtWhileYouWaiting.setTextColor(getResColor(R.color.SILVERI));
        txtWhileYouWaiting.setGravity(Gravity.LEFT);
        if (questionIndex < questionsList.size())
            startAnimationVideoSetting(questionsList.get(questionIndex).getQImage());
        txtExit.setVisibility(View.VISIBLE);
        txtHeader.setVisibility(View.GONE);
        setBackButton(View.GONE);
        LLComplete.setVisibility(View.GONE);

        LLHeader.setVisibility(View.VISIBLE);
        LLTriviaIcon.setVisibility(View.GONE);
        LLTabs.setVisibility(View.GONE);

        // Rebuilds the answer buttons; this also saves the current session count, which the
        // external reset below then overwrites with 0.
        answerButtonsSetup(true);
        // Starting over after time ran out clears the flag and the bar; external trivia also
        // zeroes its score so the new round counts from nothing.
        if(isTriviaTimeUp) {
            isTriviaTimeUp = false;
            resetTimer();
            if(isExternalTrivia) {
                correctAnswersCounter = 0;
                sumOfQuestionsPerSession = 0;
                saveCorrectAnswersCounter(correctAnswersCounter);
                saveSumOfQuestionsPerSession(sumOfQuestionsPerSession);
            }
        }
    }


    /**
     * Next has two roles: advance to another question right after an answer, or leave the trivia
     * when time is up, the summary is shown or no answer was just given.
     */
    @Override
    public void onNextClicked() {
        FBLog.d(TAG, "isAnswerClicked: " + isAnswerClicked);
        FBLog.d(TAG, "isTriviaTimeUp: " + isTriviaTimeUp);
        FBLog.d(TAG, "isTriviaCompleted: " + isTriviaCompleted);
        // All three conditions are needed; after time-up or the summary, Next always takes the
        // exit path even if an answer was clicked.
        if (isAnswerClicked && !isTriviaTimeUp && !isTriviaCompleted) {
            isAnswerClicked = false;
            LLAnswers.removeAllViews();
            LLBalloon.setVisibility(View.INVISIBLE);
            nextTriviaQuestion();
        } else {
            // Stores the total trivia time in seconds and clears postIsTriviaInBackground before
            // leaving.
            putPref("remaining_time_sec", GVC.getTotalTriviaTime()/1000);
            postIsTriviaInBackground = false;
            if (GVC.isExternalTrivia) {
                // Next is disabled while the confirmation dialog is open and re-enabled when it is
                // dismissed, whether or not the user confirmed.
                btnNext.setEnabled(false);
                showCustomDialogRound(new AlertStyle1(AlertStyle1.EXIT_TRIVIA) {
                    @Override
                    public void onNextButtonClicked() {
                        super.onNextButtonClicked();
                        preExitTrivia();
                        getMainActivity().cancelTriviaService();
                        GVC.putPref("isTriviaCompleted", true);
                        GVC.putPref("isTriviaFinished", false);
                        callFragment(prevFragment);
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        btnNext.setEnabled(true);
                    }
                });
            } else {
                preExitTrivia();
                getMainActivity().cancelTriviaService();
                GVC.putPref("isTriviaCompleted", true);
                GVC.putPref("isTriviaFinished", false);
                callFragment(new FragStep4A());
            }
        }
    }

    /**
     * Timer expiry runs the summary and then the time-up screen, the same order as the time-over
     * path in onCreateView.
     */
    @Override
    protected void onTimerFinished() {
        super.onTimerFinished();
        FBLog.v("FragTriviaChallenge", "triviaCompletedScreen");
        triviaCompletedScreen();
        triviaTimeIsUpScreen();
    }

}
