package com.calretix.imparty2.service;

import android.os.Bundle;

import java.util.TimerTask;

/** Task that dispatches a bundle on every run until the given duration has passed. */
class RepeatingSendTask extends TimerTask {

  final MessagingService service;
  final Bundle bundle;
  final int durationMillis;

  long startTime = System.currentTimeMillis();

  RepeatingSendTask(MessagingService service, Bundle bundle, int durationMillis) {
    this.service = service;
    this.bundle = bundle;
    this.durationMillis = durationMillis;
  }

  @Override
  public void run() {
    service.dispatchBundle(bundle);
    if (System.currentTimeMillis() - startTime > durationMillis) {
      cancel();
    }
  }

}
