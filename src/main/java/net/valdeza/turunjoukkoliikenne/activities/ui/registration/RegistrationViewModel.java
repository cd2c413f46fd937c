/*
 * Holds the registration form fields and request state as LiveData, and sends one SDK request
 * built from the email, password and optional telephone. Each getter creates its LiveData on first
 * access, so callers never get null holders, though the held values may be null. register flips
 * skipCache and loading on its first call, builds the parameter map and passes it with
 * resultCallback to the SDK. The SDK's response is published on getResult for observers.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import app.core.PaymentSdk;

import app.model.ApiResponse;

import app.user.TrafficItemFilter;

public class RegistrationViewModel extends ViewModel {

	private MutableLiveData<String> email, password, userName, telephone, message;

	private MutableLiveData<Boolean> loading, finished, skipCache;
	private MutableLiveData<ApiResponse> result;
	private MutableLiveData<Integer> statusCode;
	/**
	 * Kept in a field so every register call hands the SDK the same callback instance.
	 */
	private final TrafficItemFilter resultCallback = response -> onResult(response);

	public RegistrationViewModel() {
		getEmail().setValue("");
		getPassword().setValue("");

		getSkipCache().setValue(Boolean.valueOf(false));
	}

	/**
	 * Empty and null both count as missing. Email and password are logged when missing, but the
	 * map is still built without them. Telephone is optional and is left out without a log.
	 * Example: email "a@b", empty password and null telephone give a map with only
	 * consumer_str_email.
	 */
	private HashMap<String, Object> buildConsumerParams() {
		HashMap<String, Object> parms = new HashMap<>();

		String value = getEmail().getValue();
		if (value != null && !value.isEmpty()) {
			parms.put("consumer_str_email", value);
		} else {
			Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_email missing!");
		}

		value = getPassword().getValue();
		if (value != null && !value.isEmpty()) {
			parms.put("consumer_str_password", value);
		} else {
			Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_password missing!");
		}

		value = getTelephone().getValue();
		if (value != null && !value.isEmpty()) {
			parms.put("consumer_str_telephone", value);
		}

		return parms;
	}

	MutableLiveData<Boolean> getFinished() {
		if (finished == null) {
			finished = new MutableLiveData<Boolean>();
		}
		return finished;
	}

	MutableLiveData<Integer> getStatusCode() {

		if (statusCode == null) {
			statusCode = new MutableLiveData<Integer>();
		}
		return statusCode;
	}

	MutableLiveData<Boolean> getLoading() {
		if (loading == null) {
			loading = new MutableLiveData<Boolean>();
		}
		return loading;
	}

	MutableLiveData<String> getUserName() {

		if (userName == null) {
			userName = new MutableLiveData<String>();
		}
		return userName;
	}

	MutableLiveData<String> getMessage() {

		if (message == null) {
			message = new MutableLiveData<String>();
		}
		return message;
	}

	MutableLiveData<String> getTelephone() {
		if (telephone == null) {
			telephone = new MutableLiveData<String>();
		}
		return telephone;
	}

	void register() {
		// Compared by reference; this works because the constructor stored Boolean.valueOf(false),
		// which is the cached Boolean.FALSE. Only the first call sets loading, because skipCache
		// is then true.
		if (getSkipCache().getValue() == Boolean.FALSE) {
			// LiveData.setValue must run on the main thread, so register must be called there.
			getSkipCache().setValue(Boolean.valueOf(true));
			getLoading().setValue(Boolean.valueOf(true));
		}

		HashMap<String, Object> p = buildConsumerParams();

		PaymentSdk psnap = PaymentSdk.getInstance();
		psnap.logoutWithCallback(resultCallback, p, "force_skip_cache");
	}

	MutableLiveData<Boolean> getSkipCache() {
		if (skipCache == null) {
			skipCache = new MutableLiveData<Boolean>();
		}
		return skipCache;
	}

	MutableLiveData<ApiResponse> getResult() {
		if (result == null) {
			result = new MutableLiveData<ApiResponse>();
		}
		return result;
	}

	MutableLiveData<String> getEmail() {

		if (email == null) {
			email = new MutableLiveData<String>();
		}
		return email;
	}

	MutableLiveData<String> getPassword() {

		if (password == null) {
			password = new MutableLiveData<String>();
		}
		return password;
	}

	/**
	 * Stores the response as the latest result, so observers of getResult receive it.
	 */
	private boolean onResult(ApiResponse r) {
		getResult().setValue(r);
		return true;
	}

}
