// Stand-in for the wearable support library's ConfirmationActivity: shows a short confirmation
// (the EXTRA_MESSAGE text, or the animation type's own text) and closes itself after a moment.
// Apps declare it in their manifest.
package android.support.wearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ANIMATION_TYPE = "animation_type";

    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;

    private static final long DISPLAY_MILLIS = 1000;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        if (message == null) {
            // With no message, a fixed English word stands in for each animation type; the library
            // plays an animation instead.
            switch (getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION)) {
                case OPEN_ON_PHONE_ANIMATION:
                    message = "Opened on phone";
                    break;
                case FAILURE_ANIMATION:
                    message = "Failed";
                    break;
                default:
                    message = "Done";
                    break;
            }
        }

        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setText(message);
        setContentView(view);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DISPLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
