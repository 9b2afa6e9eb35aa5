/*
 * Fertility tools menu: a list of six cards, each with an icon and title from two parallel
 * resource arrays; tapping a card pushes the matching content screen with back navigation.
 * onCreateView binds the list through an inline BaseAdapter. The first time the screen is built in
 * the process, it plays an intro scroll from the last card back to the top. Next goes to FragHome
 * without a back entry.
 */
package com.LORVETRO.YOtm2.UI.Screens.MainScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragFemaleFactor;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragFertilityFocusedDiet;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragPregnancyFocusedLifestyle;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragPreparingForTheDoctor;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragSettingTheMood;
import com.LORVETRO.YOtm2.UI.Screens.ContentScreens.FragSexFriendlyExercise;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

public class FragFertilityTools extends FragGeneralScreen {
	private FrameLayout cardItem;
	private TextView txtCard;
	private ImageView icnCard;
	private ListView listCards;


	/**
	 * Static, so every instance shares it for the life of the process; it is cleared after the
	 * first intro scroll, so later visits open at the top with no animation.
	 */
	private static boolean enableIntroAutoScroll=true;

    /**
     * Indexed by list position together with card_text_id, so both arrays and the switch in
     * getView must keep the same order and length.
     */
    int[] icon_id={ R.drawable.img_fertility_tools_item_0,
                    R.drawable.img_fertility_tools_item_1,
	                R.drawable.img_fertility_tools_item_2,
                    R.drawable.img_fertility_tools_item_3,
                    R.drawable.img_fertility_tools_item_4,
                    R.drawable.img_fertility_tools_item_5
	};

	int[] card_text_id={ R.string.txt_fertility_tools_item_title_0,
                         R.string.txt_fertility_tools_item_title_1,
	                     R.string.txt_fertility_tools_item_title_2,
                         R.string.txt_fertility_tools_item_title_3,
                         R.string.txt_fertility_tools_item_title_4,
                         R.string.txt_fertility_tools_item_title_5
	};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	setLayoutID(R.layout.fragment_fertility_tools);
    	rootView=super.onCreateView(inflater, container, savedInstanceState);
		setTitle(getResString(R.string.scrn_fertility_tools));
		setNextButton(getResString(R.string.btn_home));
		setBackButton(getResString(R.string.btn_back));

		listCards = (ListView)rootView.findViewById(R.id.listCards);

		updateListView();

    	if (enableIntroAutoScroll)
		{
			// With six titles this jumps to index 5, which gives the posted runnable a distance to
			// animate back over 1000 ms.
			listCards.setSelection(card_text_id.length-1);//Scrolls to the last item, then animates back to the top
			addPostViewEvent(new Runnable() {
				@Override public void run() {
					try
					{
						listCards.smoothScrollToPositionFromTop(0,0,1000);
						// Cleared only after the scroll call returns; if it throws, the flag stays
						// set and the intro plays on the next visit.
						enableIntroAutoScroll=false;
					}
					catch(Exception e)
					{
					}
				}
			});
		}
		return rootView;
    }

	@Override public void onStart() {
		super.onStart();
	}

	private void setCardsCorners(FrameLayout card)
	{
		card.setClipToOutline(true);
	}


    private void updateListView()
	{
		// The row count comes from card_text_id, so icon_id must have at least this many entries.
		final int items_amount=card_text_id.length;

		BaseAdapter adapter = new BaseAdapter()
		{
			@Override
			public int getCount() {
				return items_amount;
			}

			@Override
			public Object getItem(int i) {
				return null;
			}

			@Override
			public long getItemId(int i) {
				return 0;
			}

			@Override

			public View getView(final int itemIndex, View view, ViewGroup viewGroup)
			{
				// Rows are recycled. Every binding below overwrites the listener, image and text,
				// so a reused view shows nothing from its previous row.
				if (view == null) {
					view =  LayoutInflater.from(getContext()).inflate(R.layout.custom_listview_item_fertility_tools, null);
				}

                // A fresh listener is built for each binding so it captures this row's itemIndex;
                // the cases follow the order of the icon and title arrays.
                View.OnClickListener cardClickListener = new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        switch (itemIndex)
                        {
							case 0:
                                callFragmentWithBack(new FragFemaleFactor());
								break;
                            case 1:
                                callFragmentWithBack(new FragFertilityFocusedDiet());
                                break;
                            case 2:
                                callFragmentWithBack(new FragSexFriendlyExercise());
                                break;
                            case 3:
                                callFragmentWithBack(new FragPregnancyFocusedLifestyle());
                                break;
                            case 4:
                                callFragmentWithBack(new FragSettingTheMood());
                                break;
                            case 5:
                                callFragmentWithBack(new FragPreparingForTheDoctor());
								break;

                            default:
                                break;
                        }
                    }
                };

                cardItem=(FrameLayout)view.findViewById(R.id.cardItem);
				cardItem.setOnClickListener(cardClickListener);
				// Clips the card's children to its outline, which by default follows the
				// background shape.
				setCardsCorners(cardItem);

				txtCard=(TextView)view.findViewById(R.id.txtCard);
				icnCard=(ImageView)view.findViewById(R.id.icnCard);

				icnCard.setImageResource(icon_id[itemIndex]);
				txtCard.setText(card_text_id[itemIndex]);

                // Target size is the row's original text size minus 1sp, converted to sp. Example: 16sp
                // at scale 2 is 32px, and 32 − 2 = 30px gives 15sp.
                if (txtCard.getTag(R.id.txtCard) == null) {
                    // Keeps the first measured pixel size on the TextView itself, so a recycled
                    // row already shrunk by optimizeOversizeText starts again from the layout size
                    // instead of shrinking further on each rebinding.
                    txtCard.setTag(R.id.txtCard, txtCard.getTextSize());
                }
                optimizeOversizeText(txtCard,pxToSp((Float)txtCard.getTag(R.id.txtCard) - spToPx(1))); //adjusts font size to fit inside TextView

				return view;
			}
		};
        listCards.setAdapter(adapter);
	}

	@Override
	public void onNextClicked()
	{
		// Replaces this screen with FragHome without a back entry, unlike the card taps.
		callFragment(new FragHome());
	}
}
