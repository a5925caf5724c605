package app.ui.spinner;

import android.view.View;
import android.widget.AdapterView;

import com.zallarel.camera.MyApplication;
import com.zallarel.control.view.detail.BrowseMainActivity;

public class ExposureSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final BrowseMainActivity activity;

	public ExposureSpinnerListener(BrowseMainActivity activity) {
        this.activity = activity;
    }

	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MyApplication.controlClient.exposure(position);
		parent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
		parent.setVisibility(View.VISIBLE);
	}

}
