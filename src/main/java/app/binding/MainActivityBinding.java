/*
 * Binds the activity_main layout, giving typed access to its toolbar, action buttons, search
 * widgets, list, content container and bottom navigation under a ConstraintLayout root. inflate
 * creates the tree and passes it to bind, which makes twenty-six id lookups in a fixed order,
 * stops at the first that finds nothing, and reports that id in a NullPointerException. When every
 * lookup succeeds, one constructor call stores all references in final fields and nothing in the
 * binding changes afterwards. getRoot and constraintRoot both return the top-level view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.payiq.vilkku.R;

public final class MainActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView actionBtnImage;

  @NonNull
  public final LinearLayout actionBtnLayout;

  @NonNull
  public final ImageView actionExternalShops;

  @NonNull
  public final ImageView actionHelp;

  @NonNull
  public final ImageView actionLocation;

  @NonNull
  public final ImageView actionReload;

  @NonNull
  public final ImageView actionRestrictedState;

  @NonNull
  public final ImageView actionSearch;

  @NonNull
  public final LinearLayout alertButton;

  /**
   * A LinearLayout found under app_bar_layout, a different view from appBar, which is the material
   * AppBarLayout found under appbar; the similar names point at separate views.
   */
  @NonNull
  public final LinearLayout appBarLayout;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout externalShopsButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout layoutToolbarTitle;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout locationButton;

  /**
   * Not looked up by id: bind casts the root into this field, so it is the same object as the
   * private rootView behind getRoot.
   */
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final ImageView mainBackgroundImage;

  @NonNull
  public final LinearLayout mainSearchButton;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final RelativeLayout search;

  @NonNull
  public final SearchView searchWidget;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Only stores references. Many parameters share a type (eight ImageViews, ten LinearLayouts), so
   * swapping two arguments in the call from bind would still compile and silently wire the wrong
   * views, which means the argument order there must follow this list.
   */
  private MainActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView actionBtnImage,
      @NonNull LinearLayout actionBtnLayout, @NonNull ImageView actionExternalShops,
      @NonNull ImageView actionHelp, @NonNull ImageView actionLocation,
      @NonNull ImageView actionReload, @NonNull ImageView actionRestrictedState,
      @NonNull ImageView actionSearch, @NonNull LinearLayout alertButton,
      @NonNull LinearLayout appBarLayout, @NonNull AppBarLayout appBar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout container,
      @NonNull LinearLayout externalShopsButton, @NonNull LinearLayout helpButton,
      @NonNull LinearLayout layoutToolbarTitle, @NonNull ListView listView,
      @NonNull LinearLayout locationButton, @NonNull ConstraintLayout constraintRoot,
      @NonNull ImageView mainBackgroundImage, @NonNull LinearLayout mainSearchButton,
      @NonNull LinearLayout reloadButton, @NonNull RelativeLayout search,
      @NonNull SearchView searchWidget, @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.actionBtnImage = actionBtnImage;
    this.actionBtnLayout = actionBtnLayout;
    this.actionExternalShops = actionExternalShops;
    this.actionHelp = actionHelp;
    this.actionLocation = actionLocation;
    this.actionReload = actionReload;
    this.actionRestrictedState = actionRestrictedState;
    this.actionSearch = actionSearch;
    this.alertButton = alertButton;
    this.appBarLayout = appBarLayout;
    this.appBar = appBar;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.externalShopsButton = externalShopsButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.listView = listView;
    this.locationButton = locationButton;
    this.constraintRoot = constraintRoot;
    this.mainBackgroundImage = mainBackgroundImage;
    this.mainSearchButton = mainSearchButton;
    this.reloadButton = reloadButton;
    this.search = search;
    this.searchWidget = searchWidget;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * The ConstraintLayout at the top of the inflated tree; every other field is a view somewhere
   * beneath it.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root element's layout_ attributes are not turned into layout params,
    // so this form suits a root that becomes the whole content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build layout params; attachment is handled below so
    // that bind always sees the freshly inflated root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Requires a non-null parent whenever attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips the constructor and falls through to the throw
    // below, with id still holding the identifier that was not found. If help_button is absent,
    // for example, id equals R.id.help_button when the block exits, and the lookups after it never
    // run.
    missingId: {
      // Every lookup searches beneath rootView independently, so on success the order has no
      // effect on the result; it only decides which missing id is reported first.
      id = R.id.action_btn_image;
      ImageView actionBtnImage = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnImage == null) {
        break missingId;
      }

      id = R.id.action_btn_layout;
      LinearLayout actionBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayout == null) {
        break missingId;
      }

      id = R.id.action_external_shops;
      ImageView actionExternalShops = ViewBindings.findChildViewById(rootView, id);
      if (actionExternalShops == null) {
        break missingId;
      }

      id = R.id.action_help;
      ImageView actionHelp = ViewBindings.findChildViewById(rootView, id);
      if (actionHelp == null) {
        break missingId;
      }

      id = R.id.actionLocation;
      ImageView actionLocation = ViewBindings.findChildViewById(rootView, id);
      if (actionLocation == null) {
        break missingId;
      }

      id = R.id.actionReload;
      ImageView actionReload = ViewBindings.findChildViewById(rootView, id);
      if (actionReload == null) {
        break missingId;
      }

      id = R.id.action_restricted_state;
      ImageView actionRestrictedState = ViewBindings.findChildViewById(rootView, id);
      if (actionRestrictedState == null) {
        break missingId;
      }

      id = R.id.action_search;
      ImageView actionSearch = ViewBindings.findChildViewById(rootView, id);
      if (actionSearch == null) {
        break missingId;
      }

      id = R.id.alert_button;
      LinearLayout alertButton = ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      LinearLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // findChildViewById is generic and the type comes from the assignment target, so a view
      // under appbar that is not an AppBarLayout fails here with ClassCastException instead of the
      // missing-id message.
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.external_shops_button;
      LinearLayout externalShopsButton = ViewBindings.findChildViewById(rootView, id);
      if (externalShopsButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout layoutToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarTitle == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.locationButton;
      LinearLayout locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after the first eighteen lookups and before the rest.
      ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

      id = R.id.mainBackgroundImage;
      ImageView mainBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImage == null) {
        break missingId;
      }

      id = R.id.main_search_button;
      LinearLayout mainSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchButton == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.search;
      RelativeLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchWidget;
      // Typed as the AppCompat SearchView, not the framework one, so the layout element must be
      // that class or a subclass for this assignment to succeed.
      SearchView searchWidget = ViewBindings.findChildViewById(rootView, id);
      if (searchWidget == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, so rootView and constraintRoot end up
      // referring to the same object.
      return new MainActivityBinding((ConstraintLayout) rootView, actionBtnImage, actionBtnLayout,
          actionExternalShops, actionHelp, actionLocation, actionReload, actionRestrictedState,
          actionSearch, alertButton, appBarLayout, appBar, bottomNavigation, container,
          externalShopsButton, helpButton, layoutToolbarTitle, listView, locationButton,
          constraintRoot, mainBackgroundImage, mainSearchButton, reloadButton, search, searchWidget,
          toolbar, toolbarLogo, toolbarTitle);
    }
    // Builds the message from the resource name of the id that broke out of the block, in
    // package:type/entry form; for a missing toolbar_title it ends in id/toolbar_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
