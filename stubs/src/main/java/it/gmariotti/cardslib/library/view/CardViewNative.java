// Stand-in for the card library's CardViewNative, written for this project: draws a card's header and rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

/**
 * Only CardWithList cards get any content in this stub: any other card leaves the view empty,
 * unlike the card library, which draws a header and inner layout for every card.
 */
public class CardViewNative extends LinearLayout {
	public Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		boolean dark = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("THEME_DARK", false);
		GradientDrawable background = new GradientDrawable();
		background.setColor(dark ? 0xFF303030 : 0xFFFFFFFF);
		background.setCornerRadius(2 * density);
		setBackground(background);
		setElevation(2 * density);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		if (!(card instanceof CardWithList))
			return;
		CardWithList listCard = (CardWithList) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (listCard.cardHeader != null) {
			View headerView = inflater.inflate(listCard.cardHeader.headerLayoutRes, this, false);
			listCard.cardHeader.setupInnerViewElements(this, headerView);
			addView(headerView);
		}
		if (listCard.cardRows == null)
			return;
		final LinearListView listView = new LinearListView(getContext());
		for (int p = 0; p < listCard.cardRows.size(); p++) {
			final int position = p;
			final CardWithList.ListObject object = listCard.cardRows.get(p);
			final View rowView = listCard.setupChildView(p, object, inflater.inflate(listCard.getChildLayoutId(), listView, false), listView);
			if (object instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) object).rowClickListener != null) {
				final CardWithList.OnItemClickListener listener = ((CardWithList.DefaultListObject) object).rowClickListener;
				rowView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onItemClick(listView, rowView, position, object);
					}
				});
			}
			listView.addView(rowView);
		}
		addView(listView);
	}

	public void replaceCard(Card card) {
		setCard(card);
	}
}
