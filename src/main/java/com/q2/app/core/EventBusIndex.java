/*
 * Supplies the event bus with a prebuilt table of which methods on which classes receive which
 * event types, so subscriber methods can be found by name instead of being discovered at run time.
 * A static initializer fills one shared map, keyed by subscriber class, with a
 * SimpleSubscriberInfo per class that lists method-name and event-type pairs. The bus then calls
 * getSubscriberInfo with a class and gets that class's entry back, or null. Subscriber method
 * names appear only as strings here, so renaming a handler or changing its event parameter type
 * needs a matching edit in this table.
 */
package com.q2.app.core;

import com.q2.app.core.events.core.AnimationEvent;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.core.BackButtonPressedEvent;
import com.q2.app.core.events.core.BrowserNavigationBarToggleEvent;
import com.q2.app.core.events.core.ClearFocusEvent;
import com.q2.app.core.events.core.DrawerEvent;
import com.q2.app.core.events.core.FirstPageLoadedEvent;
import com.q2.app.core.events.core.FreezeOnlineEvent;
import com.q2.app.core.events.core.PermissionsResultEvent;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.core.StoreEventBasedJavascriptEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.core.UnFreezeOnlineEvent;
import com.q2.app.core.events.core.UpdateUnreadCountEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationErrorEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.events.login.BiometricsLoginEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.login.PINLockoutEvent;
import com.q2.app.core.events.login.PINValidatedEvent;
import com.q2.app.core.events.login.PinAccountAuthenticationErrorEvent;
import com.q2.app.core.events.login.PinAccountAuthenticationSuccessEvent;
import com.q2.app.core.events.login.PinLoginFailureEvent;
import com.q2.app.core.events.login.RememberUserEvent;
import com.q2.app.core.events.login.ShowPinCodeKeyboardEvent;
import com.q2.app.core.events.login.ShowStandardLoginEvent;
import com.q2.app.core.events.mrdc.AccountSelectedEvent;
import com.q2.app.core.events.mrdc.AccountsLoadedEvent;
import com.q2.app.core.events.mrdc.ImageProcessingResultEvent;
import com.q2.app.core.events.mrdc.ProceedWithDepositEvent;
import com.q2.app.core.events.mrdc.ProcessBackImage;
import com.q2.app.core.events.mrdc.ProcessFrontImage;
import com.q2.app.core.events.mrdc.RDCCheckImagesReceivedEvent;
import com.q2.app.core.events.mrdc.ShouldLoadDepositHistoryEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.events.network.DownloadEvent;
import com.q2.app.core.events.network.TranslucentStatusBarEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.events.network.WebViewHistoryChangeEvent;
import com.q2.app.core.managers.NavigationManager;
import com.q2.app.core.managers.appevents.AppEventManager;
import com.q2.app.core.mrdc.AccountSelectionDialogFragment;
import com.q2.app.core.mrdc.DepositFragment;
import com.q2.app.core.mrdc.DepositHistory.DepositHistoryDrawerFragment;
import com.q2.app.core.mrdc.DepositResultsFragment;
import com.q2.app.core.mrdc.MrdcTabsFragment;
import com.q2.app.core.mrdc.MrdcValidator;
import com.q2.app.core.online.LoginStateController;
import com.q2.app.core.online.Q2WebChromeClient;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.online.WebUiClient;
import com.q2.app.core.ui.LoginFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.ui.WebActivity;
import com.q2.app.core.ui.login.BiometricsCaptureFragment;
import com.q2.app.core.ui.login.BiometricsConfigurationFragment;
import com.q2.app.core.ui.login.BiometricsEnrollFragment;
import com.q2.app.core.ui.login.PinAccountCaptureFragment;
import com.q2.app.core.ui.login.PinCaptureFragment;
import com.q2.app.core.ui.login.PinEnrollFragment;
import com.q2.app.core.views.LoginView;
import com.q2.app.core.views.PinCodeView;
import com.q2.app.core.web.KeychainExtension;
import com.q2.app.core.web.MenuExtension;

import eventbus.SimpleSubscriberInfo;
import eventbus.SubscriberInfo;
import eventbus.SubscriberInfoIndex;
import eventbus.SubscriberMethodInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds 25 subscriber classes, each registered once, so no later putIndex call overwrites an
 * earlier one. Several event types fan out to more than one class; ThemeRefreshEvent, for example,
 * is listed for eleven of them.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Static and shared by every instance of this index; it is filled once during class
     * initialization and only read afterwards.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The map must be created before any putIndex call below, because putIndex writes straight
        // into this field and would fail on a null map.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry passes true as the second constructor argument; all 25 entries use the same
        // value. BiometricsAuthenticationSuccessEvent and BiometricsAuthenticationErrorEvent are
        // also listed for BiometricsCaptureFragment, and the error event for LoginFragment too.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.web.KeychainExtension.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onTouchAuthenticationSuccess", BiometricsAuthenticationSuccessEvent.class),
            new SubscriberMethodInfo("onTouchAuthenticationFailure", BiometricsAuthenticationErrorEvent.class),
        }));

        // LoginEvent is listed twice for this class, under loggedOff and onLoginEvent, so both
        // methods are looked up for the same event type. FailedLoginResponseEvent is shared with
        // PinAccountCaptureFragment and BiometricsCaptureFragment.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.LoginFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
            new SubscriberMethodInfo("showStandardLogin", ShowStandardLoginEvent.class),
            new SubscriberMethodInfo("loggedOff", LoginEvent.class),
            new SubscriberMethodInfo("onPinLoginFailure", PinLoginFailureEvent.class),
            new SubscriberMethodInfo("onTouchLoginAfterPasswordChange", BiometricsAuthenticationErrorEvent.class),
            new SubscriberMethodInfo("onFailedLoginResponseEvent", FailedLoginResponseEvent.class),
            new SubscriberMethodInfo("onLoginEvent", LoginEvent.class),
            new SubscriberMethodInfo("onPINValidated", PINValidatedEvent.class),
        }));

        // This class's only entry is RememberUserEvent; no other class in the table lists that
        // event.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.views.LoginView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRememberUserEvent", RememberUserEvent.class),
        }));

        // Pairs an error handler with a success handler for PIN account authentication, alongside
        // the shared failed-login and theme-refresh handlers.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.login.PinAccountCaptureFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("errorOnAuthentication", PinAccountAuthenticationErrorEvent.class),
            new SubscriberMethodInfo("authenticationSuccess", PinAccountAuthenticationSuccessEvent.class),
            new SubscriberMethodInfo("onFailedLoginResponse", FailedLoginResponseEvent.class),
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
        }));

        // DepositFragment is the only class listed for ImageProcessingResultEvent,
        // AccountSelectedEvent, RDCCheckImagesReceivedEvent and ClearFocusEvent.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.mrdc.DepositFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
            new SubscriberMethodInfo("onClearFocusEvent", ClearFocusEvent.class),
            new SubscriberMethodInfo("handleSubmission", ImageProcessingResultEvent.class),
            new SubscriberMethodInfo("onAccountSelected", AccountSelectedEvent.class),
            new SubscriberMethodInfo("onRDCCheckImagesReceivedEvent", RDCCheckImagesReceivedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.q2.app.core.online.WebUiClient.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWebViewHistoryChanged", WebViewHistoryChangeEvent.class),
        }));

        // LoginStateController, LoginFragment and MainActivity are all listed for LoginEvent.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.online.LoginStateController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginEvent", LoginEvent.class),
        }));

        // BackButtonPressedEvent is listed here and also for MrdcTabsFragment and
        // DepositResultsFragment, so one back-press event type maps to three classes. The freeze
        // and unfreeze events are listed only for this class.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.online.WebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRunJavascriptEvent", RunJavascriptEvent.class),
            new SubscriberMethodInfo("freezeOnline", FreezeOnlineEvent.class),
            new SubscriberMethodInfo("unFreezeOnline", UnFreezeOnlineEvent.class),
            new SubscriberMethodInfo("onBackPressed", BackButtonPressedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.login.BiometricsEnrollFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
        }));

        // The method name starts with an upper-case letter; it must match the declared method
        // exactly because lookup is by this string. DepositResultsFragment uses the same spelling.
        putIndex(new SimpleSubscriberInfo(MrdcTabsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("OnBackButtonPressedEvent", BackButtonPressedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.login.PinEnrollFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
        }));

        // PermissionsResultEvent is listed only for this class.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.online.Q2WebChromeClient.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("receivedPermissionsEvent", PermissionsResultEvent.class),
        }));

        // Both events here are listed only for PinCodeView.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.views.PinCodeView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("showKeyboard", ShowPinCodeKeyboardEvent.class),
            new SubscriberMethodInfo("onPinLockoutEvent", PINLockoutEvent.class),
        }));

        // The method is keyed to AppEvent itself; only events whose type matches this entry are
        // mapped to handleEvent.
        putIndex(new SimpleSubscriberInfo(AppEventManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleEvent", AppEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.login.PinCaptureFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
        }));

        // ProceedWithDepositEvent is listed only for this class.
        putIndex(new SimpleSubscriberInfo(DepositResultsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("proceedWithErrorsFinished", ProceedWithDepositEvent.class),
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
            new SubscriberMethodInfo("OnBackButtonPressedEvent", BackButtonPressedEvent.class),
        }));

        // Three methods share the name onEvent and are told apart only by their event type,
        // WebNavigationEvent, TranslucentStatusBarEvent and DrawerEvent, so the name and type
        // together identify each handler. This class receives the theme-refresh event through
        // refreshDrawerTheme, not handleThemeRefresh like the fragments.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onShowLoadingEvent", ShowLoadingEvent.class),
            new SubscriberMethodInfo("onUpdateUnreadCountEvent", UpdateUnreadCountEvent.class),
            new SubscriberMethodInfo("onDownloadEvent", DownloadEvent.class),
            new SubscriberMethodInfo("onLoginEvent", LoginEvent.class),
            new SubscriberMethodInfo("storeJavascriptEvent", StoreEventBasedJavascriptEvent.class),
            new SubscriberMethodInfo("stopShowingFirstLoadSpinner", FirstPageLoadedEvent.class),
            new SubscriberMethodInfo("onEvent", WebNavigationEvent.class),
            new SubscriberMethodInfo("onEvent", TranslucentStatusBarEvent.class),
            new SubscriberMethodInfo("onEvent", DrawerEvent.class),
            new SubscriberMethodInfo("onAnimationEvent", AnimationEvent.class),
            new SubscriberMethodInfo("toggleBrowserNavigationView", BrowserNavigationBarToggleEvent.class),
            new SubscriberMethodInfo("refreshDrawerTheme", ThemeRefreshEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.login.BiometricsConfigurationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
        }));

        // ShowSubViewEvent and CloseSubViewEvent are also listed for NavigationManager, and
        // DrawerEvent for MainActivity, so each of these event types maps to two classes.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.web.MenuExtension.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", DrawerEvent.class),
            new SubscriberMethodInfo("onShowSubViewEvent", ShowSubViewEvent.class),
            new SubscriberMethodInfo("onCloseSubViewEvent", CloseSubViewEvent.class),
        }));

        // AccountsLoadedEvent is listed only for this class.
        putIndex(new SimpleSubscriberInfo(AccountSelectionDialogFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccountsLoaded", AccountsLoadedEvent.class),
        }));

        // NavigationManager handles the same sub-view pair as MenuExtension, but under different
        // method names.
        putIndex(new SimpleSubscriberInfo(NavigationManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("showSubView", ShowSubViewEvent.class),
            new SubscriberMethodInfo("closeSubView", CloseSubViewEvent.class),
        }));

        // BiometricsLoginEvent is listed only for WebActivity.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.WebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNonNativeTouchLogin", BiometricsLoginEvent.class),
        }));

        // Mirrors the PIN account capture entry for the biometric path: an error handler, a
        // success handler, the shared failed-login handler and the theme-refresh handler.
        putIndex(new SimpleSubscriberInfo(com.q2.app.core.ui.login.BiometricsCaptureFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("errorOnAuthentication", BiometricsAuthenticationErrorEvent.class),
            new SubscriberMethodInfo("onFailedLoginResponse", FailedLoginResponseEvent.class),
            new SubscriberMethodInfo("onAuthenticationSuccess", BiometricsAuthenticationSuccessEvent.class),
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
        }));

        // ShouldLoadDepositHistoryEvent is listed only for this class.
        putIndex(new SimpleSubscriberInfo(DepositHistoryDrawerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("handleThemeRefresh", ThemeRefreshEvent.class),
            new SubscriberMethodInfo("onShouldLoadDepositHistoryEvent", ShouldLoadDepositHistoryEvent.class),
        }));

        // WebNavigationEvent is shared with MainActivity. The front and back image events are
        // listed only here.
        putIndex(new SimpleSubscriberInfo(MrdcValidator.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebNavigationEvent.class),
            new SubscriberMethodInfo("capturedFrontOfCheck", ProcessFrontImage.class),
            new SubscriberMethodInfo("capturedBackOfCheck", ProcessBackImage.class),
        }));

    }

    /**
     * Keys each entry by the class the entry itself reports. A second entry for the same class
     * would replace the first instead of merging their method lists.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Lookup uses the exact Class object as a HashMap key. A subclass of a listed class, or any
     * class not listed, gets null.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Reads only from the map filled in the static initializer; this method never changes it.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // An unlisted class yields null. Nothing here throws for a missing class, so the caller
        // must handle the null result.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
