// Stand-in for the card library's CardHeader class, written for this project.
package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class d_2 {
	public int headerLayoutRes;
	public String f_4;

	public d_2(Context context, int layoutRes) {
		headerLayoutRes = layoutRes;
	}

	public void h(String title) {
		f_4 = title;
	}

	/** Binds the inflated header layout; subclasses fill it. */
	public void m(ViewGroup parent, View view) {
	}
}
