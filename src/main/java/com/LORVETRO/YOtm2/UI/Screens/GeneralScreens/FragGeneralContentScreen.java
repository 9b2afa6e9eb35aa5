package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.more_on_item_data.ContentItemData;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.HtmlView;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract card screen whose cards come from a per-locale XML file. Card 0 is always open and
 * shown in a text view. Every other card collapses and expands from its header, in an HtmlView,
 * and only one of them is open at a time.
 */
public abstract class FragGeneralContentScreen extends FragGeneralScreen {

    //////////////////////////////////////////////////////////
    //                  Variables                           //
    //////////////////////////////////////////////////////////

    // handler class variables
    ListView listViewCards;
    DrawerLayout mDrawerLayout;
    FrameLayout layoutListParent;
    /**
     * At -1, no card past the first starts expanded, because the expand loop only compares it
     * against indexes above 0.
     */
    private int selected_index = -1;
    /**
     * Holds the last card toggled by its header, or -1 before any toggle. The next header toggle
     * on a different card collapses this one first.
     */
    private int selected_index_last = -1;

    // list adapter
    private CustomBaseAdapter customBaseAdapter;
    private CustomOnScrollListener customOnScrollListener;

    // json data object
    private ContentItemData itemData;

    // other variables
    protected View rootView;
    /**
     * Counts runs of the post-scroll resume step; it is reset to 0 on each onCreateView.
     */
    private int loadingAttempts;

    // resources String values
    private String txtReadMore;
    private String txtReadLess;

    // configurable content variables
    protected String fileName;
    protected int dominantColor;
    protected String category;
    protected String defaultCategory = "general";
    protected Map<String, FragGeneralScreen> fragmentLinksMap = new HashMap<>();
    protected Map<String, String> urlLinksMap = new HashMap<>();
    protected Map<String, String> replaceStringsMap = new HashMap<>();
    /**
     * While false, setParagraphContent(0, …) only restyles card 0 and leaves its text unset. The
     * post-scroll step turns it on once the rows exist.
     */
    private AtomicBoolean enableFirstParagraphLoading = new AtomicBoolean(false);


    //////////////////////////////////////////////////////////
    //                  Override Methods                    //
    //////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set unique layout ID
        setLayoutID(R.layout.fragment_general_content_screen);

        // set extended listener object
        setOnClickListener(onClickListener);

        // assign layout to variable
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        enableMenu(true);

        // handler class specific initial setup
        listViewCards = (ListView)rootView.findViewById(R.id.listCards);
        layoutListParent = (FrameLayout) rootView.findViewById(R.id.layListParent);
        // The subclass hooks run before the resource path and ContentItemData are built. fileName
        // and category must therefore be assigned in initVariables or updateCategory, not
        // afterwards.
        _initVariables();

        // reference handler-subclass variables
        initVariables();

        // update category
        updateCategory();

        // initialize JSON data object
        String resourceFilePath = Langs.getLang().localeName() + "/" + fileName + ".xml";
        itemData = new ContentItemData(getMainActivity(), resourceFilePath, category);

        // update title
        setTitle(itemData.screen_title);

        // JSON data over-write - expand state
        for (int i = 0; i < itemData.cards.size(); i++) {
            // Card 0 is always expanded. A later card is expanded only if its index equals
            // selected_index.
            ContentItemData.Card card = itemData.cards.get(i);
            if (i > 0) {
                card.expand_state = selected_index == i;
            } else {
                card.expand_state = true;
            }
        }

        // create list view
        updateListView(itemData.cards.size());

        // auto scroll listview
        listViewCards.setVisibility(View.INVISIBLE);
        // The list stays invisible behind the progress bar while it is scrolled to the end and
        // back. The per-row arrays and itemViews are only filled in getView, so the rows must be
        // built before card 0's paragraph is set.
        final View loadingScreen = rootView.findViewById(R.id.progressBar);
        loadingScreen.setVisibility(View.VISIBLE);

        // auto-scroll data
        getMainActivity().navBackNext.setVisibility(View.INVISIBLE);
        // Attempts are counted from zero for this screen instance.
        loadingAttempts = 0;

        // do scroll after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // scroll time calc
                int scrollTimeTemp;
                float calc;
                try {
                    // calculate total height
                    calc = ((View)customBaseAdapter.getItem(1)).getMeasuredHeight() * (customBaseAdapter.getCount() - 1) + ((View)customBaseAdapter.getItem(0)).getMeasuredHeight();
                    calc /= GVC.getScreenHeight();
                    calc *= 245.173f;
                    calc *= 1f;
                    scrollTimeTemp = (int) calc;

                    // ensure has a positive value
                    if (scrollTimeTemp <= 0) {
                        scrollTimeTemp = 300;
                    }
                } catch(Exception ignored){
                    // This covers fewer than two rows (getItem(1) out of bounds) and a row view
                    // not yet inflated (null). Both fall back to 300 ms.
                    scrollTimeTemp = 300;
                }

                // ensure has a maximum value
                final int scrollTime = Math.min(scrollTimeTemp, 5000);

                // scrollTime is positive here and capped at 5000 ms.
                try {
                    FBLog._d(TAG, "scrollTime: " + scrollTime);
                    listViewCards.smoothScrollToPositionFromTop(customBaseAdapter.cards.size(), 0, scrollTime);
                    listViewCards.setSelection(customBaseAdapter.cards.size());
                } catch (Exception e) {
                    FBLog.eF(TAG, "auto loading scroll error: " + e.getMessage());
                    return;
                }

                // do after all scroll was done
                final Runnable mResumeTranslations = new Runnable() {
                    @Override
                    public void run() {
                        // The attempt is counted before the try, so a run that throws is still
                        // counted.
                        loadingAttempts++;
                        try {
                            listViewCards.setSelection(0);

                            // do the first paragraph pre-loading
                            enableFirstParagraphLoading.set(true);
                            customBaseAdapter.setParagraphContent(0, customBaseAdapter.cards.get(0).paragraph_1);

                            // make alterations visible
                            loadingScreen.setVisibility(View.GONE);
                            getMainActivity().navBackNext.setVisibility(View.VISIBLE);
                            listViewCards.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            // Up to five runs in total are made, each failed run retrying after
                            // scrollTime + 100 ms. After the fifth failure the screen calls back
                            // its fragment instead.
                            if (loadingAttempts <= 4) {
                                new Handler(Looper.getMainLooper()).postDelayed(this, scrollTime + 100);
                            } else {
                                FBLog.eF(TAG,"auto loading scroll error. calling back frag");
                                callBackFragment();
                            }
                        }
                    }
                };

                // ensure that the scroll was done
                new Handler(Looper.getMainLooper()).postDelayed(mResumeTranslations, scrollTime + 20);
            }
        }, 150);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // retrieve dynamic strings
        txtReadMore = getResString(R.string.txt_more_on_read_more);
        txtReadLess = getResString(R.string.txt_more_on_read_less);
    }

    // update list view data
    private void updateListView(int view_items_number) {

        // A new adapter replaces any earlier one. Its row count is fixed when it is built, one row
        // per card.
        customBaseAdapter = new CustomBaseAdapter(view_items_number);
        listViewCards.setAdapter(customBaseAdapter);

        // add on-scroll listener
        customOnScrollListener = new CustomOnScrollListener();
        listViewCards.setOnScrollListener(customOnScrollListener);
    }

    //////////////////////////////////////////////////////////
    //                  Regular Methods                     //
    //////////////////////////////////////////////////////////

    /**
     * Method to set the file name
     */
    protected void setFileName(String file) {
        this.fileName = file;
    }

    /**
     * Method to set the dominant app color
     * @param resourceID the resource ID
     */
    protected void setDominantColor(int resourceID) {
        this.dominantColor = getResColor(resourceID);
    }

    /**
     * Method to add a fragment link
     * @param stringID the resource ID of the link text
     * @param fragment the callback fragment data
     */
    protected void addFragmentLink(Integer stringID, FragGeneralScreen fragment) {
        // The key is the resolved link text, and paragraphs are matched on that text. Adding the
        // same text again replaces the earlier fragment. Links are only attached in
        // setParagraphContent, so paragraphs already set do not pick up a link added later.
        fragmentLinksMap.put(getResString(stringID), fragment);
    }

    /**
     * Method to add a URL link
     * @param stringID the resource ID of the link text
     * @param url the link data
     */
    protected void addURLLink(Integer stringID, String url) {
        // The key is the resolved link text; the same text replaces the earlier URL.
        urlLinksMap.put(getResString(stringID), url);
    }

    /**
     * Method to remove a fragment link from the map
     * @param stringID the link string to remove
     */
    protected void removeFragmentLink(Integer stringID) {
        // The link is removed by its resolved text, the same key addFragmentLink stored.
        fragmentLinksMap.remove(getResString(stringID.intValue()));
    }

    /**
     * Method to remove a URL link from the map
     * @param stringID the link URL text
     */
    protected void removeURLLink(Integer stringID) {
        urlLinksMap.remove(getResString(stringID.intValue()));
    }

    /**
     * Method to add a replacement key-phrase for a paragraph
     * @param string the initial string key magic-phrase
     * @param replacement the new replacement strings to override
     */
    protected void addReplaceString(String string, String replacement) {
        // Replacements apply to paragraph text before apostrophes are escaped. HashMap iteration
        // gives no fixed order between keys.
        replaceStringsMap.put(string, replacement);
    }

    /**
     * Method to set a view's height
     * @param view the view to resize
     * @param height the height to set - in pixels
     */
    protected void setViewHeight(View view, int height) {
        // declare new layout params
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // set specific height
        params.height = height;
        // apply params to view
        view.setLayoutParams(params);
    }

    /**
     * Method to set view margins
     * @param view the view to edit
     * @param left the left margin
     * @param top the top margin
     * @param right the right margin
     * @param bottom the bottom margin
     */
    protected void setViewMargins(View view, Integer left, Integer top, Integer right, Integer bottom) {
        // get the layout params
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // check which margins to keep
        if (left == null) {
            // A null argument keeps that side's current margin. For example, (null, 6dp, null,
            // null) changes only the top. The view must have ConstraintLayout params.
            left = params.leftMargin;
        }
        if (top == null) {
            top = params.topMargin;
        }
        if (right == null) {
            right = params.rightMargin;
        }
        if (bottom == null) {
            bottom = params.bottomMargin;
        }
        // set the margins to the params
        params.setMargins(left, top, right, bottom);
        // apply the new params
        view.setLayoutParams(params);
    }

    //////////////////////////////////////////////////////////
    //                      Subclass                        //
    //////////////////////////////////////////////////////////

    // empty constructor
    public FragGeneralContentScreen() {
        // The category can still be replaced by updateCategory during onCreateView.
        category = defaultCategory;
    }

    // constructor with category
    public FragGeneralContentScreen(String category) {
        this.category = category;
    }

    // on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // ensure that navNext is visible
        try {
            // onCreateView hides the nav bar until loading completes. This restores it if the
            // screen is destroyed earlier, ignoring failures such as an activity that is already
            // gone.
            getMainActivity().navBackNext.setVisibility(View.VISIBLE);
        } catch(Exception ignored) {}
    }

    /**
     * Method to initialize handler specific variables
     */
    private void _initVariables() {}
    /**
     * Method to initialize variables, for use in the subclass
     */
    protected void initVariables() {}
    /**
     * Method to update the JSON read category. should be overridden for non-default category
     */
    protected void updateCategory() {}

    //////////////////////////////////////////////////////////
    //                  inner classes                       //
    //////////////////////////////////////////////////////////

    private class CustomOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // paragraph 1 pre-loading
            int index = firstVisibleItem + visibleItemCount;
            if (index == totalItemCount) {
                index++;
                if (itemData.cards.size() > index) {
                    customBaseAdapter.setParagraphContent(
                            index,
                            itemData.cards.get(index).paragraph_1
                    );
                }
            }

        }
    }

    /**
     * Keeps one array slot per card position for each row widget. Methods given a position only
     * work once getView has run for that position; otherwise the slot is null.
     */
    private class CustomBaseAdapter extends BaseAdapter {

        final int items_amount;

        // list view item data
        final ArrayList<ContentItemData.Card> cards;
        final View[] itemViews;
        final ImageView[] imgCard;
        final ImageView[] imgToggle;
        final Space[] spcTitle;
        final TextView[] txtTitle;
        final TextView[] txtReadMore;
        final HtmlView[] htmlViewParagraph;
        final CustomTextViewLink[] textViewLinkParagraph;
        final FrameLayout[] layParagraph;

        CustomBaseAdapter(int items_amount) {
            this.items_amount = items_amount;

            // initialize the constants
            itemViews = new View[items_amount];
            imgCard = new ImageView[items_amount];
            imgToggle = new ImageView[items_amount];
            spcTitle = new Space[items_amount];
            txtTitle = new TextView[items_amount];
            txtReadMore = new TextView[items_amount];
            htmlViewParagraph = new HtmlView[items_amount];
            textViewLinkParagraph = new CustomTextViewLink[items_amount];
            layParagraph = new FrameLayout[items_amount];

            // initialize the view data
            cards = itemData.cards;
        }

        @Override
        public int getCount() {
            return items_amount;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row view inflated for this position, or null if none has been inflated
            // yet.
            return itemViews[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int itemIndex, View convertView, ViewGroup parent) {
            FBLog.i(TAG,"-> getView");
            View view;

            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.custom_listview_item_content, null);
                // Only freshly inflated rows are recorded. A recycled convertView leaves the slot
                // as it was.
                itemViews[itemIndex] = view;
            } else {
                view = convertView;
            }

            // item data reference
            imgCard[itemIndex] = view.findViewById(R.id.imgCard);
            FrameLayout frameToggle = view.findViewById(R.id.frameToggle);
            imgToggle[itemIndex] = view.findViewById(R.id.imgToggle);
            spcTitle[itemIndex] = view.findViewById(R.id.spcTitle);
            txtTitle[itemIndex] = view.findViewById(R.id.txtTitle);
            // The first HtmlView found for a position is kept for good, even if a later getView
            // passes in another row view.
            if (htmlViewParagraph[itemIndex] == null) {
                FBLog.d(TAG,"create htmlView");
                htmlViewParagraph[itemIndex] = view.findViewById(R.id.webViewParagraph);
            }
            textViewLinkParagraph[itemIndex] = view.findViewById(R.id.textViewLinkParagraph);
            layParagraph[itemIndex] = view.findViewById(R.id.layParagraph);
            txtReadMore[itemIndex] = view.findViewById(R.id.txtReadMore);
            ImageView topFillerMain = view.findViewById(R.id.topFillerMain);
            ImageView bottomFillerMain = view.findViewById(R.id.bottomFillerMain);
            ImageView topFiller = view.findViewById(R.id.topFiller);
            ImageView bottomFiller = view.findViewById(R.id.bottomFiller);

            // initial setup
            topFiller.setVisibility(View.INVISIBLE);
            bottomFillerMain.setBackgroundColor(getResColor(R.color.background_screen_color));

            // logic and content data
            final ContentItemData.Card card = cards.get(itemIndex);

            // Card 0 has no toggle. Without a title, the title shrinks to zero height with a 6 dp
            // top margin and loses its spacer.
            if (itemIndex == 0) {
                // card has no toggle button
                frameToggle.setVisibility(View.GONE);
                if (card.title == null) {
                    setViewMargins(txtTitle[itemIndex], null, dpToPX(6), null, null);
                    txtTitle[itemIndex].setHeight(0);
                    spcTitle[itemIndex].setVisibility(View.GONE);
                }

                // first card has big top height
                setViewHeight(topFillerMain, dpToPX(22));
                // first card bottom height
                setViewHeight(bottomFillerMain, dpToPX(18));

            } else {
                // card has toggle button
                frameToggle.setVisibility(View.VISIBLE);

                // all other cards have no top margin height
                setViewHeight(topFillerMain, dpToPX(0));

                // With a single card this branch never runs, since card 0 takes the first branch.
                // The last card of several gets the 22 dp bottom. Middle cards get a transparent
                // 12 dp bottom, and card 1 also shows the top filler.
                if (itemIndex == items_amount - 1) {
                    // last card has big bottom height
                    bottomFiller.setVisibility(View.VISIBLE);
                    setViewHeight(bottomFillerMain, dpToPX(22));
                } else {
                    bottomFiller.setVisibility(View.INVISIBLE);
                    if (itemIndex == 1) {
                        topFiller.setVisibility(View.VISIBLE);
                    }
                    bottomFillerMain.setBackgroundColor(getResColor(R.color.TRANSPARENT));
                    setViewHeight(bottomFillerMain, dpToPX(12));
                }
            }
            txtTitle[itemIndex].setText(card.title);
            txtReadMore[itemIndex].setVisibility(View.GONE);

            // The paragraph is hidden first. setCardExpandState then shows it again for card 0 or
            // an expanded card.
            setParagraphGone(itemIndex);

            // set up initial paragraph state
            FBLog.d(TAG, "itemIndex: " + itemIndex + " | card.expand_state: " + card.expand_state);
            setCardExpandState(card, itemIndex, card.expand_state);

            txtReadMore[itemIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // paragraph extended read setup
                    itemData.cards.get(itemIndex).expand_read = setCardExpandRead(card, itemIndex, !card.expand_read, card.expand_state);
                }
            });

            // define the on-click listener
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // card expand state definition
                    performHeaderClick(card, itemIndex);
                }
            };
            frameToggle.setOnClickListener(clickListener);
            txtTitle[itemIndex].setOnClickListener(clickListener);

            FBLog.i(TAG,"<- getView");
            return view;
        }

        // other functions
        private void performHeaderClick(final ContentItemData.Card card, final int itemIndex) {
            // Header clicks on card 0 change nothing; only the log lines run.
            if (itemIndex > 0) {
                // only items greater than zero can be expanded by their header
                if (selected_index_last != -1 && selected_index_last != itemIndex) {
                    // collapse previously expanded item
                    ContentItemData.Card cardPreviouslyExpanded = itemData.cards.get(selected_index_last);
                    cardPreviouslyExpanded.expand_state = setCardExpandState(cardPreviouslyExpanded, selected_index_last,false);
                }
                // toggle expand or collapse
                ContentItemData.Card cardNew = itemData.cards.get(itemIndex);
                cardNew.expand_state = setCardExpandState(cardNew, itemIndex, !card.expand_state);
                // update state index
                selected_index_last = itemIndex;
                // An expanded card jumps so its header sits at the top.
                if (cardNew.expand_state) {
                    // auto-scroll to card's header if expanded
                    listViewCards.setSelection(itemIndex);
                }
            }

            // log the paragraph visibility state
            FBLog.d(TAG, "itemIndex: " + itemIndex);
            FBLog.d(TAG, "\thtmlViewParagraph.visibility: " + htmlViewParagraph[itemIndex].getVisibility());
            FBLog.d(TAG, "\thtmlViewParagraph.superVisibility: " + htmlViewParagraph[itemIndex].getSuperVisibility());
        }

        // paragraph state handler class
        private boolean setCardExpandState(ContentItemData.Card card, int itemIndex, boolean expand_state) {
            // ensure the card has the data already
            card.expand_state = expand_state;

            // paragraph extended read setup
            card.expand_read = setCardExpandRead(card, itemIndex, card.expand_read, card.expand_state);
            // The read state is applied before a collapse resets it. A collapsed card therefore
            // shows paragraph_1 only, and the next expand starts short.
            if (itemIndex > 0) {
                // paragraph expansion setup
                if (expand_state) {
                    setParagraphVisible(itemIndex);
                    setViewHeight(spcTitle[itemIndex], dpToPX(3));
                    imgCard[itemIndex].setBackgroundResource(R.drawable.list_item_more_on_selected);
                    imgToggle[itemIndex].setImageResource(R.drawable.content_minus);
                    txtTitle[itemIndex].setTextColor(dominantColor);
                } else {
                    setParagraphGone(itemIndex);
                    setViewHeight(spcTitle[itemIndex], dpToPX(12));
                    imgCard[itemIndex].setBackgroundResource(R.drawable.list_item_more_on);
                    imgToggle[itemIndex].setImageResource(R.drawable.content_plus);
                    txtTitle[itemIndex].setTextColor(getResColor(R.color.WHITE));
                    // paragraph extended read setup
                    card.expand_read = false;
                }
            } else {
                // the first card's paragraph is always visible
                setParagraphVisible(itemIndex);
            }

            // update dynamic colors
            setDrawableColor(R.drawable.content_minus, dominantColor);
            // Both tints are re-applied with dominantColor on every state change.
            setDrawableShapeColor(R.drawable.list_item_more_on_selected, R.id.underline, dominantColor);

            // Returns the requested state so callers can store it in one step.
            return expand_state;
        }

        private boolean setCardExpandRead(ContentItemData.Card card, int itemIndex, boolean read_state, boolean expand_state) {

            // A null paragraph_1 leaves the content as it was. The full text is paragraph_1, a
            // space, then paragraph_2, and is only shown when the card is both read and expanded.
            if (card.paragraph_1 != null) {
                if (read_state && expand_state) {
                    setParagraphContent(itemIndex, card.paragraph_1 + " " + card.paragraph_2);
                    txtReadMore[itemIndex].setText(txtReadLess);
                } else {
                    setParagraphContent(itemIndex, card.paragraph_1);
                    txtReadMore[itemIndex].setText(FragGeneralContentScreen.this.txtReadMore);
                }
            }

            // The read-more label shows only on an expanded card that has a paragraph_2.
            if (!card.expand_state || card.paragraph_2 == null) {
                txtReadMore[itemIndex].setVisibility(View.GONE);
            } else {
                txtReadMore[itemIndex].setVisibility(View.VISIBLE);
            }

           return read_state;
        }

        /**
         * Card 0 uses the link text view; all other cards use the HtmlView.
         */
        public void setParagraphVisible(int itemIndex) {
            if (itemIndex == 0) {
                textViewLinkParagraph[itemIndex].setVisibility(View.VISIBLE);
                htmlViewParagraph[itemIndex].setVisibility(View.GONE);
            } else {
                htmlViewParagraph[itemIndex].setVisibility(View.VISIBLE);
                textViewLinkParagraph[itemIndex].setVisibility(View.GONE);
            }
        }
        public void setParagraphGone(int itemIndex) {
            if (itemIndex == 0) {
                textViewLinkParagraph[itemIndex].setVisibility(View.GONE);
            } else {
                htmlViewParagraph[itemIndex].setVisibility(View.GONE);
            }
        }
        /**
         * html must not be null. Replacements run first, then every ' becomes &#39;, including
         * apostrophes that came from replacement values.
         */
        public void setParagraphContent(int itemIndex, String html) {
            // special characters replacements handler
            html = replaceStrings(html, replaceStringsMap).replace("'", "&#39;");

            if (itemIndex == 0) {
                // text view data settings
                if (enableFirstParagraphLoading.get()) {
                    // set text with only regular tags
                    FBLog.i(TAG,"-> setParagraphContent: text");
                    // CR, tab and newline are removed, so "a\nb" becomes "ab".
                    String cleaned = html.replaceAll("[\r\t\n]","");
                    FBLog.d(TAG,"-> setParagraphContent: " + cleaned);
                    textViewLinkParagraph[itemIndex].setText(cleaned);
                    textViewLinkParagraph[itemIndex].setupOriginalLinks(null, true);
                }
                textViewLinkParagraph[itemIndex].setLinkTextColor(dominantColor);
                textViewLinkParagraph[itemIndex].setVisibility(View.VISIBLE);
                htmlViewParagraph[itemIndex].setVisibility(View.GONE);
            } else {
                // html view data settings
                FBLog.i(TAG,"-> setParagraphContent: html: " + html.split(" ", 2)[0]);
                htmlViewParagraph[itemIndex].setContent(html);
                htmlViewParagraph[itemIndex].setLinkTextColor(dominantColor);
                htmlViewParagraph[itemIndex].setVisibility(View.VISIBLE);
                textViewLinkParagraph[itemIndex].setVisibility(View.GONE);
            }

            // add links to paragraph if exists
            addFragmentsLinks(itemIndex, fragmentLinksMap);
            addURLsLinks(itemIndex, urlLinksMap);

        }

        // special links data grant-access handler
        private void addFragmentsLinks(final int itemIndex, Map<String, FragGeneralScreen> fragments) {
            // A null or empty map adds no links.
            if (fragments == null) {return;}
            // iterate the fragments and add them as link callbacks
            for (Map.Entry<String, FragGeneralScreen> entry : fragments.entrySet()) {
                addFragmentLink(itemIndex, entry.getKey(), entry.getValue());
            }
        }
        private void addFragmentLink(final int itemIndex, String text, final FragGeneralScreen fragment) {
            ViewLinkAction viewLinkAction = new ViewLinkAction() {
                @Override
                public void run() {
                    callFragmentWithBack(fragment);
                }
            };
            // give call-back link
            if (itemIndex == 0) {
                // view link for text view
                textViewLinkParagraph[itemIndex].addLink(
                     text,
                     viewLinkAction
                );
            } else {
                // view link for html view
                htmlViewParagraph[itemIndex].addLink(
                     text,
                     viewLinkAction
                );
            }
        }
        private void addURLsLinks(final int itemIndex, Map<String, String> urls) {
            if (urls == null) {return;}
            // iterate the URLs and add them as link callbacks
            for (Map.Entry<String, String> entry : urls.entrySet()) {
                addURLLink(itemIndex, entry.getKey(), entry.getValue());
            }
        }
        private void addURLLink(final int itemIndex, String text, final String URL) {
            ViewLinkAction viewLinkAction = new ViewLinkAction() {
                @Override
                public void run() {
                    openLinkInBrowser(URL);
                }
            };
            // give call-back link
            if (itemIndex == 0) {
                // view link for text view
                textViewLinkParagraph[itemIndex].addLink(
                        text,
                        viewLinkAction
                );
            } else {
                // view link for html view
                htmlViewParagraph[itemIndex].addLink(
                        text,
                        viewLinkAction
                );
            }
        }
        /**
         * Keys are replaced one after another, so a later key also matches text an earlier
         * replacement inserted.
         */
        private String replaceStrings(String html, Map<String, String> replaceHashMap) {
            // check if has strings to replace
            if (replaceHashMap == null) {return html;}
            // iterate each of these string and replace them individually
            for (Map.Entry<String, String> entry : replaceHashMap.entrySet()) {
                html = html.replace(entry.getKey(), entry.getValue());
            }
            return html;
        }
    }
}
