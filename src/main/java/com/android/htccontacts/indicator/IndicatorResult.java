/*
 * Collects the outcome of one indicator request: the request's Bundle, an integer count per type,
 * arbitrary publish values by key, and two mutable holders for a status and a latest activity.
 * Runners fill it through addResult() and addPublishResult(); readers use getCount(),
 * getTotalCount() and getPublishResult(). clearResult() empties only the counts and publish
 * values, leaving the bundle and both holders as they were.
 */
package com.android.htccontacts.indicator;

import android.os.Bundle;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IndicatorResult
{
    // Final result
    protected Bundle mBundle;
    /**
     * put() replaces, so adding the same type twice keeps only the last count rather than their
     * sum.
     */
    protected HashMap<String, Integer> mResult;
    protected HashMap<String, Object> mPublishResult;
    protected StatusInfo mStatusInfo;
    protected ActivityInfo mActivityInfo;

    public IndicatorResult(){
        this(new Bundle());
    }
    
    public IndicatorResult(final Bundle bundle) {
        mBundle = bundle;
        mResult = new HashMap<String, Integer>();
        mPublishResult = new HashMap<String, Object>();
        mStatusInfo = new StatusInfo();
        mActivityInfo = new ActivityInfo();
    }
    
    protected void setBundle(final Bundle bundle) {
        if (mBundle != null) mBundle = null;
        mBundle = bundle;
    }
    
    public Bundle getBundle() {
        return mBundle;
    }
    
    public void addResult(final String type, final int count) {
        mResult.put(type, count);
    }
    
    public void addPublishResult(final String key, final Object result) {
        mPublishResult.put(key, result);
    }
    
    public void clearResult() {
    	Log.i("getLatestActivity", "clearResult");
        mResult.clear();
        mPublishResult.clear();
    }
    
    public StatusInfo getStatusInfo() {
        return mStatusInfo;
    }
    
    /**
     * Sums every stored count, e.g. {missed:2, sms:3} gives 5; with no counts it returns 0.
     */
    public int getTotalCount() {
        int totalCount = 0;
        Collection<Integer> resultSet = mResult.values();
        for (Integer count : resultSet) {
            totalCount += count;
        }
        return totalCount;
    }
    
    /**
     * The containsKey check returns 0 for an unknown type instead of unboxing a null.
     */
    public int getCount(final String type) {
        return mResult.containsKey(type) ? mResult.get(type) : 0;
    }
    
    public Object getPublishResult(final String key) {
        return mPublishResult.containsKey(key) ? mPublishResult.get(key) : null;    
    }
    
    /**
     * Returns the map's live key view, so later addResult() or clearResult() calls show through
     * it.
     */
    public Set<String> getTypes() {
        return mResult.keySet();
    }
    
    /**
     * Returns the same mutable holder on each call; callers update it with setValue() or
     * resetValue().
     */
    public ActivityInfo getLatestActivity() {
        return mActivityInfo;
    }
    
    public static final class StatusInfo {
        public String mStatusMessage = "";
        public String mStatusPackage = "";
        public long mStatusTimestamp = 0;
        public int mStatusLabelRes = 0;
        public int mStatusIconRes = 0;        
    }
    
    // Activity info
    public static final class ActivityInfo{
    	
    	/**
    	 * -1 and null mark an unset activity; resetValue() restores exactly these starting values.
    	 */
    	public String    mContent = "";
    	public long 	 mTimestamp = -1;	
    	public String    mActivityType=null;
    	public long      mContactId = -1;
    	public long      mActivityId = -1; 
    	
    	public void setValue(String content, long timestamp, String activityType, long contactId, long activityId){
    		    mContent=content;
    		    mTimestamp=timestamp;
    		    mActivityType=activityType;
    		    mContactId=contactId;
    		    mActivityId=activityId;
    	}
    	
    	public void resetValue(){
		    mContent="";
		    mTimestamp=-1;
		    mActivityType=null;
		    mContactId=-1;
		    mActivityId=-1;
	    }

		/**
		 * Leaves out the activity id.
		 */
		@Override
		public String toString() {
			return "ActivityInfo: Content = " + mContent + 
			       ", timestamp = " + String.valueOf(mTimestamp) +
			       ", type = " + mActivityType +
			       ", contact id = " + mContactId;
		}	
    }
    
    /**
     * Prints counts as "<type:count>" joined by ", ", e.g. "<a:1>, <b:2>" in the map's iteration
     * order, or an empty string when there are none.
     */
    @Override
    public String toString() {
        Iterator<Map.Entry<String, Integer>> ite = mResult.entrySet().iterator();
        StringBuilder out = new StringBuilder("");
        while (ite.hasNext()) {
            if (out.length() > 0) {
                out.append(", ");
            } 
            Map.Entry<String, Integer> entry = ite.next();
            out.append('<');
            out.append(entry.getKey());
            out.append(':');
            out.append(entry.getValue());
            out.append(">");
        }
        return out.toString();
    }
}
