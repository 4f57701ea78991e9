// Stand-in for the card library's CardViewNative, written for this project: draws a card's header and rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import i.a.a.a.e.a_2;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
	public a_2 card;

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

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		if (!(card instanceof i.a.a.a.f.a_2))
			return;
		i.a.a.a.f.a_2 listCard = (i.a.a.a.f.a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (listCard.cardHeader != null) {
			View headerView = inflater.inflate(listCard.cardHeader.headerLayoutRes, this, false);
			listCard.cardHeader.m(this, headerView);
			addView(headerView);
		}
		if (listCard.cardRows == null)
			return;
		final LinearListView listView = new LinearListView(getContext());
		for (int p = 0; p < listCard.cardRows.size(); p++) {
			final int position = p;
			final i.a.a.a.f.a_2.d_2 object = listCard.cardRows.get(p);
			final View rowView = listCard.V(p, object, inflater.inflate(listCard.E(), listView, false), listView);
			if (object instanceof i.a.a.a.f.a_2.b_2 && ((i.a.a.a.f.a_2.b_2) object).rowClickListener != null) {
				final i.a.a.a.f.a_2.e listener = ((i.a.a.a.f.a_2.b_2) object).rowClickListener;
				rowView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.a(listView, rowView, position, object);
					}
				});
			}
			listView.addView(rowView);
		}
		addView(listView);
	}

	public void m(a_2 card) {
		setCard(card);
	}
}
