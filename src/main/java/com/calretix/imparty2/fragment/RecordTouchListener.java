/*
 * Drives hold-to-record on the record button while the text input is empty. Pressing starts
 * recording, and releasing resets the recording UI. A leftward drag past a threshold marks the
 * recording cancelled through the flag shared with the recording task.
 */
package com.calretix.imparty2.fragment;

import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calretix.imparty2.R;

class RecordTouchListener implements View.OnTouchListener {
	final BaseMessagesFragment base;
	
	
	RecordTouchListener(BaseMessagesFragment base){
		this.base = base;
	}
	
	float downX;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With text in the input, the touch is ignored here.
		if(base.messageInput.getText().length() == 0){
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				base.recordingCancelled = false;
				base.startRecording();
				
				downX = event.getX(); // gets the x coordinate of the touch which will be needed later in ACTION_MOVE
		    }else if(event.getAction() == MotionEvent.ACTION_UP){
		    	base.resetRecordingUi();
		    }else if(event.getAction() == MotionEvent.ACTION_MOVE){
				
				TextView tv = (TextView) base.getActivity().findViewById(R.id.info_audio);
				int width = (int) new TextPaint(tv.getPaint()).measureText("Desliza para Cancelar"); 
				// max is the room left for the hint to slide; e.g. a 400 px view with 150 px hint
				// text gives 250, so dragging 100 px left pads by 100 and dragging 260 px cancels.
				int max = base.getActivity().findViewById(R.id.info_audio).getWidth() - width;
				
				float difX = (downX - event.getX());
				
				if(difX > max){
					base.recordingCancelled = true;
					
					base.getActivity().findViewById(R.id.info_audio).setPadding(0, 0, max, 0);
					((TextView) base.getActivity().findViewById(R.id.info_audio)).setText("Suelta para cancelar");
				}else{
					((TextView) base.getActivity().findViewById(R.id.info_audio)).setText("Desliza para Cancelar");
					// Padding grows with the drag, pushing the hint left with the finger; moving
					// back under the threshold un-cancels.
					base.getActivity().findViewById(R.id.info_audio).setPadding(0, 0, (int) difX, 0);
					
					base.recordingCancelled = false;
				}
				
		    }
		}
		// Returning false leaves the event unconsumed, so the view's own handling still runs.
		return false;
	}

}
