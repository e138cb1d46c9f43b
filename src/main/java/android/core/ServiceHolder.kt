/*
 * Gets and sets the menu shared in SelectionMenu.sharedMenu. refreshService throws unless a menu
 * is set.
 */
package android.core

class ServiceHolder {
    fun getService(): ContextMenuDialog2? = SelectionMenu.sharedMenu
    fun setService(service: ContextMenuDialog2?) {
        SelectionMenu.sharedMenu = service
    }

    fun refreshService() {
        val service = getService()!!
        service.updatePosition()
    }
}
