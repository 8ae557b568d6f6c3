/*
 * Shortcuts for reading strings, colors, drawables, ids and dimensions through the static
 * YohoApp.context, so that context must be set before the first call. Also holds small view
 * helpers: hiding the soft keyboard, moving an EditText cursor and summing the stacked height of a
 * layout's children.
 */
package com.jaldabex.fetalmovement.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaldabex.fetalmovement.YohoApp;

import java.util.Formatter;

public class ViewUtils {
    
    public static String format(String message, Object... arg) {
        // Builds a new Formatter on each call, so calls share no state; it formats with the
        // default locale.
        return new Formatter().format(message, arg).toString();
    }
    
    public static String format(int messageId, Object... arg) {
        return new Formatter().format(getText(messageId), arg).toString();
    }

    public static String getText(int id) {
        return YohoApp.context.getResources().getString(id);
    }

    public static int getColor(int id) {
        return YohoApp.context.getResources().getColor(id);
    }

    public static ColorStateList getColors(int id){
        // Returns null if the resource cannot be read or parsed as a color state list; the
        // exception is only printed.
        ColorStateList cl = null;
        try {
            XmlResourceParser xrp = YohoApp.context.getResources().getXml(id);
            cl = ColorStateList.createFromXml(YohoApp.context.getResources(), xrp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cl;
    }
    
    public static Drawable getDrawable(int id) {
    	return YohoApp.context.getResources().getDrawable(id);
    }

    public static int getId(String variableName, String type) {
        int id = YohoApp.context.getResources().getIdentifier(variableName, type,
                YohoApp.context.getPackageName());
        // getIdentifier reports a missing resource as 0, which is mapped to -1 here, so callers
        // test for -1.
        return id == 0 ? -1 : id;
    }
    
    public static int getInteger(int id){
    	return YohoApp.context.getResources().getInteger(id);
    }
    
    public static float getDimens(int id){
    	return YohoApp.context.getResources().getDimension(id);
    }
    
    public static void hideSoftKeyboard(Context context, EditText editText){
		// A null editText makes this a no-op.
		if(null != editText){
			InputMethodManager inputMethodManager = 
			(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
    
    /**
     * 光标移动到结尾
     * @param editText
     */
    public static void showSoftKeyboardDelayed(Context context, final EditText editText,
                                               long delayTime){
    	// Only posts a task that, after delayTime milliseconds, moves the cursor to the end of the
    	// text; context is not used.
    	editText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				editText.setSelection( editText.getText().toString().length());
			}
		}, delayTime);
	}

    /** 
     * 计算LinearLayout中所有子控件的总高度 
     */
    public static int getChildrenHeight(ViewGroup parentView) {
        // Adds the height plus top and bottom margins of each child that is not GONE, so INVISIBLE
        // children still count. Heights are 0 until layout has run. Example: visible children of
        // 40 and 60 px with 8 px margins on each side give 40 + 60 + 32 = 132. Each child's
        // LayoutParams must be LinearLayout.LayoutParams, or the cast throws ClassCastException.
        int childCount = parentView.getChildCount();
        int sum = 0;
        for (int i = 0; i < childCount; i++) {
            View itemView = parentView.getChildAt(i);
            if (itemView.getVisibility() != View.GONE) {
                int h = itemView.getHeight();
                sum += h;
                // 得到该布局文件中在XML文件中指定的Margin，需要强制转换为LinearLayout.LayoutParams
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                if (layoutParams != null) {
                    sum += (layoutParams.topMargin + layoutParams.bottomMargin);
                }
            }
        }
        return sum;
    }
}
