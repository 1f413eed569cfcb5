// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a result that is already
// known, handed to success listeners on the main thread, posted as the real one does.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult mResult;

    public Task(TResult pResult) {
        mResult = pResult;
    }

    public Task<TResult> addOnSuccessListener(Activity pActivity, final OnSuccessListener<? super TResult> pListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pListener.onSuccess(mResult);
            }
        });
        return this;
    }
}
