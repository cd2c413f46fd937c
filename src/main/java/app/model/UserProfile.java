/*
 * Holds the signed-in user's profile as filled from the server: contact and address details,
 * payment accounts, login and verification methods, and a map of licenses. It also serves as a
 * PreferenceStore, whose query methods are answered from profile fields. hasKey looks up a
 * license, isEnabled reports verified, isReady reports a google auth method, isDirty reports a
 * password auth method, isEmpty reports notificationsEnabled, getPrefix returns the token and
 * getItems returns the providers. The google and password flags come only from setAuthMethods.
 */
package app.model;

import app.request.RequestUtil;
import app.user.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserProfile extends RequestUtil implements Serializable, PreferenceStore {

    private static final long serialVersionUID = -4643239168338132289L;

    private String referrer = "";
    private String token;
    private boolean verified;
    private boolean subscribed;
    private ArrayList<PaymentAccount> accounts = new ArrayList<>();
    private ArrayList<String> loginMethods = new ArrayList<>();
    private ArrayList<String> providers = new ArrayList<>();
    private String email;
    private String firstName, middleName, lastName;
    private String zipCode, street, city, country;
    private String gender, timezone, locale;
    private String address, nickname, avatarUrl;

    private boolean marketingOptIn;
    private boolean hasPassword;
    private boolean hasGoogle;

    private ArrayList<String> authMethods = new ArrayList<>();
    private String phoneNumber;
    private HashMap<String, String> licenses = new HashMap<>();
    /**
     * Boxed so it can also be null, distinct from true and false.
     */
    private Boolean autoLogin;
    private boolean notificationsEnabled = false;
    private String birthPlace;
    public ArrayList<String> recentItems = new ArrayList<>();
    public ArrayList<String> savedItems = new ArrayList<>();

    public UserProfile() {
    }

    /**
     * Wraps the key before the lookup, so "pro" checks "_pro_license". A license stored through
     * putLicense under the bare key is not found here.
     */
    @Override
    public boolean hasKey(String key) {
        String skey = String.format("_%s_license", key);
        return getLicense(skey) != null;
    }

    public String getEmail() {
        return email;
    }

    public String getLicense(String key) {
        return licenses.get(key);
    }

    /**
     * Stores under the key exactly as given; see hasKey for the wrapped form it expects.
     */
    public void putLicense(String key, String value) {
        licenses.put(key, value);
    }

    /**
     * Calls toString on each account before storing the list itself, so each element must be
     * non-null.
     */
    public void setAccounts(ArrayList<PaymentAccount> accounts) {
        for (PaymentAccount account : accounts) {
            new StringBuilder().append("account ").append(account.toString());
        }
        this.accounts = accounts;
    }

    /** The verification methods the consumer may still use (emailverify, smsverify, ...). */
    public ArrayList<String> getVerifyTypes() {
        return authMethods;
    }

    /**
     * Only ever sets the two flags to true, so a later list without "google" or "password" keeps
     * the earlier flags. Names match exactly.
     */
    public void setAuthMethods(ArrayList<String> authMethods) {
        for (String authMethod : authMethods) {
            if (authMethod.equals("google")) {
                hasGoogle = true;
            }
            if (authMethod.equals("password")) {
                hasPassword = true;
            }
        }
        this.authMethods = authMethods;
    }

    public void setLoginMethods(ArrayList<String> loginMethods) {
        this.loginMethods = loginMethods;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Answers with the verified flag.
     */
    @Override
    public boolean isEnabled() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public ArrayList<PaymentAccount> getAccounts() {
        return accounts;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMarketingOptIn(boolean marketingOptIn) {
        this.marketingOptIn = marketingOptIn;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public void setProviders(ArrayList<String> providers) {
        this.providers = providers;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public ArrayList<String> getLoginMethods() {
        return loginMethods;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * True once setAuthMethods has seen "google".
     */
    @Override
    public boolean isReady() {
        return hasGoogle;
    }

    /**
     * Returns the session token.
     */
    @Override
    public String getPrefix() {
        return token;
    }

    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * True once setAuthMethods has seen "password".
     */
    @Override
    public boolean isDirty() {
        return hasPassword;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getMiddleName() {
        return middleName;
    }

    /**
     * Answers with the notifications setting, not with whether the profile holds data.
     */
    @Override
    public boolean isEmpty() {
        return notificationsEnabled;
    }

    /**
     * Returns the live providers list, so changes by callers show up in the profile.
     */
    @Override
    public ArrayList<String> getItems() {
        return providers;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
