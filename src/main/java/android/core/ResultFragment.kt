package android.core

import android.os.Bundle
import android.view.View

class ResultFragment : BaseConfirmDialog() {

  companion object {
    private const val INSTANCE_VALUE_KEY = ""
    private const val INSTANCE_BUFFER_KEY = ""
  }

  /** The numeric result shown in the dialog. */
  private var currentValue: Atom? = null

  /** The decimal buffer corresponding to [currentValue]. */
  private var buffer: NumberBuffer? = null

  /** Restores local state after Activity recreate. */
  override fun onPrepare(savedInstanceState: Bundle?) {
    if (savedInstanceState != null) {
      currentValue = savedInstanceState
        .getSerializable(INSTANCE_VALUE_KEY) as Atom?
      buffer = savedInstanceState.getSerializable(INSTANCE_BUFFER_KEY)
        as NumberBuffer?
    }
  }

  /**
   * Remembers the last numeric atom up to the first one with a decimal buffer,
   * and keeps that buffer for display.
   *
   * @param values the result items to scan.
   */
  fun loadResults(values: List<Node?>) {
    for (value in values) {
      if (CalcNode.isNumber(value)) {
        val ca = value as Atom
        currentValue = ca
        val bf = ca.buffer
        if (bf == null || bf.decimalPos == -1) continue
        this.buffer = bf
        break
      }
    }
  }

  override fun createContent(): View {
    val layout = DialogUtils.createColumnLayout(activity)
    val ui = SessionController.getInstance()!!.getSearch()
    val options = ui.getSettings().copy()
    options.autoSize = false
    val ev = Evaluator3.create(options)

    val first: String = currentValue?.toString() ?: SubstanceTable.decode("")

    val nb = NumberBuffer()
    currentValue?.let {
      ev.formatByMode(
        EntryMode.NUMBER,
        it.decimalValue!!,
        nb, NumberBase.DECIMAL, Policy.STANDARD, Filter.ALL, true
      )
    }
    val ca = Atom(EntryMode.NUMBER, nb)

    addMessage(layout, Labels.decodeString(""))
    addMessage(
      layout,
      StringFormatter.getMessage(SubstanceTable.decode(""), first)
    )

    val second = buffer?.let { fractionBuffer ->
      fractionBuffer.digits.substring(fractionBuffer.decimalPos)
    } ?: ""

    addMessage(
      layout,
      StringFormatter.getMessage(Labels.decodeString(""), second)
    )

    if (currentValue != null) {
      addMessage(
        layout,
        StringFormatter.getMessage(
          SubstanceTable.decode(""), first, ca.toString()
        )
      )
    }

    return layout
  }

  init {
    setArgs(SubstanceTable.decode(""), Labels.decodeString(""), null)
  }


  /** Saves the current value and its buffer. */
  override fun onSaveInstanceState(outState: Bundle) {
    outState.putSerializable(INSTANCE_VALUE_KEY, currentValue)
    outState.putSerializable(INSTANCE_BUFFER_KEY, buffer)
    super.onSaveInstanceState(outState)
  }
}
