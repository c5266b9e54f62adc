/*
 * Reports a task result to another handler through a Messenger, packing the result code and the
 * task tag into one Message.
 */
package gcmtask;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class MessengerCallback implements ResultCallback {
    public final Messenger messenger;
    public final String tag;

    public MessengerCallback(Messenger messenger, String tag) {
        this.messenger = messenger;
        this.tag = tag;
    }

    @Override
	public void onResult(int taskResult) {
        try {
            // A RemoteException is rethrown unchecked, so a failed delivery reaches the caller of
            // onResult.
            messenger.send(buildMessage(taskResult));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public final Message buildMessage(int result) {
        Message msg = Message.obtain();
        // The receiver reads the message kind from what, the result from arg1, and the task tag
        // from the data Bundle under the key "tag".
        msg.what = 3;
        msg.arg1 = result;
        Bundle data = new Bundle();
        data.putString("tag", tag);
        msg.setData(data);
        return msg;
    }
}
