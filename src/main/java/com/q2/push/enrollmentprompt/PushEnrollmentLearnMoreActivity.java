package com.q2.push.enrollmentprompt;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.q2.push.R;

/**
 * Shows what push enrollment means; opened from the prompt's learn-more link.
 */
public class PushEnrollmentLearnMoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_enrollment_learn_more);
    }
}
