/*
 * A grid cell for one contact, used with ContactWidgetMatrixView.ContactInfo. The constructor
 * inflates contact_item_matrix into this RelativeLayout and keeps the photo, action icon, name and
 * name-shadow views. updateView then fills them, either with an add-contacts placeholder for
 * ContactUtils.DEFAULT_PID or with the contact's photo, name and an action icon. setBubble shows a
 * missed-notification count, looking up the bubble in the ContactInfo's own view and capping the
 * text at "99+".
 */
package com.htc.htccontactwidgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.HtcAdapterView;

/**
 * A contact cell showing photo, name, default action icon and notification bubble.
 */
public class MyContactMatrixItem extends RelativeLayout implements
        View.OnClickListener {
    private static final String LOG_TAG = "ContactWidget Matrix";
    private static final boolean localLOGV = true;
    /**
     * Counts above this show as "99+".
     */
    private static final int MAXIMUN_NOTIFICATION = 99;
    private ImageView mDefaultAction;
    private ImageView mPhoto;

    /**
     * Assigned twice, from the constructor argument and from getContext; both are the context the
     * view was built with, and inflateLayout uses it.
     */
    private Context context_ = null;

    /**
     * Stored by setOnClickListener. That method takes an HtcAdapterView listener, so it overloads
     * View.setOnClickListener instead of replacing it.
     */
    private HtcAdapterView.OnItemClickListener mOnClickListener;
    private TextView mName;
    private TextView mNameShadow;
    private Drawable mCallHome, mCallWork, mCallMobile, mCallAssist, mCallpager, mSendCar,
            mSendRadio, mSendMsg, mSendMail;

    public MyContactMatrixItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        context_ = context;
        // Children are inflated here, so every view field is non-null once construction ends.
        initView();
    }

    //Initialize this item's view members
    private void initView() {
        context_ = this.getContext(); 
        
        // Inflate our layout
        inflateLayout(R.layout.contact_item_matrix);
        
        // photo
        mPhoto = (ImageView) findViewById(R.id.favorites_photo);
        // assign action icon
        mDefaultAction = (ImageView) findViewById(R.id.action_image);
        // name
        mName = (TextView) findViewById(R.id.favorites_name);
        // Long names fade out at the edge. The shadow view gets the same setting, and updateView
        // always gives both views the same text.
        mName.setHorizontalFadingEdgeEnabled(true);
        
        // name shadow
        mNameShadow = (TextView) findViewById(R.id.favorites_name_shadow);
        mNameShadow.setHorizontalFadingEdgeEnabled(true);
    }
    
    //Update Item View for changing contact information.
    public void updateView(ContactWidgetMatrixView.ContactInfo contact) {
        String    sActionImgInfo;
        String    sDefaultActionInfo;
        String    sContactCardPattern;
        
        // placeholder cell for adding a contact
        if (contact.pid == ContactUtils.DEFAULT_PID) {
            // The placeholder uses a fixed photo and action icon with the add_contacts string as
            // its name, whatever the ContactInfo holds.
            mPhoto.setImageResourceWithoutRelayout(33685715);
            mName.setText(R.string.add_contacts);
            mNameShadow.setText(R.string.add_contacts);
            mDefaultAction.setImageResourceWithoutRelayout(33685845);
            mDefaultAction.setVisibility(View.VISIBLE);
            
            // Writing 0 into the caller's ContactInfo makes setBubble hide the bubble for the
            // placeholder.
            contact.count = 0; //reset count
            setBubble(contact);
            return;
        }
        // From here on, the ContactInfo is a real contact; photo and name are copied as given.
        mPhoto.setImageBitmapWithoutRelayout(contact.photo);
        //assign contact name
        mName.setText(contact.name);
        mNameShadow.setText(contact.name);
        sDefaultActionInfo = contact.action;
        // Actions starting with this prefix open the contact card and get the same icon as a
        // contact with no action.
        sContactCardPattern = ContactsContract.Contacts.CONTENT_URI.toString();
            
        //check if there is action available
        mDefaultAction.setVisibility(TextUtils.isEmpty(sDefaultActionInfo) ? View.INVISIBLE : View.VISIBLE);
        // An empty action hides the icon, yet it is still set to the card image.
        if (TextUtils.isEmpty(sDefaultActionInfo)) {
            mDefaultAction.setImageResourceWithoutRelayout(33685721);
        } else {
            if (sDefaultActionInfo.startsWith(sContactCardPattern)) {
                mDefaultAction.setImageResourceWithoutRelayout(33685721);
            } else {
                // actionType must be non-null once the action is neither empty nor a card URI,
                // because equals is called on it. A type that matches none of the ContactUtils
                // names keeps whatever image the view had.
                sActionImgInfo = contact.actionType;
                if (sActionImgInfo.equals(ContactUtils.actionType_phone_mobile)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685718);
                } else if (sActionImgInfo.equals(ContactUtils.actionType_phone_work)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685719);
                } else if (sActionImgInfo.equals(ContactUtils.actionType_phone_home)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685717);
                } else if (sActionImgInfo.equals(ContactUtils.actionType_phone_pager)) {
                        mDefaultAction.setImageResourceWithoutRelayout(33685723);
                } else if (sActionImgInfo.equals(ContactUtils.actionType_phone_assistant)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685716);
                } else if (sActionImgInfo.equals(ContactUtils.actionType_sms)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685725);
                } else if (sActionImgInfo.equals(ContactUtils.actionType_mail)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685722);
                } else if (sActionImgInfo.equals(ContactUtils.actionType_phone_car)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685720);

                } else if (sActionImgInfo.equals(ContactUtils.actionType_phone_radio)) {
                    mDefaultAction.setImageResourceWithoutRelayout(33685724);
                }
            }
        }
        
        //assign new Count number
        setBubble(contact);
    }

    /*
     * Set missed call & messages info to corresponding UI; It will be automatic hide if no notification 
     */
    private void setBubble(ContactWidgetMatrixView.ContactInfo obj) {
        // A null argument fails instanceof, so it logs a warning and returns.
        if (!(obj instanceof ContactWidgetMatrixView.ContactInfo)) {
            Log.w(LOG_TAG, "Calling updateNotificationCount with invalid obj");
            return;
        }
        ContactWidgetMatrixView.ContactInfo c = obj;
        // The bubble is searched for under contact.view, not under this cell. A missing view,
        // bubble or text view leaves the bubble as it was.
        if (c.view == null)
            return;
        ViewGroup bubble = (ViewGroup) c.view.findViewById(R.id.bubble);
            
        if (bubble == null)
            return;
        TextView text = (TextView) bubble.findViewById(R.id.bubble_text);
        if (text == null)
            return;
                    
        // 5 shows "5", 99 shows "99" and 100 shows "99+". Zero or below hides the bubble as
        // INVISIBLE, so the layout keeps its space.
        if (c.count > 0) {
            bubble.setVisibility(View.VISIBLE);
                        
            if (c.count <= MAXIMUN_NOTIFICATION)
                text.setText(Integer.toString(c.count));
            else
                text.setText("99+");
            } else {
                bubble.setVisibility(View.INVISIBLE);
            }
    }

    private void inflateLayout(int resLayout) {
        LayoutInflater inflater = LayoutInflater.from(context_);
        // Attaching to this view makes the inflated children part of the cell, which is what lets
        // initView find them by id.
        inflater.inflate(resLayout, this, true);
    }

    public void setOnClickListener(HtcAdapterView.OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    /** {@inheritDoc} */
    public void onClick(View v) {
        int idx = 0;
        int idxNext = idx + 1;
    }

}
