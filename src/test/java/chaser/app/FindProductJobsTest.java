package chaser.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindProductJobsTest extends AppTestSupport {

	private FindProductActivity open() {
		Intent i = new Intent(App.getContext(), FindProductActivity.class).putExtra("justStarted", true);
		return Robolectric.buildActivity(FindProductActivity.class, i).setup().get();
	}

	@Test
	public void registered() throws Exception {
		newRegisteredUser("1234");
		final FindProductActivity a = open();
		final Gallery g = (Gallery) a.findViewById(R.id.fancyCoverFlow);
		final GridView grid = (GridView) a.findViewById(R.id.gridView1);
		System.out.println("count " + g.getAdapter().getCount() + " sel " + g.getSelectedItemPosition());
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null; } });
		System.out.println("grid " + grid.getAdapter().getCount());
		g.setSelection(2);
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter().getCount() == 2; } });
		System.out.println("grid " + ((chaser.app.model.Category) grid.getAdapter().getItem(0)).getName() + " children " + grid.getChildCount());
	}
}
