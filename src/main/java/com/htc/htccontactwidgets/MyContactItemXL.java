/*
 * One contact cell. It inflates contact_item_matrix into itself, and updateView copies a
 * ContactWidgetViewXL.ContactInfo into the photo, the name and its shadow copy, and an action icon
 * chosen from the contact's action string and actionType. The notification bubble is found through
 * the ContactInfo's own view field, not this cell. A pid equal to ContactUtils.DEFAULT_PID draws
 * an add-contacts cell.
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
public class MyContactItemXL extends RelativeLayout implements
										View.OnClickListener {
	private static final String LOG_TAG = "ContactWidgetXL";
	private static final boolean localLOGV = true;
	/**
	 * Highest count shown as digits; anything larger shows "99+".
	 */
	private static final int MAXIMUN_NOTIFICATION = 99;
	private ImageView mDefaultAction;
	private ImageView mPhoto;

	private Context context_ = null;

	/**
	 * Set by setOnClickListener, which takes an HtcAdapterView listener and so overloads
	 * View.setOnClickListener rather than overriding it.
	 */
	private HtcAdapterView.OnItemClickListener mOnClickListener;
	private TextView mName;
	private TextView mNameShadow;
	private Drawable mCallHome, mCallWork, mCallMobile, mCallAssist,
			mCallpager, mSendCar, mSendRadio, mSendMsg, mSendMail;

	public MyContactItemXL(Context context, AttributeSet attrs) {
		super(context, attrs);
		context_ = context;
		// Inflation happens here, so the view fields are set from construction on.
		initView();
	}

	// Initialize this item's view members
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
		// Long names fade at the edge; the shadow copy gets the same setting and always receives
		// the same text.
		mName.setHorizontalFadingEdgeEnabled(true);

		// name shadow
		mNameShadow = (TextView) findViewById(R.id.favorites_name_shadow);
		mNameShadow.setHorizontalFadingEdgeEnabled(true);
	}

	// Update Item View for changing contact information.
	public void updateView(ContactWidgetViewXL.ContactInfo contact) {
		String sActionImgInfo;
		String sDefaultActionInfo;
		String sContactCardPattern;

		// placeholder cell for adding a contact
		if (contact.pid == ContactUtils.DEFAULT_PID) {
			mPhoto.setImageResourceWithoutRelayout(33685715);
			mName.setText(R.string.add_contacts);
			mNameShadow.setText(R.string.add_contacts);
			mDefaultAction.setImageResourceWithoutRelayout(33685845);
			mDefaultAction.setVisibility(View.VISIBLE);

			// The count is zeroed on the caller's ContactInfo itself, so setBubble hides the
			// bubble.
			contact.count = 0; // reset count
			setBubble(contact);
			return;
		}
		mPhoto.setImageBitmapWithoutRelayout(contact.photo);
		// assign contact name
		mName.setText(contact.name);
		mNameShadow.setText(contact.name);
		sDefaultActionInfo = contact.action;
		// Actions that start with Contacts.CONTENT_URI open the contact card, and they share their
		// icon with the no-action case.
		sContactCardPattern = ContactsContract.Contacts.CONTENT_URI.toString();

		// check if there is action available
		mDefaultAction.setVisibility(TextUtils.isEmpty(sDefaultActionInfo) ? View.INVISIBLE
				: View.VISIBLE);
		// With no action, the icon is hidden but is still set to the card image.
		if (TextUtils.isEmpty(sDefaultActionInfo)) {
			mDefaultAction.setImageResourceWithoutRelayout(33685721);
		} else {
			if (sDefaultActionInfo.startsWith(sContactCardPattern)) {
				mDefaultAction.setImageResourceWithoutRelayout(33685721);
			} else {
				// Any other action picks its icon by actionType, which must be non-null here. A
				// type that matches none of the ContactUtils names leaves the image unchanged.
				sActionImgInfo = contact.actionType;
				if (sActionImgInfo
						.equals(ContactUtils.actionType_phone_mobile)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685718);
				} else if (sActionImgInfo
						.equals(ContactUtils.actionType_phone_work)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685719);
				} else if (sActionImgInfo
						.equals(ContactUtils.actionType_phone_home)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685717);
				} else if (sActionImgInfo
						.equals(ContactUtils.actionType_phone_pager)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685723);
				} else if (sActionImgInfo
						.equals(ContactUtils.actionType_phone_assistant)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685716);
				} else if (sActionImgInfo.equals(ContactUtils.actionType_sms)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685725);
				} else if (sActionImgInfo.equals(ContactUtils.actionType_mail)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685722);
				} else if (sActionImgInfo
						.equals(ContactUtils.actionType_phone_car)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685720);

				} else if (sActionImgInfo
						.equals(ContactUtils.actionType_phone_radio)) {
					mDefaultAction.setImageResourceWithoutRelayout(33685724);
				}
			}
		}

		// assign new Count number
		setBubble(contact);
	}

	/*
	 * Set missed call & messages info to corresponding UI; It will be automatic
	 * hide if no notification
	 */
	private void setBubble(ContactWidgetViewXL.ContactInfo obj) {
		// instanceof is false for null, so a null contact logs a warning and returns.
		if (!(obj instanceof ContactWidgetViewXL.ContactInfo)) {
			Log.w(LOG_TAG, "Calling updateNotificationCount with invalid obj");
			return;
		}
		ContactWidgetViewXL.ContactInfo c = obj;
		// A missing view, bubble or text view means nothing is drawn.
		if (c.view == null)
			return;
		ViewGroup bubble = (ViewGroup) c.view.findViewById(R.id.bubble);

		if (bubble == null)
			return;
		TextView text = (TextView) bubble.findViewById(R.id.bubble_text);
		if (text == null)
			return;

		// Counts 1 to 99 show as digits: 7 shows "7" and 120 shows "99+". Zero or a negative count
		// hides the bubble but keeps its space.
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
		// attachToRoot is true, so the layout's views become children of this RelativeLayout and
		// findViewById finds them at once.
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
