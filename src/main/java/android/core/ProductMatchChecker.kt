/*
 * Active when the container's settings use this buffer sign; refreshing invalidates every cell.
 */
package android.core

class ProductMatchChecker(
	private val container: TableView,
	val bufferSign: BufferSign,
) : ActivatableItem() {
	override fun refresh() {
		container.cells.forEach {
			it.invalidate()
		}
	}

	override fun isActive(): Boolean =
		container.getSettingsOrDefault().bufferSign == bufferSign
}
