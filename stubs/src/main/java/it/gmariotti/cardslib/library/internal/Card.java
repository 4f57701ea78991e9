// Stand-in for the card library's Card class, written for this project.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected Context cardContext;

	public Card(Context context) {
		cardContext = context;
	}

	public Context getContext() {
		return cardContext;
	}
}
