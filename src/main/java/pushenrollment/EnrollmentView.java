package pushenrollment;

/**
 * What the push enrollment presenter asks of its screen.
 */
public interface EnrollmentView {
    void showDeclineConfirmation();

    void setSacChecked(boolean isChecked);

    void close();

    void finishWithResult(int successStatus, String fcmToken, String deviceName, String errorMessage);
}
