/*
 * Fetches a login token from a caller-built query URL on its own thread and reports to a Handler
 * via one Message. On success arg1 is "response_code", arg2 is 1 and obj is the "token". On
 * request failure or an unreadable reply, arg1 is -1, arg2 is 0 and obj is empty.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public final class LoginTokenTask extends Thread {
    private Context context;
    private Handler handler;
    private String query;
    private Message message;

    public LoginTokenTask(Context context, Handler handler, String query) {
        this.context = context;
        this.handler = handler;
        this.query = query;
    }

    @Override
    public final void run() {
        this.message = Message.obtain();
        new DefaultRequestClient().getString(this.query, 60000, new StringCallback() {
            @Override
            public final void onResponse(int status, String result) {
                try {
                    JSONObject jroot = new JSONObject(result);
                    message.arg1 = jroot.getInt("response_code");
                    message.arg2 = 1;
                    message.obj = jroot.getString("token");
                    // "status" and "msg" are read before the send. A reply lacking either field
                    // therefore throws into the catch and is reported as a failure, even when the
                    // token was present.
                    Log.d("tracker", jroot.getString("status") + " " + jroot.getString("msg"));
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
