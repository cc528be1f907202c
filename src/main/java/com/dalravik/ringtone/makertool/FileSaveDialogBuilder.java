/*
 * Builds the save dialog: a name field prefilled with the default name plus " Ringtone", and a
 * radio group of file types. OK packs the typed name and the position of the checked type into the
 * constructor's Message and sends it to the message's target handler. Cancel only dismisses, so
 * nothing is sent.
 */
package com.dalravik.ringtone.makertool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

public class FileSaveDialogBuilder extends AlertDialog.Builder
{
    EditText  nameEditText ;
    RadioGroup typeRadioGroup ;

    private String defaultName;
    private Message message;
    private int    fileType;

    public FileSaveDialogBuilder(Context c, Resources r,
                                 String defaultName, Message m)
    {
        super(c);
        LayoutInflater inflater =
                (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.file_save_dialog, null, false);
        nameEditText = dialogView.findViewById(R.id.nameEditText);
        nameEditText.setText(defaultName + " Ringtone");

        typeRadioGroup = dialogView.findViewById(R.id.typeRadioGroup);

        setView(dialogView);
        setTitle(r.getString(R.string.file_save_title));

        this.defaultName = defaultName;
        this.fileType = 0;

        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id)
              {
                  // obj receives the field's Editable rather than a String copy of its text.
                  message.obj = nameEditText.getText();

                  // arg1 is the checked button's position among the group's children, so checking
                  // the third child gives 2. With none checked the id is -1, findViewById(-1)
                  // returns null and indexOfChild(null) gives -1.
                  int selectedButtonId = typeRadioGroup.getCheckedRadioButtonId();
                  View selectedButton = typeRadioGroup.findViewById(selectedButtonId);
                  int selectedButtonIndex = typeRadioGroup.indexOfChild(selectedButton);
                  message.arg1 = selectedButtonIndex;

                  message.sendToTarget();
                  dialog.dismiss();
              }
          });

        setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id)
              {
                  dialog.dismiss();
              }
          });

        // Assigned last, but the OK listener reads it only when clicked, which is after
        // construction.
        this.message = m;
    }
}
