// Stand-in for the card library's LinearListView, written for this project: a vertical LinearLayout holding a card's rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {
	public LinearListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
