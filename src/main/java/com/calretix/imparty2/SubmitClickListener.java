/*
 * Handles the editor's OK button and submits the text only when it is non-empty and within the
 * limit. With maxLength -1 any length passes, while maxLength 0 or any other negative value never
 * submits. The dialog closes either way.
 */
package com.calretix.imparty2;

import android.content.DialogInterface;

class SubmitClickListener implements DialogInterface.OnClickListener {
    final TextEditorDialog owner;
    final TextEditorDialog.OnTextSubmitListener listener;

    SubmitClickListener(TextEditorDialog editorDialog, TextEditorDialog.OnTextSubmitListener onTextSubmitListener) {
        this.owner = editorDialog;
        this.listener = onTextSubmitListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.inputView.getText().length() > 0 && ((owner.maxLength == -1 || (owner.maxLength > 0 && owner.maxLength >= owner.inputView.getText().length())) && listener != null)) {
            listener.onSubmit(owner.inputView.getText().toString());
        }
    }
}
