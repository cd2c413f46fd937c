/*
 * Binds the fragment_permissions layout to typed fields: a ConstraintLayout root, a ScrollView, a
 * button bar with a continue button, and five CardView sections (welcome, location, background
 * location, activity tracking, battery) with header layouts, texts, on/off icons and chevrons.
 * inflate builds the view tree and passes it to bind. bind fetches 42 children by id in
 * constructor order and uses the root itself for the 43rd field. The holder is built only when
 * every child is present; the first missing id stops the lookups and is reported in a
 * NullPointerException, so ids after it go unchecked.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class PermissionsBinding {
  /**
   * Same object as rootLayout, because bind passes the cast root for both parameters. getRootView
   * returns this field.
   */
  private final ConstraintLayout rootView;

  /**
   * On and off icons come in pairs: activityTracking, background, batteryOptimizations and
   * location each have one of each. All are ImageViews, so the layout elements with these ids must
   * be ImageViews or subclasses.
   */
  public final ImageView activityTrackingOffIcon;

  public final ImageView activityTrackingOnIcon;

  /**
   * Header and description containers are typed LinearLayout. An element with this id of any other
   * type makes the cast in bind throw ClassCastException instead of the missing-view
   * NullPointerException.
   */
  public final LinearLayout activityTrackingPermissionDescriptionLayout;

  public final LinearLayout activityTrackingPermissionHeaderLayout;

  public final TextView activityTrackingPermissionHeaderText;

  /**
   * One of five CardView fields; the others are backgroundLocationPermissionLayout,
   * batteryPermissionLayout, locationPermissionLayout and welcomeLayout. Each is fetched like any
   * other child and must be a CardView.
   */
  public final CardView activityTrackingPermissionLayout;

  public final TextView activityTrackingPermissionText;

  /**
   * Chevrons exist for background, battery, location and tracking. The tracking one is named
   * trackingChevron, without the activityTracking prefix, and is fetched near the end of bind,
   * after permissionsScrollView, rather than with the other activity tracking views.
   */
  public final ImageView backgroundChevron;

  public final LinearLayout backgroundLocationPermissionDescriptionLayout;

  public final LinearLayout backgroundLocationPermissionHeaderLayout;

  public final TextView backgroundLocationPermissionHeaderText;

  public final CardView backgroundLocationPermissionLayout;

  /**
   * Named with Tracking although its header sibling is backgroundLocationPermissionHeaderText.
   * bind looks it up by the id backgroundLocationTrackingPermissionText, so the field and the id
   * must stay matched.
   */
  public final TextView backgroundLocationTrackingPermissionText;

  public final ImageView backgroundOffIcon;

  public final ImageView backgroundOnIcon;

  public final ImageView batteryChevron;

  public final ImageView batteryOptimizationsOffIcon;

  public final ImageView batteryOptimizationsOnIcon;

  public final LinearLayout batteryPermissionDescriptionLayout;

  /**
   * The battery section has no header TextView field; instead it has this description text beside
   * batteryPermissionText. The other sections each pair a header text with a body text.
   */
  public final TextView batteryPermissionDescriptionText;

  public final LinearLayout batteryPermissionHeaderLayout;

  public final CardView batteryPermissionLayout;

  public final TextView batteryPermissionText;

  public final LinearLayout buttonBarLayout;

  public final Button continueButton;

  /**
   * Typed ImageView, so the element with id imageLayout must be an ImageView or a subclass, or
   * bind fails with ClassCastException.
   */
  public final ImageView imageLayout;

  public final ImageView locationChevron;

  public final ImageView locationOffIcon;

  public final ImageView locationOnIcon;

  public final LinearLayout locationPermissionDescriptionLayout;

  public final LinearLayout locationPermissionHeaderLayout;

  public final TextView locationPermissionHeaderText;

  public final CardView locationPermissionLayout;

  public final TextView locationPermissionText;

  public final LinearLayout permissionHeader;

  /**
   * Not looked up by id: bind casts the view it was given, so the root's own id plays no part.
   * This is the same object as rootView.
   */
  public final ConstraintLayout rootLayout;

  /**
   * Fetched by id like the other children, as the 36th lookup, right after the root cast.
   */
  public final ScrollView permissionsScrollView;

  public final ImageView trackingChevron;

  public final LinearLayout welcomeHeaderLayout;

  public final TextView welcomeHeaderText;

  public final ImageView welcomeIcon;

  public final CardView welcomeLayout;

  public final TextView welcomeText;

  /**
   * Stores its 44 arguments as given. It is private and only bind calls it, after every lookup
   * returned non-null, so no field of a built instance is null.
   */
  private PermissionsBinding(ConstraintLayout rootView, ImageView activityTrackingOffIcon, ImageView activityTrackingOnIcon, LinearLayout activityTrackingPermissionDescriptionLayout, LinearLayout activityTrackingPermissionHeaderLayout, TextView activityTrackingPermissionHeaderText, CardView activityTrackingPermissionLayout, TextView activityTrackingPermissionText, ImageView backgroundChevron, LinearLayout backgroundLocationPermissionDescriptionLayout, LinearLayout backgroundLocationPermissionHeaderLayout, TextView backgroundLocationPermissionHeaderText, CardView backgroundLocationPermissionLayout, TextView backgroundLocationTrackingPermissionText, ImageView backgroundOffIcon, ImageView backgroundOnIcon, ImageView batteryChevron, ImageView batteryOptimizationsOffIcon, ImageView batteryOptimizationsOnIcon, LinearLayout batteryPermissionDescriptionLayout, TextView batteryPermissionDescriptionText, LinearLayout batteryPermissionHeaderLayout, CardView batteryPermissionLayout, TextView batteryPermissionText, LinearLayout buttonBarLayout, Button continueButton, ImageView imageLayout, ImageView locationChevron, ImageView locationOffIcon, ImageView locationOnIcon, LinearLayout locationPermissionDescriptionLayout, LinearLayout locationPermissionHeaderLayout, TextView locationPermissionHeaderText, CardView locationPermissionLayout, TextView locationPermissionText, LinearLayout permissionHeader, ConstraintLayout rootLayout, ScrollView permissionsScrollView, ImageView trackingChevron, LinearLayout welcomeHeaderLayout, TextView welcomeHeaderText, ImageView welcomeIcon, CardView welcomeLayout, TextView welcomeText) {
    this.rootView = rootView;
    this.activityTrackingOffIcon = activityTrackingOffIcon;
    this.activityTrackingOnIcon = activityTrackingOnIcon;
    this.activityTrackingPermissionDescriptionLayout = activityTrackingPermissionDescriptionLayout;
    this.activityTrackingPermissionHeaderLayout = activityTrackingPermissionHeaderLayout;
    this.activityTrackingPermissionHeaderText = activityTrackingPermissionHeaderText;
    this.activityTrackingPermissionLayout = activityTrackingPermissionLayout;
    this.activityTrackingPermissionText = activityTrackingPermissionText;
    this.backgroundChevron = backgroundChevron;
    this.backgroundLocationPermissionDescriptionLayout = backgroundLocationPermissionDescriptionLayout;
    this.backgroundLocationPermissionHeaderLayout = backgroundLocationPermissionHeaderLayout;
    this.backgroundLocationPermissionHeaderText = backgroundLocationPermissionHeaderText;
    this.backgroundLocationPermissionLayout = backgroundLocationPermissionLayout;
    this.backgroundLocationTrackingPermissionText = backgroundLocationTrackingPermissionText;
    this.backgroundOffIcon = backgroundOffIcon;
    this.backgroundOnIcon = backgroundOnIcon;
    this.batteryChevron = batteryChevron;
    this.batteryOptimizationsOffIcon = batteryOptimizationsOffIcon;
    this.batteryOptimizationsOnIcon = batteryOptimizationsOnIcon;
    this.batteryPermissionDescriptionLayout = batteryPermissionDescriptionLayout;
    this.batteryPermissionDescriptionText = batteryPermissionDescriptionText;
    this.batteryPermissionHeaderLayout = batteryPermissionHeaderLayout;
    this.batteryPermissionLayout = batteryPermissionLayout;
    this.batteryPermissionText = batteryPermissionText;
    this.buttonBarLayout = buttonBarLayout;
    this.continueButton = continueButton;
    this.imageLayout = imageLayout;
    this.locationChevron = locationChevron;
    this.locationOffIcon = locationOffIcon;
    this.locationOnIcon = locationOnIcon;
    this.locationPermissionDescriptionLayout = locationPermissionDescriptionLayout;
    this.locationPermissionHeaderLayout = locationPermissionHeaderLayout;
    this.locationPermissionHeaderText = locationPermissionHeaderText;
    this.locationPermissionLayout = locationPermissionLayout;
    this.locationPermissionText = locationPermissionText;
    this.permissionHeader = permissionHeader;
    this.rootLayout = rootLayout;
    this.permissionsScrollView = permissionsScrollView;
    this.trackingChevron = trackingChevron;
    this.welcomeHeaderLayout = welcomeHeaderLayout;
    this.welcomeHeaderText = welcomeHeaderText;
    this.welcomeIcon = welcomeIcon;
    this.welcomeLayout = welcomeLayout;
    this.welcomeText = welcomeText;
  }

  /**
   * Fetches each child with ViewBindings.findChildViewById, casts it to its field type and stops
   * at the first null. For example, if batteryChevron is absent, the 15 lookups before it succeed
   * and i is left at R.id.batteryChevron. The break then skips the remaining 26 lookups and the
   * constructor, and the code after the block turns i into the resource name carried by the
   * exception.
   */
  public static PermissionsBinding bind(View view) {
    // i holds the id being looked up, reported when that view is missing
    int i = net.payiq.vilkku.R.id.activityTrackingOffIcon;
    // Labeled block: every break lands just after it at the throw, while the success path returns
    // from inside. Control reaching the code after the block therefore always means a required
    // view was missing.
    missingId: {
      // A view found with this id but of another type throws ClassCastException here rather than
      // the NullPointerException below. The same holds for each cast in this block.
      ImageView activityTrackingOffIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.activityTrackingOffIcon);
      if (activityTrackingOffIcon == null)
        break missingId; 
      // Each step stores the id in i before the lookup, so when the lookup returns null i already
      // names that view. Doing the lookup first would report the previous id on failure.
      i = net.payiq.vilkku.R.id.activityTrackingOnIcon;
      ImageView activityTrackingOnIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.activityTrackingOnIcon);
      if (activityTrackingOnIcon == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.activityTrackingPermissionDescriptionLayout;
      LinearLayout activityTrackingPermissionDescriptionLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.activityTrackingPermissionDescriptionLayout);
      if (activityTrackingPermissionDescriptionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.activityTrackingPermissionHeaderLayout;
      LinearLayout activityTrackingPermissionHeaderLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.activityTrackingPermissionHeaderLayout);
      if (activityTrackingPermissionHeaderLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.activityTrackingPermissionHeaderText;
      TextView activityTrackingPermissionHeaderText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.activityTrackingPermissionHeaderText);
      if (activityTrackingPermissionHeaderText == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.activityTrackingPermissionLayout;
      CardView activityTrackingPermissionLayout = (CardView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.activityTrackingPermissionLayout);
      if (activityTrackingPermissionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.activityTrackingPermissionText;
      TextView activityTrackingPermissionText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.activityTrackingPermissionText);
      if (activityTrackingPermissionText == null)
        break missingId; 
      // Background location views follow the activity tracking ones; the lookup order matches the
      // constructor's parameter list.
      i = net.payiq.vilkku.R.id.backgroundChevron;
      ImageView backgroundChevron = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundChevron);
      if (backgroundChevron == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.backgroundLocationPermissionDescriptionLayout;
      LinearLayout backgroundLocationPermissionDescriptionLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundLocationPermissionDescriptionLayout);
      if (backgroundLocationPermissionDescriptionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.backgroundLocationPermissionHeaderLayout;
      LinearLayout backgroundLocationPermissionHeaderLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundLocationPermissionHeaderLayout);
      if (backgroundLocationPermissionHeaderLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.backgroundLocationPermissionHeaderText;
      TextView backgroundLocationPermissionHeaderText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundLocationPermissionHeaderText);
      if (backgroundLocationPermissionHeaderText == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.backgroundLocationPermissionLayout;
      CardView backgroundLocationPermissionLayout = (CardView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundLocationPermissionLayout);
      if (backgroundLocationPermissionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.backgroundLocationTrackingPermissionText;
      TextView backgroundLocationTrackingPermissionText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundLocationTrackingPermissionText);
      if (backgroundLocationTrackingPermissionText == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.backgroundOffIcon;
      ImageView backgroundOffIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundOffIcon);
      if (backgroundOffIcon == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.backgroundOnIcon;
      ImageView backgroundOnIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.backgroundOnIcon);
      if (backgroundOnIcon == null)
        break missingId; 
      // Battery views begin here. The icons use the batteryOptimizations prefix while the layouts
      // and texts use batteryPermission, and each field must match its id exactly.
      i = net.payiq.vilkku.R.id.batteryChevron;
      ImageView batteryChevron = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryChevron);
      if (batteryChevron == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.batteryOptimizationsOffIcon;
      ImageView batteryOptimizationsOffIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryOptimizationsOffIcon);
      if (batteryOptimizationsOffIcon == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.batteryOptimizationsOnIcon;
      ImageView batteryOptimizationsOnIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryOptimizationsOnIcon);
      if (batteryOptimizationsOnIcon == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.batteryPermissionDescriptionLayout;
      LinearLayout batteryPermissionDescriptionLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryPermissionDescriptionLayout);
      if (batteryPermissionDescriptionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.batteryPermissionDescriptionText;
      TextView batteryPermissionDescriptionText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryPermissionDescriptionText);
      if (batteryPermissionDescriptionText == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.batteryPermissionHeaderLayout;
      LinearLayout batteryPermissionHeaderLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryPermissionHeaderLayout);
      if (batteryPermissionHeaderLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.batteryPermissionLayout;
      CardView batteryPermissionLayout = (CardView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryPermissionLayout);
      if (batteryPermissionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.batteryPermissionText;
      TextView batteryPermissionText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.batteryPermissionText);
      if (batteryPermissionText == null)
        break missingId; 
      // buttonBarLayout must be a LinearLayout. continueButton is cast to Button, so a Button
      // subclass in the layout passes while any other view type fails.
      i = net.payiq.vilkku.R.id.buttonBarLayout;
      LinearLayout buttonBarLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.buttonBarLayout);
      if (buttonBarLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.continueButton;
      Button continueButton = (Button)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.continueButton);
      if (continueButton == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.imageLayout;
      ImageView imageLayout = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.imageLayout);
      if (imageLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationChevron;
      ImageView locationChevron = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationChevron);
      if (locationChevron == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationOffIcon;
      ImageView locationOffIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationOffIcon);
      if (locationOffIcon == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationOnIcon;
      ImageView locationOnIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationOnIcon);
      if (locationOnIcon == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationPermissionDescriptionLayout;
      LinearLayout locationPermissionDescriptionLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationPermissionDescriptionLayout);
      if (locationPermissionDescriptionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationPermissionHeaderLayout;
      LinearLayout locationPermissionHeaderLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationPermissionHeaderLayout);
      if (locationPermissionHeaderLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationPermissionHeaderText;
      TextView locationPermissionHeaderText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationPermissionHeaderText);
      if (locationPermissionHeaderText == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationPermissionLayout;
      CardView locationPermissionLayout = (CardView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationPermissionLayout);
      if (locationPermissionLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.locationPermissionText;
      TextView locationPermissionText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.locationPermissionText);
      if (locationPermissionText == null)
        break missingId; 
      // permissionHeader is the 35th lookup and the last one before the root cast.
      i = net.payiq.vilkku.R.id.permissionHeader;
      LinearLayout permissionHeader = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.permissionHeader);
      if (permissionHeader == null)
        break missingId; 
      // The root is cast here, between lookups, and i is not changed. A root that is not a
      // ConstraintLayout only fails after the 35 lookups before it succeed, so a missing view
      // earlier in the list is reported first.
      ConstraintLayout rootLayout = (ConstraintLayout)view;
      i = net.payiq.vilkku.R.id.permissionsScrollView;
      ScrollView permissionsScrollView = (ScrollView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.permissionsScrollView);
      if (permissionsScrollView == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.trackingChevron;
      ImageView trackingChevron = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.trackingChevron);
      if (trackingChevron == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.welcomeHeaderLayout;
      LinearLayout welcomeHeaderLayout = (LinearLayout)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.welcomeHeaderLayout);
      if (welcomeHeaderLayout == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.welcomeHeaderText;
      TextView welcomeHeaderText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.welcomeHeaderText);
      if (welcomeHeaderText == null)
        break missingId; 
      // welcomeIcon is a single ImageView, unlike the permission sections, which each have an
      // on/off icon pair.
      i = net.payiq.vilkku.R.id.welcomeIcon;
      ImageView welcomeIcon = (ImageView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.welcomeIcon);
      if (welcomeIcon == null)
        break missingId; 
      i = net.payiq.vilkku.R.id.welcomeLayout;
      CardView welcomeLayout = (CardView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.welcomeLayout);
      if (welcomeLayout == null)
        break missingId; 
      // Last of the 42 lookups. Once it passes, every child has been found and the constructor is
      // reached.
      i = net.payiq.vilkku.R.id.welcomeText;
      TextView welcomeText = (TextView)ViewBindings.findChildViewById(view, net.payiq.vilkku.R.id.welcomeText);
      if (welcomeText == null)
        break missingId; 
      // rootLayout is passed twice, filling both the private rootView and the public rootLayout
      // field.
      return new PermissionsBinding(rootLayout, activityTrackingOffIcon, activityTrackingOnIcon, activityTrackingPermissionDescriptionLayout, activityTrackingPermissionHeaderLayout, activityTrackingPermissionHeaderText, activityTrackingPermissionLayout, activityTrackingPermissionText, backgroundChevron, backgroundLocationPermissionDescriptionLayout, backgroundLocationPermissionHeaderLayout, backgroundLocationPermissionHeaderText, backgroundLocationPermissionLayout, backgroundLocationTrackingPermissionText, backgroundOffIcon, backgroundOnIcon, batteryChevron, batteryOptimizationsOffIcon, batteryOptimizationsOnIcon, batteryPermissionDescriptionLayout, batteryPermissionDescriptionText, batteryPermissionHeaderLayout, batteryPermissionLayout, batteryPermissionText, buttonBarLayout, continueButton, imageLayout, locationChevron, locationOffIcon, locationOnIcon, locationPermissionDescriptionLayout, locationPermissionHeaderLayout, locationPermissionHeaderText, locationPermissionLayout, locationPermissionText, permissionHeader, rootLayout, permissionsScrollView, trackingChevron, welcomeHeaderLayout, welcomeHeaderText, welcomeIcon, welcomeLayout, welcomeText);
    }
    // getResourceName gives the package:type/entry form, so a missing welcomeText yields a message
    // ending in id/welcomeText.
    String resourceName = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static PermissionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so parent only supplies layout parameters. The view is
    // added by hand below, which needs a non-null parent when attachToParent is true. bind runs
    // after the add, so if a view is missing the exception is thrown with the new view already
    // inside parent.
    View view = inflater.inflate(net.payiq.vilkku.R.layout.fragment_permissions, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }

  /**
   * Returns the ConstraintLayout root, the same object as the public rootLayout field.
   */
  public ConstraintLayout getRootView() {
    return this.rootView;
  }
}
