package android.core

class OptionList(
	val items: MutableList<LabeledValue>
) : MutableList<LabeledValue> {
	fun indexOfItem(element: LabeledValue): Int {
		return items.indexOf(element)
	}

	fun removeItemAt(index: Int): LabeledValue {
		return items.removeAt(index)
	}

	fun addItem(element: LabeledValue): Boolean {
		return items.add(element)
	}

	fun itemCount(): Int {
		return items.size
	}

	fun lastIndexOfItem(element: LabeledValue): Int {
		return items.lastIndexOf(element)
	}

	companion object

	fun copy(): OptionList = OptionList(ArrayList(this))

	/**
	 * Remove the [LabeledValue] at the specified [index] in this [OptionList]. Subsequent [LabeledValue]
	 * will then be shifted to fill the gap.
	 *
	 * The filling and shifting depend on the List implementation that is actually used
	 *
	 * @param index index of the [LabeledValue] to be removed.
	 * @return The removed item.
	 */
	override fun removeAt(index: Int): LabeledValue {
		return removeItemAt(index)
	}

	/**
	 * Tries to find the first [LabeledValue] with the specified [name] in this [OptionList].
	 * [LabeledValue.label] of the found [LabeledValue] will match exactly the specified [name].
	 *
	 * @param name Name of the [LabeledValue] to be found.
	 * @return The [LabeledValue] if found. Otherwise null is returned.
	 */
	fun findByName(name: String): LabeledValue? {
		for (v in this) if (v?.label == name) return v
		return null
	}

	fun insertItem(index: Int, element: LabeledValue) {
		items.add(index, element)
	}

	/**
	 * Assigns the [value] tree to every [LabeledValue] named [name] in this [OptionList].
	 * A new [LabeledValue] with the specified [name] and [value] is appended at the end
	 * only when no corresponding [LabeledValue] was found.
	 *
	 * @param name The [LabeledValue.label] of the [LabeledValue] to be replaced/inserted.
	 * @param value The [LabeledValue.value] of the [LabeledValue] to be replaced/inserted.
	 */
	fun putValue(name: String, value: TreeNode) {
		var found = false
		for (p in this) if (p?.label == name) {
			p.value = value
			found = true
		}
		if (!found) this.addItem(LabeledValue(name, value))
	}

	/**
	 * Replaces the element at the specified position in this [OptionList] with the specified [element]
	 * and  return the old [LabeledValue].
	 *
	 * @param index position at which to put the specified [element].
	 * @param element [LabeledValue] to be stored at the specified position.
	 */
	fun replaceItem(index: Int, element: LabeledValue): LabeledValue {
		return items.set(index, element)
	}

	/**
	 * Checks if the specified [element] is contained in this [OptionList].
	 *
	 * @param element [LabeledValue] which existence should be checked.
	 */
	fun containsItem(element: LabeledValue): Boolean {
		return items.contains(element)
	}

	/**
	 * Removes a single instance of the specified [element] from this [OptionList], if it is present.
	 *
	 * @param element [LabeledValue] to be removed.
	 * @return true if the [element] has been successfully removed, false if it was not present in the [OptionList].
	 */
	fun removeItem(element: LabeledValue): Boolean {
		return items.remove(element)
	}

	override fun add(index: Int, element: LabeledValue) {
		return insertItem(index, element)
	}

	override fun add(element: LabeledValue): Boolean {
		return addItem(element)
	}

	override fun addAll(index: Int, elements: Collection<LabeledValue>): Boolean {
		return items.addAll(index, elements)
	}

	override fun addAll(elements: Collection<LabeledValue>): Boolean {
		return items.addAll(elements)
	}

	override fun clear() {
		items.clear()
	}

	override fun contains(element: LabeledValue): Boolean {
		return containsItem(element)
	}

	override fun containsAll(elements: Collection<LabeledValue>): Boolean {
		return items.containsAll(elements)
	}

	override fun get(index: Int): LabeledValue {
		return items[index]
	}

	override fun indexOf(element: LabeledValue): Int {
		return indexOfItem(element)
	}

	override fun isEmpty(): Boolean {
		return items.isEmpty()
	}

	override fun iterator(): MutableIterator<LabeledValue> {
		return items.iterator()
	}

	override fun lastIndexOf(element: LabeledValue): Int {
		return lastIndexOfItem(element)
	}

	override fun listIterator(): MutableListIterator<LabeledValue> {
		return items.listIterator()
	}

	override fun listIterator(index: Int): MutableListIterator<LabeledValue> {
		return items.listIterator(index)
	}

	override fun remove(element: LabeledValue): Boolean {
		return removeItem(element)
	}

	override fun removeAll(elements: Collection<LabeledValue>): Boolean {
		return items.removeAll(elements)
	}

	override fun retainAll(elements: Collection<LabeledValue>): Boolean {
		return items.retainAll(elements)
	}

	override fun set(index: Int, element: LabeledValue): LabeledValue {
		return replaceItem(index, element)
	}

	override val size: Int
		get() = itemCount()

	override fun subList(fromIndex: Int, toIndex: Int): MutableList<LabeledValue> {
		return items.subList(fromIndex, toIndex)
	}
}
