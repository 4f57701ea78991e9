// Stand-in for the card library's CardWithList class, written for this project.
package i.a.a.a.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import it.gmariotti.cardslib.library.prototypes.LinearListView;

public abstract class a_2 extends i.a.a.a.e.a_2 {
	public i.a.a.a.e.d_2 cardHeader;
	public List<d_2> cardRows;

	public a_2(Context context) {
		super(context);
	}

	/** Builds the header and the rows. */
	public void L() {
		M();
		cardHeader = N();
		cardRows = O();
	}

	public abstract void M();

	public abstract int E();

	public abstract i.a.a.a.e.d_2 N();

	public abstract List<d_2> O();

	public abstract View V(int position, d_2 object, View convertView, ViewGroup parent);

	/** A row of the list. */
	public interface d_2 {
	}

	public interface e {
		void a(LinearListView parent, View view, int position, d_2 object);
	}

	public static class b_2 implements d_2 {
		public e rowClickListener;

		public b_2(i.a.a.a.e.a_2 card) {
		}

		public void b(e listener) {
			rowClickListener = listener;
		}
	}
}
