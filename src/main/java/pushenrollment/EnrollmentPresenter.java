package pushenrollment;

/**
 * What the push enrollment prompt asks of its presenter.
 */
public interface EnrollmentPresenter {
    void loadSacState();

    void onDeclineClicked();

    void enroll(boolean isAlertsEnabled, boolean isBadgingEnabled, boolean isSacEnabled);

    void unenroll();
}
