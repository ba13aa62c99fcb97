// Replacement for the EcoGallery widget's adapter-view type (no package is served for it): only
// the selection listener type that callers use, implemented by EcoGallery.
package my.card.lib.EcoGallery;

import android.view.View;
import android.widget.Adapter;

public interface EcoGalleryAdapterView<T extends Adapter> {

	interface OnItemSelectedListener {
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}
}
