/*
 * Dialog shown after a save, with three buttons: make default, choose contact and do nothing. It
 * reports the tapped button through the Message passed to its constructor. Each button hands its
 * own view id to sendChoice, which stores the id in arg1, delivers the message to its target
 * handler and closes the dialog.
 */
package com.dalravik.ringtone.makertool;

import android.content.Context;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/** Presents a list of actions after a file has been saved.  */
public class AfterSaveDialog extends AlertDialog {
  private Message message;

  public AfterSaveDialog(Context context, Message message) {
    super(context);
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View dialogView = inflater.inflate(R.layout.after_save_action, null, false);
    Button button;
    button = dialogView.findViewById(R.id.button_make_default);
    button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          sendChoice(R.id.button_make_default);
        }
      });
    button = dialogView.findViewById(R.id.button_choose_contact);
    button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          sendChoice(R.id.button_choose_contact);
        }
      });
    button = dialogView.findViewById(R.id.button_do_nothing);
    button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          sendChoice(R.id.button_do_nothing);
        }
      });

    setView(dialogView);
    setTitle(R.string.alert_title_success);
    setMessage(context.getString(R.string.alert_save_message));
    this.message = message;
  }

  /**
   * arg1 carries the button id, for example R.id.button_do_nothing, for the receiver to switch on.
   * The dialog is dismissed right after the send, so only one choice goes out; a Message cannot be
   * delivered twice.
   */
  private void sendChoice(int action) {
    message.arg1 = action;
    message.sendToTarget();
    dismiss();
  }
}
