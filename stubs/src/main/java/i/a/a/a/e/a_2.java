// Stand-in for the card library's Card class, written for this project.
package i.a.a.a.e;

import android.content.Context;

public class a_2 {
	protected Context cardContext;

	public a_2(Context context) {
		cardContext = context;
	}

	public Context q() {
		return cardContext;
	}
}
