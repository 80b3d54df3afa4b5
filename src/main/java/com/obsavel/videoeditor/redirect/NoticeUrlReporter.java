package com.obsavel.videoeditor.redirect;

/**
 * Reports a campaign's notice url (sent when the campaign is clicked) the way impressions are
 * reported.
 */
public class NoticeUrlReporter extends ImpressionReporter {

	public NoticeUrlReporter(String url) {
		super(url);
	}
}
