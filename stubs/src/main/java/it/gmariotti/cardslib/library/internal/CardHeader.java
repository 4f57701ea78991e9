// Stand-in for the card library's CardHeader class, written for this project.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
	public int headerLayoutRes;
	public String mTitle;

	public CardHeader(Context context, int layoutRes) {
		headerLayoutRes = layoutRes;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Binds the inflated header layout; subclasses fill it. */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}
}
