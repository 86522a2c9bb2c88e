/*
 * Runs a queue of QueryRunner steps that all write into one shared IndicatorResult, for an
 * IndicatorProcessor that schedules requests. query() polls runners in order while the processor's
 * isRunning flag stays set. It sends onPublishResult after runners that ask for it and ends with
 * onIndicatorResult once the queue is drained. When validateRequest() fails, the request re-adds
 * itself to the processor instead of reporting. setProcessor() must be called before query(),
 * which uses getProcessor() without a null check.
 */
package com.android.htccontacts.indicator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Subclasses supply close() and may override validateRequest(), onExecutingStatusChanged() and
 * reQueueAll(); the defaults here accept every request or do nothing.
 */
abstract public class IndicatorRequest {
    protected IndicatorProcessor mProcessor; 
    protected IndicatorResult mResult;
    /**
     * Held weakly so a pending request does not keep its listener alive; each callback calls get()
     * and skips delivery when it returns null.
     */
    protected WeakReference<IndicatorResultListener> mListener;
    protected Context mContext;
    protected boolean mShouldQuery;
    protected boolean mIsExecuting;
    protected Queue<QueryRunner> mQueryQueue; 
        
    public IndicatorRequest(Context context, 
        IndicatorResultListener listener, 
        Bundle bundle) {
        mContext = context;
        mListener = new WeakReference<IndicatorResultListener>(listener);
        mShouldQuery = true;
        mQueryQueue = new LinkedList<QueryRunner>();
        mResult = new IndicatorResult(bundle);
        mIsExecuting = false;
    }
    
    public void setProcessor(IndicatorProcessor processor) {
        mProcessor = processor;
    }
    
    public IndicatorProcessor getProcessor() {
        return mProcessor;
    }
    public void setShouldQuery(boolean shouldQuery) {
        mShouldQuery = shouldQuery;
    }
    
    public boolean shouldQuery() {
        return mShouldQuery;
    }
    
    protected boolean validateRequest() {
        // No validation currently
        return true;
    }
    
    public abstract void close();
    
    // Derived class should override this function
    protected void onExecutingStatusChanged(boolean isExecuting) {
        
    }
    
    private void changeExecutingStatus(boolean isExecuting) {
        mIsExecuting = isExecuting;
        onExecutingStatusChanged(mIsExecuting);
    }
    
    public void query() {
        // An empty queue returns at once, with no executing-status change and no listener
        // callback.
        if (mQueryQueue.isEmpty()) 
            return;
        
        changeExecutingStatus(true);
        
        try {
            // The flag is checked before each runner, so stopping the processor takes effect
            // between runners, never in the middle of one.
            while (getProcessor().isRunning) {       
                QueryRunner runner = mQueryQueue.poll();
                if (runner == null)
                    break;
                runner.query(mResult);
                // Status is reset before re-adding so the processor gets back a request that is
                // not executing; runners not yet polled stay queued.
                if (!validateRequest()) {
                    changeExecutingStatus(false);
                    Log.w("IndicatorRequest", "The running request " + toString() + " is no longer valid... requeue it!");
                    // First, re-queue all queries
                    reQueueAll();
                    getProcessor().addRequest(this);    
                    return;
                }
                if (runner.toPublishResult()) {
                    IndicatorResultListener listener = mListener.get();
                    if (listener != null) listener.onPublishResult(getResult());    
                }
            }
        } catch(NoSuchElementException e) {
            // poll() returns null rather than throwing, so this only catches the exception
            // escaping a runner or listener; the final handling below still runs.
            Log.e("IndicatorRequest", e.toString(), e);
        }
        
        // When stopped, partially collected counts and publish values are discarded and no final
        // callback is made.
        if (!getProcessor().isRunning) { 
            mResult.clearResult();
            changeExecutingStatus(false);
        } else {
            IndicatorResultListener listener = mListener.get();
            if (listener != null) {
                if (validateRequest())  {
                    listener.onIndicatorResult(getResult());
                }
                else {
                    Log.w("IndicatorRequest", "The running request " + toString() + " is no longer valid... requeue it!");
                    reQueueAll();
                    getProcessor().addRequest(this);
                }
            }
            changeExecutingStatus(false);
        }
    }
        
    public IndicatorResult getResult() {
        return mResult;
    }
    
    public void changeBundle(Bundle newBundle) {
        mResult.setBundle(newBundle);
    }
    
    /**
     * Returns false when there is no processor, the runner is already queued (by equals()), or
     * offer() refuses it; on success the whole request goes back to the processor, so queuing
     * runner A twice gives true then false.
     */
    protected boolean reQueueQuery(QueryRunner queryRunner) {
        if (mProcessor == null) return false;
        
        if (mQueryQueue.contains(queryRunner)) return false;
        
        if (mQueryQueue.offer(queryRunner)) {
            mProcessor.addRequest(this);
            return true;
        }
        return false;
    }
    
    public void reQueueAll() {
        
    }
    
    protected interface QueryRunner {
        public IndicatorResult query(IndicatorResult result);
        public boolean toPublishResult();
    }
    
    @Override
    public String toString() {
        return "";
    }
    
}
