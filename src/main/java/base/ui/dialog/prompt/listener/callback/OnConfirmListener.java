package base.ui.dialog.prompt.listener.callback;

/** The confirm button of a prompt dialog was pressed. */
public interface OnConfirmListener {
    /**
     * Takes no arguments, so a listener must hold any state it needs itself.
     */
    void onConfirm();
}
