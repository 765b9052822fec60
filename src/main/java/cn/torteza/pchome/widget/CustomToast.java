/*
 * Builds a short-duration Toast that shows a custom inflated layout, centred unless setGravity
 * overrides it. Callers get one from create, chain setText and setGravity, which return the same
 * instance, then call show.
 */
package cn.torteza.pchome.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.torteza.pchome.R;

public class CustomToast  {

	private Toast toast;
	private View view;

	/**
	 * 创建toast
	 */
	public static CustomToast create(Context context){
		return new CustomToast(context);
	}

	
	
	/**
	 * Looks the text view up inside the inflated layout on each call.
	 */
	public CustomToast setText(CharSequence content){
		((TextView)view.findViewById(R.id.tvToastContent)).setText(content);
		return this;
	}
	
	
	
	public void show(){
		toast.show();
	}
	
	@SuppressLint("InflateParams")
	private CustomToast(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout root's own layout attributes are not applied.
		view = inflater.inflate(R.layout.view_toast_layout, null);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0,0);
	}

	public CustomToast setGravity(int gravity, int xOffset, int yOffset){
		toast.setGravity(gravity, xOffset, yOffset);
		return this;
	}

	
}
