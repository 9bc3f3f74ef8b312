/*
 * Requests a password reset for an email address on its own thread and reports the outcome to a
 * Handler as one Message. arg2 is 1 when the JSON reply parsed with both fields; arg1 then holds
 * "response_code" and obj the "msg" text. In every other case arg1 is -1, arg2 is 0 and obj is an
 * empty string.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public final class ForgotPasswordTask extends Thread {
    private Context context;
    private Handler handler;
    private Message message;
    private String email;

    public ForgotPasswordTask(Context context, Handler handler, String email) {
        this.context = context;
        this.handler = handler;
        this.email = email;
    }

    @Override
    public final void run() {
        // Obtained on the worker thread and filled by whichever callback runs; once sent, the
        // handler owns it.
        this.message = Message.obtain();
        String query = "https://www.tracker-service.example/premium/forgot.php?format=json&email=" + this.email;
        new DefaultRequestClient().getString(query, 60000, new StringCallback() {
            @Override
            public final void onResponse(int status, String result) {
                // A missing field or a non-JSON body throws here and falls through to the failure
                // values below.
                try {
                    JSONObject jroot = new JSONObject(result);
                    Log.d("tracker", jroot.toString());
                    message.arg1 = jroot.getInt("response_code");
                    message.arg2 = 1;
                    message.obj = jroot.getString("msg");
                    handler.sendMessage(message);
                } catch (Exception e) {
                    message.arg1 = -1;
                    message.arg2 = 0;
                    message.obj = "";
                    handler.sendMessage(message);
                }
            }

            @Override
            public final void onFailure(String errorMessage, Exception exception) {
                message.arg1 = -1;
                message.arg2 = 0;
                message.obj = "";
                handler.sendMessage(message);
            }
        });
    }
}
