/*
 * Active only while the owner's settings report a rotation that is the very same reference as
 * expectedType; refresh invalidates every cell of the owner table.
 */
package android.core

class InvalidatingCheck(private  val owner:TableView,
                        private val expectedType:Options?):ActivatableItem()
{
    public override fun refresh()
    {
        var cells = owner.cells
        for(cell  in  cells) { cell.invalidate()}
    }

    public override fun isActive():Boolean
    {
        val mode = owner.getSettingsOrDefault()
        // === compares references, so an equal but distinct object does not match, and a null
        // expectedType matches only a null rotation.
        val matches = mode.getRotation() === expectedType
        return matches
    }
}
