package android.core

class InvalidatingCheck(private  val owner:TableView,
                        private val expectedType:Options):ActivatableItem()
{
    public override fun refresh()
    {
        var cells = TableView.getCells(owner)
        for(cell  in  cells) { cell.invalidate()}
    }

    public override fun isActive():Boolean
    {
        val mode = owner.modeSelection
        val matches = mode!!.getActiveKind() === expectedType
        return matches
    }
}
