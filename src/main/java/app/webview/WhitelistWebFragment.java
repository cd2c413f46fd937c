/*
 * Shows the web shop in a web view and decides for each URL whether to take it over. Order links
 * start a native order, and allow-listed sites go through openExternalIfNeeded. Hosts that do not
 * end with the backend domain of the target URL get true, like order links. onRefresh points the
 * view at the locator URL, and onStart steps back one page after an order so the shop view shows
 * again.
 */
package app.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.PaymentSdk;
import app.ui.WebShopFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class WhitelistWebFragment extends WebShopFragment {

	private boolean goBack = false;

	@Override
	protected boolean usesWebBackground() {
		return false;
	}

	public WhitelistWebFragment() {}

	@Override
	protected void reloadWebShop() {
		onRefresh();
	}

	@Override
	protected synchronized boolean shouldOverrideUrl(String url) {
		final String[] urlWhiteList = new String[]{"vr.fi",
			"matkahuolto.fi",
			"onnibus.com", "savonlinja.fi", "pohjolanliikenne.fi", "luxexpress.eu", "poriexpress.fi",
			"finnair.com", "norwegian.com", "airlink.fi", "karhu.aero",
			"visitfinland.com",
			"retkipaikka.fi",
			"visitsaimaa.fi",
			"visitsavonlinna.fi",
			"visitporvoo.fi",
			"fiskarsvillage.fi",
			"visitjyvaskyla.fi",
			"visitkotkahamina.fi",
			"visitkouvola.fi",
			"visitkeuruu.fi",
			"vedenjakajareitisto.fi",
			"rautalampi.fi",
			"tuukkalantila.com",
			"kaidankiho.com",
			"anttolanhovi.fi",
			"ranuazoo.com",
			"tuuri.fi",
			"meripaivat.com",
			// terms of service pages and the blog
			"https://dev.travelshop.example/content/TermsOfService",
			"https://dev.travelshop.example/fi/content/TermsOfService",
			"https://dev.travelshop.example/en/content/TermsOfService",
			"https://dev.travelshop.example/sv/content/TermsOfService",
			"https://www.travelshop.example/content/TermsOfService",
			"https://www.travelshop.example/fi/content/TermsOfService",
			"https://www.travelshop.example/en/content/TermsOfService",
			"https://www.travelshop.example/sv/content/TermsOfService",
			"https://travelshop.example/content/TermsOfService",
			"https://travelshop.example/fi/content/TermsOfService",
			"https://travelshop.example/en/content/TermsOfService",
			"https://travelshop.example/sv/content/TermsOfService",
			"https://www.travelshop.example/blog"
		};

		String host = getHost2(url);
		String pathStr = getPath2(url);
		// The allowed tail comes from targetUrl, which onRefresh sets, and the host is matched
		// against it with a plain suffix test.
		String allowed = getDomainTail(targetUrl);

		if (pathStr.startsWith("/shop/n-buy/")) {

			// For /shop/n-buy/123, the 12-character prefix is cut off, leaving the id 123, which
			// is started as a one-item order.
			final String id = pathStr.substring(12);
			final ArrayList<String> ids = new ArrayList<>(Arrays.asList(id));
			// go back to the shop view when the order is done
			goBack = true;
			startOrder( ids );
			return true;

		} else if (openExternalIfNeeded(url, Arrays.asList(urlWhiteList))) {
			// specifically handled
			return false;
		} else  if ( !host.endsWith(allowed) ) {
			// outside backend domain
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public synchronized void onRefresh() {
		// set the locator URL
		String u = PaymentSdk.getInstance().getLocatorUrl();
		// Each refresh loads from the locator URL, which also becomes the domain that
		// shouldOverrideUrl compares hosts against.
		targetUrl = u;
		// "reset" goBack marker to not go back/exit
		goBack = false;
		super.onRefresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// after a handled order, go back to the previous page
		if ( goBack && webView.canGoBack() ) {
			// Cleared first so that a later onStart does not step back a second time.
			goBack = false;
			webView.goBack();
		}
	}
}
