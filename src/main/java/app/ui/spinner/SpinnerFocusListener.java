package app.ui.spinner;

import android.util.Log;
import android.view.View;

import com.zallarel.control.view.detail.BrowseMainActivity;

public class SpinnerFocusListener implements View.OnFocusChangeListener{

	public SpinnerFocusListener(BrowseMainActivity activity) {
	    super();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		Log.i("spinner", "Spinner FocusChange事件被触发！");
	}
}
