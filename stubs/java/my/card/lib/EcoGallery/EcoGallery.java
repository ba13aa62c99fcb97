// Replacement for the EcoGallery widget (no package is served for it): the platform Gallery plus
// an EcoGalleryAdapterView selection listener, reported through the overridable fireOnSelected().
package my.card.lib.EcoGallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class EcoGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {
	private EcoGalleryAdapterView.OnItemSelectedListener ecoListener;

	public EcoGallery(Context context) {
		super(context);
		listenToSelection();
	}

	public EcoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenToSelection();
	}

	public EcoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listenToSelection();
	}

	// Gallery's own selection notice (held back during a fling or scroll) drives fireOnSelected().
	private void listenToSelection() {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				fireOnSelected();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				fireOnSelected();
			}
		});
	}

	public void setOnItemSelectedListener(EcoGalleryAdapterView.OnItemSelectedListener listener) {
		ecoListener = listener;
	}

	public void fireOnSelected() {
		if (ecoListener == null) {
			return;
		}
		int position = getSelectedItemPosition();
		if (position == INVALID_POSITION) {
			ecoListener.onNothingSelected(this);
		} else {
			ecoListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
