/*
 * Exposes the selected tree node as a read-write property backed by DetailActivity's static getter
 * and setter.
 */
package android.core

import app.syredex.view.detail.DetailActivity

class DetailNodeAccess {
    var selectedNode: TreeNode?
        get() = DetailActivity.getSelectedNode()
        set(node) {
            DetailActivity.setSelectedNode(node)
        }
}
