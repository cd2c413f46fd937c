/*
 * Shows the web shop in a web view and intercepts its URLs, turning marker paths into native
 * actions: starting an order, running a consumer identification, opening account activities, or
 * sending links to an external viewer. An order starts in shouldOverrideUrl, which parses ids from
 * the URL's slash-separated parts. startOrder records a pending state and queries products, and
 * onProductResult either launches a purchase activity or reports the error. Identification calls
 * identifyConsumer, loads the returned page and polls until the state is accept, on a five-second
 * timer or at once when a SAML2 single-logout page finishes loading. The shared orderPending flags
 * block a second order while one runs.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import app.callback.ApiCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.ErrorHelper;
import app.core.PaymentSdk;
import app.dialog.ConfirmDialogFragment;
import app.model.ApiError;
import app.model.ApiResponse;
import app.model.Product;
import app.model.ProductAction;
import app.purchase.PurchaseObject;
import androidx.activity.result.contract.ActivityResultContracts;
import app.user.UserSession;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.payiq.vilkku.R;

import org.json.JSONObject;

public class WebShopFragment extends WebPageFragment
{
	private androidx.fragment.app.FragmentManager dialogFragmentManager = null;
	/**
	 * True from setPendingState until stopPendingPoll or onDestroy; while it is set,
	 * startOrderWithIdentification and startAuthentication ignore new requests.
	 */
	private boolean orderPending = false;
	/**
	 * Marks the pending state as an identification rather than a product query; together with
	 * orderPending it gates polling, SLO checks and URL interception.
	 */
	private boolean orderPendingWithIdentification = false;
	/**
	 * Null until identifyConsumer answers pending with a query code; setPendingState clears it
	 * again.
	 */
	private String pendingIdentificationId = null;
	private int pollAttempts = 0;
	/**
	 * Stops repeated n-goto-userselect URLs from stacking dialogs; only startAppStartAuth clears
	 * it again.
	 */
	private boolean userSelectShown = false;
	/**
	 * Set while a delayed server ping is queued or running, so showLoadingDelayed queues at most
	 * one; the ping's callback clears it on error and on completion.
	 */
	private boolean loadingScheduled = false;
	private LinearLayout loadingProductsBar = null;
	private View progressSpinner2 = null;
	private boolean purchaseDialogShown = false;
	/**
	 * Shop chosen through loadShop, or null after resetWebShop. A URL-type shop switches
	 * shouldOverrideUrl to host-based handling, and a SHOP-type shop supplies the shop id for
	 * product queries.
	 */
	private ProductAction currentShop = null;
	private ArrayList<String> pendingProductIds = null;
	/**
	 * Used as a one-shot five-second delay: ticks do nothing and only the finish triggers
	 * checkPendingOrder, so each restart waits the full five seconds.
	 */
	private CountDownTimer pollTimer = new CountDownTimer(5000, 1000)
	{
		public void onTick(long millisUntilFinished) {}
		public void onFinish() { checkPendingOrder(); }
	};

	/**
	 * Results from the phone change and travelcard list activities are turned into a reload
	 * broadcast by onReloadResult.
	 */
	private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> onReloadResult(result));

	private final ActivityResultLauncher<Intent>  reloadLauncher  = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> onLoginResult(result));

	/**
	 * When a page whose URL contains /SAML2/SLO finishes loading during an identification, the
	 * result is checked at once instead of waiting for the timer.
	 */
	private final WebPageFragment.PageLoadListener sloListener = new WebPageFragment.PageLoadListener()
	{
		@Override
		public void onLoadStateChanged(int newState) {}

		@Override
		public void onLoadFinished(int totalLoadTime,String url)
		{
			if (orderPendingWithIdentification && orderPending && url != null && url.contains("/SAML2/SLO"))
			{
				checkPendingOrder();
			}
		}
	};

	/**
	 * Only opens the phone change activity for a logged-in user whose account has an empty phone
	 * number.
	 */
	private void startPhoneChangeIfNeeded()
	{
		if (PaymentSdk.getInstance().getApiClient().getAccountPhone().isEmpty() && UserSession.getInstance().isLoggedIn())
		{
			Intent intent = new Intent(getActivity(),PhoneChangeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityLauncher.launch(intent);
		}
	}

	private void openShareCode()
	{
		Intent intent = new Intent(getActivity(),ReceiveShareCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void openTravelcardListIfNeeded()
	{
		if (UserSession.getInstance().isLoggedIn())
		{
			Intent intent = new Intent(getActivity(),TravelcardListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityLauncher.launch(intent);
		}
	}

	/**
	 * Every order path starts here, so an earlier identification id and poll count never carry
	 * over into a new order.
	 */
	private void setPendingState(boolean withIdentification,ArrayList<String> productIds)
	{
		orderPending                = true;
		orderPendingWithIdentification = withIdentification;
		pendingProductIds           = productIds;
		pendingIdentificationId     = null;
		pollAttempts                = 0;
	}

	private void restartPollTimer()
	{
		pollTimer.cancel();
		pollTimer.start();
	}

	/**
	 * The identification check must run before orderPending is cleared, otherwise resetWebShop
	 * would never be reached; a plain product order only loses its pending flag.
	 */
	private void stopPendingPoll()
	{
		pollTimer.cancel();
		if (orderPending && orderPendingWithIdentification)
		{
			resetWebShop();
		}
		orderPending = false;
	}

	/**
	 * Clearing userSelectShown lets a later n-goto-userselect URL show the dialog again.
	 */
	private boolean startAppStartAuth()
	{
		Intent intent = new Intent(getActivity(),AppStartActivity.class);
		intent.putExtra("appStartActivityNextStage",7);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		userSelectShown = false;
		return true;
	}

	private boolean startAppStartStage13()
	{
		Intent intent = new Intent(getActivity(),AppStartActivity.class);
		intent.putExtra("appStartActivityNextStage",13);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		return true;
	}

	private void registerOrderCallback()
	{
		PaymentSdk.getInstance().pingServerCached(createOrderCallback());
	}

	/**
	 * When marketing is allowed, the listener runs from the dialog's button. Otherwise it is
	 * called straight away with which -1, which equals DialogInterface.BUTTON_POSITIVE, so
	 * onDialogConfirm logs out as if the user had confirmed.
	 */
	private void showValidTicketsDialog(DialogInterface.OnClickListener listener)
	{
		boolean showing = false;
		if (PaymentSdk.getInstance().getApiClient().isMarketingAllowed())
		{
			ConfirmDialogFragment.showWithResources(getActivity().getSupportFragmentManager(),
					R.string.you_have_valid_tickets_title, R.string.you_have_valid_tickets_message,
					(dialog, which) -> dismissAfterClick(listener,dialog,which));
			showing = true;
		}
		if (!showing) listener.onClick(null,-1);
	}

	private static void dismissAfterClick(DialogInterface.OnClickListener listener,DialogInterface dialog,int which)
	{
		listener.onClick(null,which);
		dialog.dismiss();
	}

	/**
	 * Cancelling first keeps a check started by the SLO listener from being followed by a second
	 * one from a timer that is already running.
	 */
	private void checkPendingOrder()
	{
		if (orderPending && orderPendingWithIdentification)
		{
			pollTimer.cancel();
			PaymentSdk.getInstance().identifyConsumer(pendingIdentificationId,response -> onPendingResult(response));
		}
	}

	/**
	 * Ignored once the identification state is cleared, for example after onDestroy. A pending
	 * reply restarts the timer while the count before incrementing is below 60, so replies 1 to 60
	 * each wait five more seconds and the 61st, about five minutes in, shows the error.
	 */
	private boolean onPendingResult(ApiResponse response)
	{
		if (orderPending && orderPendingWithIdentification)
		{
			if (response.getState().equals("accept"))
			{
				// stopPendingPoll clears orderPending, which startOrderWithIdentification
				// requires, and leaves the saved product ids and identification id untouched.
				stopPendingPoll();
				startOrderWithIdentification(pendingProductIds,pendingIdentificationId);
			}
			else if (response.getState().equals("pending"))
			{
				if (pollAttempts++ < 60)
				{
					restartPollTimer();
				}
				else
				{
					showIdentificationError();
				}
			}
			else
			{
				showIdentificationError();
			}
		}
		return false;
	}

	/**
	 * Only shown when the device reports no network; exceptions raised while showing the dialog
	 * are logged and dropped.
	 */
	private void showConnectionError()
	{
		if (!PaymentSdk.getInstance().hasNetwork())
		{
			try
			{
				ConfirmDialogFragment.showResources(getActivity().getSupportFragmentManager(),
						R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message)
						.setDismissListener(dialog -> ignoreDialog(dialog));
			}
			catch (Exception exception)
			{
				Log.e("WebShopFragment",exception.getMessage());
			}
		}
	}

	private static void ignoreDialog(DialogInterface dialog) {}

	private void showUserSelect()
	{
		try
		{
			showValidTicketsDialog((dialog, which) -> onDialogConfirm(dialog,which));
		}
		catch (Exception exception)
		{
			Log.e("WebShopFragment","Exception " + exception.getMessage());
		}
	}

	/**
	 * Only the positive button logs out; after logout the app-start activity opens at stage 7.
	 */
	private void onDialogConfirm(DialogInterface dialog,int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			PaymentSdk.getInstance().logoutWithListener(() -> startAppStartAuth());
		}
	}

	/**
	 * Compares only the path, so the host and query string do not count; an unparsable URL yields
	 * an empty path and false.
	 */
	private boolean isAuthUrl(String url)
	{
		String path = getPath2(url);
		if (path.startsWith("/shop/n-auth")) return true;
		return false;
	}

	private void showIdentificationError()
	{
		ConfirmDialogFragment.showText(getActivity().getSupportFragmentManager(),"Error in identification","");
		stopPendingPoll();
	}

	/**
	 * Checks for an activity because the result can arrive after the fragment has been detached.
	 */
	private void onReloadResult(ActivityResult result)
	{
		Intent intent = new Intent("RELOAD_WEBSHOP");
		if (getActivity() != null) LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private static void ignoreRetry(DialogInterface dialog) {}

	private void logout()
	{
		PaymentSdk.getInstance().logoutWithListener(() -> startAppStartStage13());
	}

	private void onLoginResult(ActivityResult result)
	{
		purchaseDialogShown = false;
	}

	@Override
	protected synchronized boolean shouldOverrideUrl(String url)
	{
		if (url == null) return false;
		if (url.isEmpty()) return false;
		if (url.equals("about:blank")) return false;

		final String[] parts = url.split("/");

		// While an identification is running only the auth callback is intercepted
		if (orderPending && orderPendingWithIdentification)
		{
			if (isAuthUrl(url))
			{
				return true;
			}
			return false;
		}

		if (currentShop != null && currentShop.getType() == ProductAction.ActionType.URL)
		{
			return shouldOpenExternal(url,currentShop.getTags());
		}
		else if (url.contains("n-logout"))
		{
			logout();
			return true;
		}
		else if (url.contains("n-goto-userselect"))
		{
			if (!userSelectShown)
			{
				userSelectShown = true;
				showUserSelect();
			}
			return true;
		}
		else if (url.contains("n-travelcard"))
		{
			openTravelcardListIfNeeded();
			return true;
		}
		else if (url.contains("n-phonenumber"))
		{
			startPhoneChangeIfNeeded();
			return true;
		}
		else if (url.contains("n-sharecode"))
		{
			openShareCode();
			return true;
		}
		else if (url.contains("shop") && url.contains("n-kutsubussi"))
		{
			ArrayList<String> ticketList = parseTicketList(parts);
			startOrder(ticketList);
			return true;
		}
		else if (parts.length >= 9 && url.contains("shop") && url.contains("n-product"))
		{
			ArrayList<String> productList = parseProductIds(parts);
			startOrder(productList);
			return true;
		}
		else if (url.contains("shop") && url.contains("n-buy"))
		{
			ArrayList<String> ticketList2 = parseTicketList(parts);
			startOrder(ticketList2);
			return true;
		}
		else if (getPath2(url).startsWith("/shop/n-auth"))
		{
			ArrayList<String> ticketList3 = parseTicketList(parts);
			startAuthentication(ticketList3);
			return true;
		}
		else
		{
			// When any slash-separated part, usually the host, equals the shop host name, the URL
			// opens in an external viewer; any other URL returns false.
			boolean startsWithHost = false;
			int partIndex = 0;
			int partCount = parts.length;
			while (partIndex < partCount)
			{
				if (parts[partIndex].equals("app.webshop.example"))
				{
					startsWithHost = true;
					break;
				}
				++partIndex;
			}
			if (!startsWithHost) return false;
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}

	/**
	 * Requires onCreateView to have set progressSpinner2; identifyConsumer is called without an
	 * identification id.
	 */
	protected synchronized void startAuthentication(ArrayList<String> ticketList)
	{
		if (orderPending) return;
		setPendingState(true,ticketList);
		progressSpinner2.setVisibility(View.VISIBLE);
		PaymentSdk.getInstance().identifyConsumer(null,response -> onOrderPending(response));
	}

	/**
	 * On pending, the query code is kept for polling and the returned URL becomes the page to load
	 * before the first five-second wait begins; any other state ends the attempt with an error.
	 */
	private boolean onOrderPending(ApiResponse response)
	{
		progressSpinner2.setVisibility(View.GONE);

		if (response.getState().equals("pending"))
		{
			pendingIdentificationId = response.getQueryCode();
			if (webView != null) webView.loadUrl("");
			targetUrl = response.getUrl();
			super.onRefresh();
			restartPollTimer();
		}
		else
		{
			showIdentificationError();
		}
		return false;
	}

	protected synchronized void startOrder(ArrayList<String> ticketList)
	{
		startOrderWithIdentification(ticketList,null);
	}

	/**
	 * Does nothing while another order or identification is pending. When offline, a delayed
	 * server ping is queued, but the product query is still sent.
	 */
	protected synchronized void startOrderWithIdentification(ArrayList<String> ticketList,String identificationId)
	{
		if (!orderPending)
		{
			setPendingState(false,ticketList);
			if (!PaymentSdk.getInstance().hasNetwork())
			{
				showLoadingDelayed();
			}
			requestProducts(ticketList,identificationId);
		}
	}

	// Takes every other '+'-separated token of the eighth path segment
	public ArrayList<String> parseProductIds(String[] parts)
	{
		Collections.addAll(new ArrayList(),parts);
		String productPart = parts[7];
		ArrayList<String> ids = new ArrayList<>();
		String[] tokens = productPart.split("\\+");
		// The bound tokens.length - 1 drops a trailing unpaired token, so 12+1+34 yields only 12.
		for (int i = 0; i < tokens.length - 1; i += 2)
		{
			ids.add(tokens[i]);
		}
		return ids;
	}

	public ArrayList<String> parseTicketList(String[] parts)
	{
		ArrayList<String> all = new ArrayList<>();
		Collections.addAll(all,parts);
		// Copies the parts from index 5 on, so exactly five parts give an empty list and fewer
		// than five throw; the copy detaches the result from the temporary list.
		return new ArrayList<>(all.subList(5,all.size()));
	}

	private void requestProducts(ArrayList<String> ticketList,String identificationId)
	{
		showLoadingBar();
		String shopId = null;
		// Only a SHOP-type shop passes its URL as the shop id; otherwise null is sent.
		if (getCurrentShop() != null && getCurrentShop().getType() == ProductAction.ActionType.SHOP)
		{
			shopId = getCurrentShop().getUrl();
		}
		PaymentSdk.getInstance().getGeolocation().queryProducts(ticketList,shopId,identificationId,
				(product,response) -> onProductResult(identificationId,product,response));
	}

	private boolean onProductResult(String identificationId,PurchaseObject product,ApiResponse response)
	{
		hideLoadingBar();
		// Status 1 launches the purchase; any other status reloads the shop, ends the pending
		// state and reports the error.
		if (response.getStatus() == 1)
		{
			launchPurchase(product,identificationId);
		}
		else
		{
			reloadWebShop();
			stopPendingPoll();
			handleOrderError(response);
		}
		return false;
	}

	public void launchPurchase(PurchaseObject product,String identificationId)
	{
		// A null or empty purchase object reloads the shop, shows a not-buyable dialog and ends
		// the pending state without starting an activity.
		if (product == null || product.getProducts().size() == 0)
		{
			reloadWebShop();
			ConfirmDialogFragment.showResources(getActivity().getSupportFragmentManager(),R.string.not_buyable_now,0)
					.setDismissListener(dialog -> ignoreRetry(dialog));
			stopPendingPoll();
		}
		else
		{
			Product productDesc = product.getProduct();
			if (productDesc != null)
			{
				JSONObject info = productDesc.getJson();
				// A product marked not buyable, or one lacking the flag, still opens the purchase
				// screen; only the shop page is reloaded.
				if (info != null && !info.optBoolean("buyable",false))
				{
					reloadWebShop();
				}
			}
			Intent intent = new Intent();
			intent.setClass(getActivity(),PurchaseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("PURCHASEOBJECT",product);
			if (getCurrentShop() != null)
			{
				if (productDesc != null && productDesc.getLogo() != null)
				{
					intent.putExtra("ExternalShopLogo","product:" + productDesc.getLogo());
				}
				if (getCurrentShop().getType() == ProductAction.ActionType.SHOP)
				{
					intent.putExtra("ExternalShopId",getCurrentShop().getUrl());
				}
			}
			if (identificationId != null)
			{
				intent.putExtra("IdentificationId",identificationId);
			}
			// PurchaseActivity is the default; a logged-out user with no account gets
			// SelectPaymentPrePurchaseActivity instead, and a VINKA flag, checked last, overrides
			// either with TravelOrderWizardActivity.
			if (!UserSession.getInstance().isLoggedIn())
			{
				if (product.getAccount() == null)
				{
					intent.setClass(getActivity(),SelectPaymentPrePurchaseActivity.class);
				}
				if (productDesc != null && productDesc.getFlags().contains("VINKA"))
				{
					intent.setClass(getActivity(),TravelOrderWizardActivity.class);
				}
				intent.putExtra("MessageText",productDesc != null ? productDesc.getMessage() : null);
				intent.putExtra("SELECTED_PRODUCTS",product.getProduct());
			}
			else
			{
				Product productDesc2 = product.getProduct();
				if (productDesc2 != null && productDesc2.getFlags().contains("VINKA"))
				{
					intent.setClass(getActivity(),TravelOrderWizardActivity.class);
					intent.putExtra("SELECTED_PRODUCTS",product.getProduct());
				}
			}
			getActivity().startActivity(intent);
		}
	}

	protected void reloadWebShop()
	{
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			Intent intent = new Intent("RELOAD_WEBSHOP");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}

	public void showLoadingBar()
	{
		if (loadingProductsBar != null)
		{
			loadingProductsBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Waits 500 ms on the main thread before pinging, and does not show the loading bar itself.
	 */
	public void showLoadingDelayed()
	{
		if (loadingScheduled) return;
		loadingScheduled = true;
		new Handler(Looper.getMainLooper()).postDelayed(() -> registerOrderCallback(),
				500);
	}

	private ApiCallback createOrderCallback()
	{
		return new ApiCallback()
		{
			@Override
			public void onError(ApiResponse response)
			{
				loadingScheduled = false;
			}

			@Override
			public void onComplete()
			{
				loadingScheduled = false;
			}
		};
	}

	// Reduces the host to its last two labels
	protected String getDomainTail(String url)
	{
		// For m.shop.example.com, the last dot precedes com and the one before it precedes
		// example, giving example.com. A host with a single dot is returned unchanged, and a null
		// or unparsable URL gives an empty string.
		String host = getHost2(url);
		int lastDot = host.lastIndexOf('.');
		if (lastDot > 0)
		{
			int secondLastDot = host.lastIndexOf('.',lastDot - 1);
			if (secondLastDot != -1)
			{
				host = host.substring(secondLastDot + 1);
			}
		}
		return host;
	}

	protected boolean openExternalIfNeeded(String url,List<String> tags)
	{
		if (!matchesExternalUrl(url,tags))
		{
			return false;
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		startActivity(intent);
		return true;
	}

	/**
	 * A tag without an http or https scheme is a host suffix, so shop.example matches
	 * pay.shop.example; a tag with a scheme must be a prefix of the whole URL.
	 */
	protected boolean matchesExternalUrl(String url,List<String> tags)
	{
		String host = getHost2(url);
		for (String tag : tags)
		{
			if (!tag.startsWith("http://") && !tag.startsWith("https://"))
			{
				if (host.endsWith(tag))
				{
					return true;
				}
			}
			else if (url.startsWith(tag))
			{
				return true;
			}
		}
		return false;
	}

	public boolean shouldOpenExternal(String url,ArrayList<String> tags)
	{
		String host = getHost2(url);
		String path = getPath2(url);
		String expectedTail = getDomainTail(targetUrl);
		if (path.startsWith("/shop/n-buy/"))
		{
			String productId = path.substring(12);
			startOrder(new ArrayList<>(Arrays.asList(productId)));
			return true;
		}
		if (openExternalIfNeeded(url,tags))
		{
			return false;
		}
		return !(host.equals(expectedTail) || host.endsWith("." + expectedTail));
	}

	/**
	 * A URL-type action uses its title, with placeholders filled in, as the page URL and clears
	 * the command params; a SHOP-type action sends /x/ plus its URL as command params with no
	 * target URL. Other action types change nothing.
	 */
	public void loadShop(ProductAction action)
	{
		if (action.getType() == ProductAction.ActionType.URL)
		{
			String url = PaymentSdk.getInstance().replaceUrlPlaceholders(action.getTitle());
			setCommandParams(null);
			if (webView != null) webView.loadUrl("");
			currentShop = action;
			targetUrl = url;
			super.onRefresh();
		}
		else if (action.getType() == ProductAction.ActionType.SHOP)
		{
			String params = "/x/" + action.getUrl();
			setCommandParams(params);
			new StringBuilder().append("Loading external shop: ").append(action.getUrl());
			if (webView != null) webView.loadUrl("");
			currentShop = action;
			targetUrl = null;
			super.onRefresh();
		}
	}

	public void resetWebShop()
	{
		targetUrl = null;
		currentShop = null;
		setCommandParams(null);
		if (webView != null) webView.loadUrl("");
		super.onRefresh();
	}

	protected String getHost2(String url)
	{
		try
		{
			String host = new URI(url).getHost();
			return host != null ? host : "";
		}
		catch (Exception exception)
		{
			Log.e("WebShopFragment","Error parsing URL ",exception);
			return "";
		}
	}

	/**
	 * A null or unparsable URL is logged and yields an empty path, so prefix checks on it fail.
	 */
	protected String getPath2(String url)
	{
		try
		{
			String path = new URI(url).getPath();
			return path != null ? path : "";
		}
		catch (Exception exception)
		{
			Log.e("WebShopFragment","Error parsing URL ",exception);
			return "";
		}
	}

	/**
	 * During an identification this ends the poll, resets the shop and reports true; otherwise it
	 * defers to the base class.
	 */
	@Override
	public boolean hasPendingLoad()
	{
		if (orderPending && orderPendingWithIdentification)
		{
			stopPendingPoll();
			return true;
		}
		return super.hasPendingLoad();
	}

	public void onSessionChanged()
	{
		if (!PaymentSdk.getInstance().getApiClient().isSessionRenewable())
		{
			showLoadingBar();
		}
		else
		{
			hideLoadingBar();
		}
	}

	/**
	 * Code 27 shows the server's message only when it is non-empty; the default branch runs the
	 * shared error handler and may add a second dialog with a login error message.
	 */
	public void handleOrderError(ApiResponse response)
	{
		ApiError error = response.getError();
		int status = response.getErrorCode();
		switch (status)
		{
			case 1:
				Log.e("WebShopFragment","No connection " + status);
				showConnectionError();
				break;
			case 5:
				ErrorHelper.handleError(getActivity().getSupportFragmentManager(),getActivity(),response);
				break;
			case 27:
				Log.e("WebShopFragment","rejected with message");
				if (error.getMessage() != null && !"".equals(error.getMessage()))
				{
					String message = error.getMessage();
					try
					{
						ConfirmDialogFragment.showText(getActivity().getSupportFragmentManager(),
								getString(R.string.not_buyable_now),message)
								.setDismissListener(dialog -> ignoreRejection(dialog));
					}
					catch (Exception exception)
					{
						Log.e("WebShopFragment",exception.getMessage());
					}
				}
				break;
			default:
				Log.e("WebShopFragment","Error code " + status);
				try
				{
					ErrorHelper.handleError(getActivity().getSupportFragmentManager(),getActivity(),response);
					String messageText = ErrorHelper.getLoginErrorMessage(error,getActivity());
					if (messageText != null && !messageText.isEmpty())
					{
						ConfirmDialogFragment.showText(getActivity().getSupportFragmentManager(),
								getString(R.string.not_buyable_now),messageText)
								.setDismissListener(dialog -> ignoreError(dialog));
					}
				}
				catch (Exception exception)
				{
					Log.e("WebShopFragment",exception.getMessage());
				}
				break;
		}
	}

	private static void ignoreRejection(DialogInterface dialog) {}

	private static void ignoreError(DialogInterface dialog) {}

	public void hideLoadingBar()
	{
		if (loadingProductsBar != null)
		{
			loadingProductsBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the loading bar and spinner that the order paths use and registers the SLO listener;
	 * startAuthentication needs this to have run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater,container,savedInstanceState);
		loadingProductsBar = (LinearLayout) view.findViewById(R.id.loading_products_bar);
		progressSpinner2   = view.findViewById(R.id.progressSpinner);
		super.setPageLoadListener(sloListener);
		return view;
	}

	/**
	 * Clearing orderPending makes late identification replies reach onPendingResult without
	 * effect.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		super.setPageLoadListener(null);
		pollTimer.cancel();
		orderPending = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A pending order on a selected shop refreshes the page first; then any pending state
		// ends, and an identification also resets the shop.
		if (orderPending && currentShop != null)
		{
			onRefresh();
		}
		stopPendingPoll();
	}

	public ProductAction getCurrentShop()
	{
		return currentShop;
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
