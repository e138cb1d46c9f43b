package android.core

class InputValidator {
    fun pageCount(): Int = SettingsPages.instance.count()

    fun pageKey(index: Int): String {
        return if (AppState.category == ScreenClass.SMALL) {
            when (index) {
                0 -> "precision"
                1 -> "formatting"
                2 -> "expression"
                3 -> "display"
                4 -> "buttons"
                5 -> "nBase"
                6 -> "other"
                else -> throw NullPointerException()
            }
        } else {
            when (index) {
                0 -> "precision"
                1 -> "formatting"
                2 -> "expression"
                3 -> "display"
                4 -> "buttons"
                5 -> if (AppState.format == Mode2.DEFAULT) "nBase" else "keyboard"
                6 -> if (AppState.format == Mode2.DEFAULT) "other" else "nBase"
                7 -> "other"
                else -> throw NullPointerException()
            }
        }
    }

    fun titleOf(key: String): String {
        return StringFormatter.getMessage("settings.$key.title")
    }

    fun summaryOf(key: String): String {
        return StringFormatter.getMessage("settings.$key.summary")
    }

    fun validateInput(
        context: android.content.Context,
        message: String,
        errorMessage: String?,
        rangeErrorMessage: String?,
        allowPlaceholderEmpty: Boolean,
        minValue: Int,
        maxValue: Int
    ): Boolean {
        if (allowPlaceholderEmpty && message.length == 0) {
            return true
        }

        val inputNumber = try {
            message.toInt()
        } catch (e: NumberFormatException) {
            DialogUtils.showSimpleMessage(
                context,
                StringFormatter.getMessage(errorMessage!!)
            )
            return false
        }
        return if (inputNumber < minValue || inputNumber > maxValue) {
            DialogUtils.showSimpleMessage(
                context,
                StringFormatter.getMessage(rangeErrorMessage!!) + " <$minValue, $maxValue>."
            )
            false
        } else {
            true
        }
    }

    fun createDetailFragment(detailId: String?): Slider {
        val key = detailId ?: pageKey(0)
        val fragment = Slider()
        val args = android.os.Bundle()
        args.putString("detailId", key)
        fragment.arguments = args
        return fragment
    }
}
