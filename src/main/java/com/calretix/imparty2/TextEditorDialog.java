/*
 * Shows a text field in an AlertDialog with a live remaining-characters counter and hands the
 * entered text to an OnTextSubmitListener. show() builds the views and the dialog, then registers
 * this object as the text watcher so that every edit runs updateCounter(). updateCounter() colors
 * the counter and enables or disables the OK button. The OK click goes to SubmitClickListener,
 * which reads inputView and maxLength from this object. Call setMaxLength() and setText() before
 * show(), or they have no effect.
 */
package com.calretix.imparty2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextEditorDialog implements TextWatcher{
	
	public interface OnTextSubmitListener{
		void onSubmit(String newText);
	}
	
	/**
	 * -1 means no limit, and the counter then stays blank.
	 */
	int maxLength = -1;
	EditText inputView;
	TextView counterView;
	AlertDialog dialog = null;

	private int defaultTextColor = 0;
	
	public void setMaxLength(int length){
		this.maxLength = length;
	}
	
	String text;
	
	public void setText(String text){
		this.text = text;
	}
	
	/**
	 * Example: maxLength 10 with 12 characters gives remaining -2, so the counter shows a red "-2"
	 * and OK is disabled. This must run only after dialog.show(), because getButton has no button
	 * before that.
	 */
	void updateCounter(){
		if(maxLength > 0){
			int remaining = maxLength - inputView.getText().length();
			if(remaining<0){
				counterView.setTextColor(Color.RED);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false); 
			}else{
				counterView.setTextColor(defaultTextColor);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true); 
			}
			counterView.setText(String.valueOf(remaining));
		}else{
			counterView.setText("");
		}
	}
	
	void show(Context ctx,final OnTextSubmitListener listener){
		LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.activity_text_editor,null);
		
		inputView = (EditText) view.findViewById(R.id.input);
		counterView = (TextView) view.findViewById(R.id.counter);
		inputView.setText(text);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok,new SubmitClickListener(this, listener));
		builder.setNegativeButton(android.R.string.cancel, null);
		dialog = builder.create();
		defaultTextColor = counterView.getTextColors().getDefaultColor();
		dialog.show();
		// The watcher is added only after setText and dialog.show(), so filling in the initial
		// text does not reach updateCounter before the OK button exists.
		inputView.addTextChangedListener(this);
		updateCounter();
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		updateCounter();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
}
