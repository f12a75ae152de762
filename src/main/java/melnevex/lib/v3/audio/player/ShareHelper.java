/*
 * Builds Android share intents for a catalog item and starts them. These are text shares aimed at
 * the Twitter and Facebook apps by package name, plus e-mail, SMS and a LINE_PACKAGE share;
 * SDK-based Facebook sharing is handed to FacebookShareHelper. contentType, fixed at construction,
 * picks both the base URL in getShareUrl and the wording built from string resources. When a
 * target app cannot be started, the Twitter and Facebook item methods open a web share page
 * instead. The text-only methods call fallbackListener if it is set, and the e-mail and SMS
 * methods show an error dialog.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogIssue;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.lib.ui.dialog.ConfirmDialogs;

public class ShareHelper {

	/**
	 * getShareUrl picks one of these by contentType and appends the given id unencoded; the
	 * magazine prefix is the default.
	 */
	public static final String MAGAZINE_BASE_URL = "http://store.example/magazine/issue/";
	public static final String BOOK_BASE_URL = "https://store.example/book/";
	public static final String AUDIO_BASE_URL = "https://store.example/audio/";

	/**
	 * TWITTER_PACKAGE holds the same string as the private twitterPackage field below, and
	 * different methods use each.
	 */
	public static final String TWITTER_PACKAGE = "com.twitter.android";
	public static final String LINE_PACKAGE = "jp.naver.line.android";

	private Context context;
	/**
	 * Compared with ContentType int values to choose URLs and wording; a value matching none of
	 * the checks gets the magazine forms.
	 */
	private int contentType;
	private final String twitterPackage = "com.twitter.android";
	private final String facebookPackage = "com.facebook.katana";
	private final String gPlusPackage = "com.google.android.apps.plus";
	/**
	 * May stay null. Then the text-only share methods do nothing when their app is missing, and
	 * shareItemToLine opens the app's store page instead.
	 */
	public FallbackListener fallbackListener;

	public ShareHelper(Context context, int contentType) {
		this.context = context;
		this.contentType = contentType;
	}

	/**
	 * Shares to Facebook.
	 * 
	 * @param callback Callback from Facebook
	 */
	public void shareToFacebook(String messageBody, String title,
								String description, Uri imageUri, FacebookCallback<Sharer.Result> callback) {
		// Delegates entirely to a new FacebookShareHelper built with this helper's context and
		// contentType.
		FacebookShareHelper fbHelper = new FacebookShareHelper(context, contentType);
		fbHelper.share(messageBody, title, description, imageUri, callback);
	}

	/**
	 * BOOK and DISNEYBOOK map to BOOK_BASE_URL, AUDIO to AUDIO_BASE_URL and anything else to
	 * MAGAZINE_BASE_URL. For AUDIO and "42" the result is AUDIO_BASE_URL followed by "42"; a null
	 * argument appends the text "null".
	 */
	public String getShareUrl(String isDetail) {
		String baseUrl = MAGAZINE_BASE_URL;
		if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue())
			baseUrl = BOOK_BASE_URL;

		if (contentType == ContentType.AUDIO.getIntValue())
			baseUrl = AUDIO_BASE_URL;
		
		return baseUrl + isDetail;
	}

	public void shareByEmail(String isDetail) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_TITLE, "Example Store");
		email.putExtra(Intent.EXTRA_TEXT, getShareUrl(isDetail));
		// text/plain with no package lets any text share target handle it, not only mail apps;
		// with none installed, the alert below is shown.
		email.setType("text/plain");
		try {
			context.startActivity(email);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(context)
				.setTitle(Html.fromHtml("<font color='#000000'>You don't have email application!</font>"))
				.setMessage("Please install some application email..")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				})
				.create()
				.show();
		}
	}

	/**
	 * Direct shares to Twitter (App Specific)
	 */
	public void shareIssueToTwitter(String isDetail, CatalogItem catalogItem) {
		// The message is the prefix, a space, the title, a space, then the middle and end strings
		// and a newline; the share URL is appended after it. AUDIO is checked last, so it wins.
		// Only BOOK, not DISNEYBOOK, gets book wording here, though getShareUrl gives DISNEYBOOK
		// the book URL.
		String messageBody = context.getResources().getString(R.string.share_text_magazine) + " "
						+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";	
		if (contentType == ContentType.BOOK.getIntValue())
			messageBody = context.getResources().getString(R.string.share_text_book) + " "
						+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";

		if (contentType == ContentType.AUDIO.getIntValue())
			messageBody = context.getResources().getString(R.string.share_text_audio) + " "
					+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";

		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TITLE, getShareUrl(isDetail));
		shareIntent.putExtra(Intent.EXTRA_TEXT, messageBody + getShareUrl(isDetail));
		shareIntent.setType("text/plain");
		// Limiting the intent to the Twitter package makes startActivity throw
		// ActivityNotFoundException when that app is absent, which switches to the web tweet page.
		shareIntent.setPackage(TWITTER_PACKAGE);
		
		try {
			context.startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			Intent intent = null;
			try {
				// Each part is URL-encoded as UTF-8 for the query string, and the t parameter
				// carries the item's code.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?"
						+ "text=" + URLEncoder.encode(messageBody, "UTF-8")
						+ URLEncoder.encode(getShareUrl(isDetail), "UTF-8") + "&"
						+ "t=" + URLEncoder.encode(catalogItem.getCode(), "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
		}
	}

	public boolean isTwitterInstalled() {
		// getPackageInfo throws NameNotFoundException for an absent package, which turns the
		// default true into false.
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(twitterPackage, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Direct shares to Twitter (App Specific)
	 */
	public void shareTextToTwitter(String title, String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// A null or empty title leaves EXTRA_TITLE unset rather than sending an empty one.
		if (title != null && !title.isEmpty())
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);

		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");
		shareIntent.setPackage(twitterPackage);

		try {
			context.startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			// No web fallback here: a missing app only reaches fallbackListener, and nothing
			// happens if that is null.
			if (fallbackListener != null)
				fallbackListener.onAppNotInstalled(twitterPackage);
		}
	}

	/**
	 * Direct shares to Twitter (App Specific)
	 */
	public void shareItemToTwitter(String isDetail, CatalogIssue catalogItem) {
		String messageBody = context.getResources().getString(R.string.share_text_magazine) + " "
						+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";
		// Unlike shareIssueToTwitter, BOOK and AUDIO both get the share_text_book wording here,
		// and the item is a CatalogIssue rather than a CatalogItem.
		if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.AUDIO.getIntValue())
			messageBody = context.getResources().getString(R.string.share_text_book) + " "
			+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TITLE, getShareUrl(isDetail));
		share.putExtra(Intent.EXTRA_TEXT, messageBody + getShareUrl(isDetail));
		share.setType("text/plain");
		share.setPackage(TWITTER_PACKAGE);
		try {
			context.startActivity(share);
		} catch (ActivityNotFoundException e) {
			Intent intent = null;
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?"
						+ "text=" + URLEncoder.encode(messageBody, "UTF-8")
						+ URLEncoder.encode(getShareUrl(isDetail), "UTF-8") + "&"
						+ "t=" + URLEncoder.encode(catalogItem.getCode(), "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Direct shares to Facebook (App Specific)
	 */
	public void shareIssueToFacebook(String isDetail, CatalogItem catalogItem) {
		String messageBody = context.getResources().getString(R.string.share_text_magazine) + " " 
						+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";
		// This branch compares with the literal 1, not a ContentType value; every other
		// contentType keeps the magazine wording.
		if (contentType == 1)
			messageBody = context.getResources().getString(R.string.share_text_book) + " "
					+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";
		
		shareTextToFacebook(getShareUrl(isDetail), messageBody + getShareUrl(isDetail));
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TITLE, getShareUrl(isDetail));
		share.putExtra(Intent.EXTRA_TEXT, messageBody + getShareUrl(isDetail));
		share.setType("text/plain");
		share.setPackage(facebookPackage);
		try {
			context.startActivity(share);
		} catch (ActivityNotFoundException e) {
			Intent intent = null;
			try {
				// The web fallback passes the encoded message and URL in the u parameter and the
				// item code in t.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer.php?u="
						+ URLEncoder.encode(messageBody, "UTF-8")
						+ URLEncoder.encode(getShareUrl(isDetail), "UTF-8") + "&"
						+ "t=" + URLEncoder.encode(catalogItem.getCode(), "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Same check as isTwitterInstalled, applied to facebookPackage.
	 */
	public boolean isFacebookInstalled() {
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(facebookPackage, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Direct shares to Facebook (App Specific)
	 */
	public void shareTextToFacebook(String title, String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (title != null && !title.isEmpty())
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);

		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");
		shareIntent.setPackage(facebookPackage);

		try {
			context.startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			if (fallbackListener != null)
				fallbackListener.onAppNotInstalled(facebookPackage);
		}
	}

	/**
	 * Direct shares to Facebook (App Specific)
	 */
	public void shareItemToFacebook(String isDetail, CatalogIssue catalogItem) {
		String messageBody = context.getResources().getString(R.string.share_text_magazine) + " "
						+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";
		// Same wording rule as shareItemToTwitter: BOOK and AUDIO both use the book text.
		if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.AUDIO.getIntValue())
			messageBody = context.getResources().getString(R.string.share_text_book) + " "
							+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n";

		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TITLE, getShareUrl(isDetail));
		share.putExtra(Intent.EXTRA_TEXT, messageBody + getShareUrl(isDetail));
		share.setType("text/plain");
		share.setPackage(facebookPackage);
		try {
			context.startActivity(share);
		} catch (ActivityNotFoundException e) {
			Intent intent = null;
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer.php?u="
						+ URLEncoder.encode(messageBody, "UTF-8")
						+ URLEncoder.encode(getShareUrl(isDetail), "UTF-8") + "&"
						+ "t=" + URLEncoder.encode(catalogItem.getCode(), "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Shares by e-mail through a chooser that also offers the installed text share targets.
	 */
	public void sendEmailForItem(CatalogIssue catalogItem, String isDetail, String shareUrl) {
		// A null text is replaced by buildShareText, so shareUrl is read only in that case, and
		// then only when contentType is neither BOOK nor AUDIO.
		if (isDetail == null)
			isDetail = buildShareText(catalogItem, shareUrl);
		Resources res = context.getResources();
		Intent email = new Intent();
		String subject = "Example Store";
		email.setAction(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_TITLE, subject);
	    email.putExtra(Intent.EXTRA_TEXT, isDetail);
	    // message/rfc822 limits the chooser's own list to mail handlers; other apps come in only
	    // through the extra intents built below.
	    email.setType("message/rfc822");
	    
		PackageManager packageManager = context.getPackageManager();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(email, res.getString(R.string.share_chooser_title));

		// Each activity found for text/plain sends becomes an explicit LabeledIntent with the same
		// title and text, so the chooser shows it under that activity's own label and icon.
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the intent from resInfo and repackage it.
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// A package containing "android.email" also becomes the e-mail intent's package and
			// still gets its own entry. The scan ends at the first package whose name contains
			// "twitter", "facebook" or "line", so that result and all later ones are left out.
			if (packageName.contains("android.email"))
			{
				email.setPackage(packageName);
			}
			else if(packageName.contains("twitter") 
					|| packageName.contains("facebook")
					|| packageName.contains("line"))
			{
				break;
			} 
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TITLE, subject);
			intent.putExtra(Intent.EXTRA_TEXT, isDetail);
			intent.setType("text/plain");
			intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
		}

		// Convert intentList to array
		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

		// The extra intents are placed in the chooser ahead of the mail handlers.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		try {
			context.startActivity(openInChooser);
		} catch (ActivityNotFoundException e) {
			// If the chooser itself cannot start, the shared error dialog built from the
			// share_error strings is shown.
			ConfirmDialogs.show(context, false, res.getString(R.string.share_error_title),
					res.getString(R.string.share_error_message), res.getString(R.string.share_error_button), null, false, false,
					null, null);
		}
	}
	
	/**
	 * Same check as isTwitterInstalled, applied to LINE_PACKAGE.
	 */
	public boolean isLineInstalled() {
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(LINE_PACKAGE, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Share to Line app
	 */
	public void shareItemToLine(CatalogIssue catalogItem, String isDetail, String shareUrl) {
		// Any exception from building or starting the LINE_PACKAGE intent is caught, not only a
		// missing app. With no listener, the store app page is tried first, then the web store
		// page if no store app can open it.
		if (isDetail == null)
			isDetail = buildShareText(catalogItem, shareUrl);
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, isDetail);

			shareIntent.setType("text/plain");
			shareIntent.setPackage(LINE_PACKAGE);

			context.startActivity(shareIntent);
		} catch (Exception e) {
			if (fallbackListener != null)
				fallbackListener.onAppNotInstalled(LINE_PACKAGE);
			else {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW)
							.setData(Uri.parse("market://details?id=jp.naver.line.android"));
					context.startActivity(intent);
				} catch (android.content.ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=jp.naver.line.android")));
				}
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Same check as isTwitterInstalled, applied to gPlusPackage.
	 */
	public boolean isGooglePlusInstalled() {
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(gPlusPackage, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Direct shares to Google Plus (App Specific)
	 */
	public void shareTextToGooglePlus(String title, String text) {
		// Same pattern as shareTextToTwitter, aimed at gPlusPackage, with only fallbackListener as
		// the fallback.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (title != null && !title.isEmpty())
			shareIntent.putExtra(Intent.EXTRA_TITLE, title);

		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setType("text/plain");
		shareIntent.setPackage(gPlusPackage);

		try {
			context.startActivity(shareIntent);
		} catch (ActivityNotFoundException e) {
			if (fallbackListener != null)
				fallbackListener.onAppNotInstalled(gPlusPackage);
		}
	}

	/**
	 * Same effect as assigning the public fallbackListener field directly.
	 */
	public void setFallbackListener(FallbackListener fallbackListener) {
		this.fallbackListener = fallbackListener;
	}

	/**
	 * Called with the package name of the app whose share intent could not be started.
	 */
	public static interface FallbackListener {
		public void onAppNotInstalled(String packageName);
	}

	/**
	 * The sms: URI with an sms_body extra opens a messaging app with the text filled in and no
	 * recipient. The default text ends with shareUrl followed directly by the issue code.
	 */
	public void sendSmsForMagazine(MagazineIssueInfo issueInfo, String isDetail, String shareUrl) {
		if (isDetail == null)
			isDetail = context.getResources().getString(R.string.share_text_magazine) + " "
					+ issueInfo.getMagazineName() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n"
					+ shareUrl + issueInfo.getMagazineIssueCode();
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", isDetail);
			context.startActivity(sendIntent);
		}
		catch (Exception e) {
			Resources res = context.getResources();
			ConfirmDialogs.show(context, false, res.getString(R.string.share_error_title),
					res.getString(R.string.share_error_message), res.getString(R.string.share_error_button), null, false, false, null, null);
			e.printStackTrace();
		}
	}
	
	public void sendSmsForItem(CatalogIssue catalogItem, String isDetail, String shareUrl) {
		// Same flow as sendSmsForMagazine, except the default text comes from buildShareText.
		if (isDetail == null)
			isDetail = buildShareText(catalogItem, shareUrl);
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", isDetail);
			context.startActivity(sendIntent);
		}
		catch (Exception e) {
			Resources res = context.getResources();
			ConfirmDialogs.show(context, false, res.getString(R.string.share_error_title),
					res.getString(R.string.share_error_message), res.getString(R.string.share_error_button), null, false, false, null, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * The default is magazine wording ending in shareUrl plus the item code. BOOK replaces it with
	 * book wording and BOOK_BASE_URL plus the code, ignoring shareUrl. AUDIO uses the same book
	 * wording with AUDIO_BASE_URL plus getAudioIdText. For a BOOK item with code "B1", the last
	 * line is BOOK_BASE_URL followed by "B1".
	 */
	private String buildShareText(CatalogIssue catalogItem, String shareUrl) {
		String text = context.getResources().getString(R.string.share_text_magazine) + " "
				+ catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) + "\n"
				+ shareUrl + catalogItem.getCode();
		
		if (contentType == ContentType.BOOK.getIntValue())
			text = context.getResources().getString(R.string.share_text_book) + " " + catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) +"\n"
								+ BOOK_BASE_URL + catalogItem.getCode();
		
		if (contentType == ContentType.AUDIO.getIntValue())
			text = context.getResources().getString(R.string.share_text_book) + " " + catalogItem.getTitle() + " " + context.getResources().getString(R.string.share_text_middle) + context.getResources().getString(R.string.share_text_end) +"\n"
								+ AUDIO_BASE_URL + catalogItem.getAudioIdText();
		return text;
	}
}
