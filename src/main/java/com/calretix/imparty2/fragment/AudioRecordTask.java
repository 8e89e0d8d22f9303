/*
 * Records one voice message from the microphone into a new 3GPP/AMR file on a background thread,
 * then sends it if the user held long enough. It polls base.recording every 100 ms, so the
 * fragment stops the recording by clearing that flag. Afterwards it reads base.recordingCancelled
 * to decide whether to send. In one-to-one chats it tells the peer "recording" while capturing and
 * "online" afterwards.
 */
package com.calretix.imparty2.fragment;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.calretix.imparty2.AppUtils;
import com.calretix.imparty2.R;
import com.calretix.imparty2.data.Storage;
import com.calretix.imparty2.service.MessagingService;

import java.io.File;
import java.io.IOException;

class AudioRecordTask implements Runnable{
	final BaseMessagesFragment base;
	
	
	AudioRecordTask(BaseMessagesFragment base){
		this.base = base;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(100);
		}catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// The setters must run in this order: MediaRecorder rejects an encoder set before an
		// output format, and start() before prepare().
		File audioFile = Storage.newAudioFile();
	    MediaRecorder recorder = new MediaRecorder();
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	    recorder.setOutputFile(audioFile.getAbsolutePath());
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    try {
	    	recorder.prepare();
	    	recorder.start();
            long startTime = System.currentTimeMillis();
            if(!AppUtils.isGroupAddress(base.username)){
            	MessagingService.getInstance().sendPresence("recording", base.username);
            }
    	    while(base.recording){
    	    	base.showTimeAgo(startTime);
    	    	try {
    				Thread.sleep(100);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    	    }
    	    recorder.stop();
    	    recorder.release();

    	    if(!AppUtils.isGroupAddress(base.username)){
    	    	MessagingService.getInstance().sendPresence("online", base.username);
    	    }
    	    
    	    // Recordings of 500 ms or less are not sent; releasing 300 ms after start shows the
    	    // hold-to-record hint instead.
    	    if(!base.recordingCancelled){
    	    	if(System.currentTimeMillis() - startTime > 500){
    	    		MediaPlayer p = new MediaPlayer();
    	    		try {
						p.setDataSource(audioFile.getAbsolutePath());
						// The file is prepared in a MediaPlayer only to read its length in
						// milliseconds for sendAudio.
						p.prepare();
						MessagingService.getInstance().sendAudio(base.username, audioFile.getAbsolutePath(), p.getDuration());
						p.release();
						// Returning here skips the stop sound, so it plays only for cancelled,
						// too-short or failed recordings.
						return;
					} catch (IOException e) {
						p.release();
						base.showToast("prepare() failed");
					}
    	    	}else{
    				base.showToast("Deje pulsado para grabar");
    			}
    	    }
	    } catch (Exception e) {
	    	// A failure in prepare, start or stop lands here; the recorder is released and the
	    	// stop sound still plays below.
	    	recorder.release();
    		base.showToast("Error durning record");
    	}
	    base.playSound(R.raw.record_stop);
	}
}
