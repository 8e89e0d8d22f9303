/*
 * Receives the text from TextEditorDialog and saves it on a new thread through ChatNameSaveTask,
 * so the ServerApi call never runs on the caller's thread.
 */
package com.calretix.imparty2;

class ChatNameSubmitHandler implements TextEditorDialog.OnTextSubmitListener {
    final ChatInfoActivity activity;

    ChatNameSubmitHandler(ChatInfoActivity chatInfoActivity) {
        this.activity = chatInfoActivity;
    }

    @Override
    public void onSubmit(String name) {
        new Thread(new ChatNameSaveTask(this, name)).start();
    }
}
