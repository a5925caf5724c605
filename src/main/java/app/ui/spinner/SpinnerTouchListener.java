package app.ui.spinner;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zallarel.control.view.detail.BrowseMainActivity;

public class SpinnerTouchListener implements View.OnTouchListener {

	public SpinnerTouchListener(BrowseMainActivity activity) {
	    super();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Log.i("spinner", "Spinner Touch事件被触发!");
		return false;
	}
}
