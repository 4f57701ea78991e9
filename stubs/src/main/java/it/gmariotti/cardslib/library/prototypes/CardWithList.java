// Stand-in for the card library's CardWithList class, written for this project.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public abstract class CardWithList extends Card {
	public CardHeader cardHeader;
	public List<ListObject> cardRows;

	public CardWithList(Context context) {
		super(context);
	}

	/** Builds the header and the rows. */
	public void init() {
		initCard();
		cardHeader = initCardHeader();
		cardRows = initChildren();
	}

	public abstract void initCard();

	public abstract int getChildLayoutId();

	public abstract CardHeader initCardHeader();

	public abstract List<ListObject> initChildren();

	public abstract View setupChildView(int position, ListObject object, View convertView, ViewGroup parent);

	/** A row of the list. */
	public interface ListObject {
	}

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, ListObject object);
	}

	public static class DefaultListObject implements ListObject {
		public OnItemClickListener rowClickListener;

		/**
		 * This stub ignores card, whereas the card library's DefaultListObject keeps it as the
		 * row's parent card.
		 */
		public DefaultListObject(Card card) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			rowClickListener = listener;
		}
	}
}
