/*
 * Row of share buttons inflated from a layout, each wired to one share target. The Viber and
 * WhatsApp buttons are hidden unless their app is installed. A click turns the HTML share text
 * into plain text and builds an intent from it and the link. It starts that intent and logs an
 * analytics event naming the target. No click does anything until shareText is set.
 */
package by.dalviria.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import common.AppContextProvider;

import by.melvono.core.utils.HtmlCompat;
import by.dalviria.android.R;

import app.text.Log2;

import sharing.ShareTarget;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import helpers.PackageUtils;

public class ShareGroup extends LinearLayout {
	
	/**
	 * Expected as HTML and converted to plain text before sharing; while null, every button does
	 * nothing.
	 */
	public String shareText;
	/**
	 * Passed to the target unchanged and may be null.
	 */
	public String shareLink;
	
	public ShareGroup(Context context) {
		super(context);
		inflateLayout(context);
	}
	
	public ShareGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout(context);
	}
	
	public final void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_share_group, this);
		
		findViewById(R.id.facebook).setOnClickListener(this::onFacebookClick);
		findViewById(R.id.twitter).setOnClickListener(this::onTwitterClick);
		findViewById(R.id.vk).setOnClickListener(this::onVkClick);
		// Viber and WhatsApp are offered only when installed; the other targets are wired without
		// a check.
		if (PackageUtils.isInstalled(getContext(), "com.viber.voip")) {
			findViewById(R.id.viber).setOnClickListener(this::onViberClick);
		}
		else {
			findViewById(R.id.viber).setVisibility(GONE);
		}
		findViewById(R.id.ok).setOnClickListener(this::onOkClick);
		findViewById(R.id.telegram).setOnClickListener(this::onTelegramClick);
		if (PackageUtils.isInstalled(getContext(), "com.whatsapp")) {
			findViewById(R.id.whats_app).setOnClickListener(this::onWhatsAppClick);
		}
		else {
			findViewById(R.id.whats_app).setVisibility(GONE);
		}
	}
	
	private void onFacebookClick(View view) {
		shareVia(ShareTarget.FACEBOOK);
	}
	
	private void onTwitterClick(View view) {
		shareVia(ShareTarget.TWITTER);
	}
	
	private void onVkClick(View view) {
		shareVia(ShareTarget.VK);
	}
	
	private void onViberClick(View view) {
		shareVia(ShareTarget.VIBER);
	}
	
	private void onOkClick(View view) {
		shareVia(ShareTarget.OK);
	}
	
	private void onTelegramClick(View view) {
		shareVia(ShareTarget.TELEGRAM);
	}
	
	private void onWhatsAppClick(View view) {
		shareVia(ShareTarget.WHATS_APP);
	}
	
	public final void shareVia(ShareTarget socialNetwork) {
		// Null text means no intent is started and no event is logged.
		if (shareText != null) {
			final Intent intent = socialNetwork.createIntent(getContext(),
					HtmlCompat.fromHtml(shareText).toString(), shareLink);
			getContext().startActivity(intent);
			// Logged after startActivity returns; the label is the target's enum name, for example
			// TELEGRAM.
			Log2.getHelper(ScreenEventTracker.class)
					.trackEvent(AppContextProvider.of("Articles"),
							new AnalyticsEvent("news", "share_bottom", socialNetwork.name()));
		}
	}
	
}
