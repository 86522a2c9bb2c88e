package com.htc.htccontactwidgets;

import android.content.Context;

/**
 * Query Request 
 * 
 */
public class QueryRequest
{
    /**
     * WidgetQueryTask sets this to null after running, so it is null once the request has been
     * handled.
     */
    Context context;

    int widgetId;

    String action;
    
    /**
     * Read only by the single-contact refresh action.
     */
    long contactId;

    /**
     * base constructor
     * 
     * @param ctx context
     * @param widgetId widget id
     * @param action action text
     * @param contactId contact id
     */
    public QueryRequest(Context ctx, int widgetId, String action, long contactId)
    {
        context = ctx;
        this.widgetId = widgetId;
        this.action = action;
        this.contactId = contactId;
    }

    public String getAction(){
    	return action;
    }
}
