/*
 * Offers eight place categories in a title-less dialog and reports the tapped one to a listener as
 * a fixed index, an icon drawable id and a localized label. ButterKnife wires each layout item to
 * its handler through CategoryPickerDialog_ViewBinding, and every handler dismisses the dialog
 * after notifying. The listener is assigned through setCategoryPikerListener after construction;
 * without it, a tap only closes the dialog.
 */
package com.ralmeria.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.R;

public class CategoryPickerDialog extends Dialog {

	private CategoryPikerListener categoryPikerListener;
	private Context context;
	public CategoryPickerDialog(Context context) {
		super(context);
		this.context = context;
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_category_picker);
		// Binding needs the content view to be set already, because click targets are looked up in
		// the window's view tree.
		ButterKnife.bind(this);
	}


	@OnClick(R.id.location_search_dogpark)
	public void onLocationSearchItem1() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(0,
					R.drawable.search_icon_color_dogpark2x,
					context.getResources().getString(R.string.ui_location_search_dogpark));
		}
		// Runs even with no listener, so each tap closes the dialog.
		dismiss();
	}

	@OnClick(R.id.location_search_vetservice)
	public void onLocationSearchItem2() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(1,
					R.drawable.search_icon_color_vet2x,
					context.getResources().getString(R.string.ui_location_search_vetsevice));
		}
		dismiss();
	}

	@OnClick(R.id.location_search_pet_supplies)
	public void onLocationSearchItem3() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(2,
					R.drawable.search_icon_color_petsupply2x,
					context.getResources().getString(R.string.ui_location_search_petsupplies));
		}
		dismiss();
	}

	@OnClick(R.id.location_search_shop_business)
	public void onLocationSearchItem4() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(3,
					R.drawable.search_icon_color_shops2x,
					context.getResources().getString(R.string.ui_location_search_shop_business));
		}
		dismiss();
	}

	@OnClick(R.id.location_search_bars_restaurants)
	public void onLocationSearchItem5() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(4,
					R.drawable.search_icon_color_restaurant2x,
					context.getResources().getString(R.string.ui_location_search_bar_restaurant));
		}
		dismiss();
	}

	@OnClick(R.id.location_search_hotels)
	public void onLocationSearchItem6() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(5,
					R.drawable.search_icon_color_hotels2x,
					context.getResources().getString(R.string.ui_location_search_hotel));
		}
		dismiss();
	}

	@OnClick(R.id.location_search_apt_buildings)
	public void onLocationSearchItem7() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(6,
					R.drawable.search_icon_color_appartments2x,
					context.getResources().getString(R.string.ui_location_search_apt_building));
		}
		dismiss();
	}

	@OnClick(R.id.location_search_daycare)
	public void onLocationSearchItem8() {
		if(categoryPikerListener != null){
			categoryPikerListener.onCategoryPick(7,
					R.drawable.search_icon_color_daycare2x,
					context.getResources().getString(R.string.ui_location_search_daycare));
		}
		dismiss();
	}



	public interface CategoryPikerListener{
		void onCategoryPick(int type, int drawableId, String displayName);
	}

	/**
	 * May be passed null to stop notifications; taps still dismiss the dialog.
	 */
	public void setCategoryPikerListener(CategoryPikerListener categoryPikerListener) {
		this.categoryPikerListener = categoryPikerListener;
	}
}
