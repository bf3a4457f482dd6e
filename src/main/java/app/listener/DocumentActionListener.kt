/*
 * Callbacks from the selection mode's menu, one per action, implemented by the screen that holds
 * the selection.
 */
package app.listener

/**
 * Actions of the selection mode, called by SelectionCallback from the action mode's menu.
 */
interface DocumentActionListener {
    /** Called when the action mode ends: the handler clears the selection. */
    fun onSelectionModeEnded()

    fun onSelectAllToggled(selected: Boolean)

    fun onDeleteClicked()

    fun onPdfClicked()

    fun onShareClicked()
}
