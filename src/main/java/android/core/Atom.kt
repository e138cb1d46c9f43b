/*
 * Represents one numeric or boolean value as a tree Node, held either as an editable NumberBuffer
 * (digits, fraction, decimal position and notation) or as an exact BigDecimal. Editing methods
 * change the buffer and keep the cursor consistent with it. Cursor positions below 1000 index into
 * the digits. While isEntering is true, 1000 plus an offset indexes into the fraction. After an
 * edit, regroupDigits repairs each separator-delimited section, and markDirtyUp clears exactValue
 * so that applyEdit parses the buffer again and installs one child result. showResult locks the
 * atom for display, and readState and writeState must read and write fields in the same order.
 */
package android.core

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.math.BigDecimal

// A number, fraction, or boolean value
class Atom : Node, Serializable
{
	companion object
	{
	}

	// Leaves buffer null. Most methods dereference buffer with !!, so they throw until setContent,
	// readState or copyFrom supplies one.
	constructor()
	{
		mode = null
		buffer = null
		exactValue = null
		isEntering = false
	}

	// Create an empty number with the given notation
	constructor(notation: BufferSign?)
	{
		// Starts in NUMBER mode with empty digits. The only non-default setting is the notation.
		mode = EntryMode.NUMBER
		buffer = NumberBuffer()
		buffer!!.setNotation(notation)
		exactValue = null
		isEntering = false
	}

	@Suppress("unused")
	constructor(infix: String?, bufferSign: BufferSign?)
	{
		mode = EntryMode.NUMBER
		buffer = NumberBuffer()
		buffer!!.digits.append(infix)
		buffer!!.setNotation(bufferSign)
		exactValue = null
		isEntering = false
	}

	// Create an exact value
	constructor(exactValue: BigDecimal?)
	{
		mode = EntryMode.NUMBER
		buffer = null
		this.exactValue = exactValue
		isEntering = false
	}

	// Create an exact boolean value
	constructor(result: Boolean)
	{
		// A boolean is stored as a number: true becomes BigDecimal.ONE and false becomes ZERO,
		// with mode BOOLEAN marking how to read it.
		mode = EntryMode.BOOLEAN
		buffer = null
		exactValue = if (result) BigDecimal.ONE else BigDecimal.ZERO
		isEntering = false
	}

	// Adopts mark itself rather than a copy. isEntering follows mark.hasFraction(), so when mark
	// has a fraction, cursor positions from 1000 up are valid at once.
	constructor(mode: EntryMode?, mark: NumberBuffer)
	{
		this.mode = mode
		buffer = mark
		exactValue = null
		isEntering = mark.hasFraction()
	}

	// Perform a shallow copy
	constructor(other: Atom, o: Boolean, dd: Boolean) : super(other, o, dd)
	{
		// The deep and forEdit flags reach only the Node constructor. copyFrom then builds a new
		// NumberBuffer from the other buffer and shares the immutable BigDecimal reference.
		copyFrom(other)
	}

	// Set only by showResult in this class. While true, markDirtyUp forwards to the parent only,
	// markDirty does nothing, and setValue, setContent and applyEdit fail their Checks.
	var isLocked = false
	// Read once per instance when it is constructed, so a later settings change does not alter the
	// text getDisplayText returns for an existing Atom.
	val decimalSeparator: String = Settings2.current.numberType()
	var mode: EntryMode? = null
	var buffer: NumberBuffer? = null
	var exactValue: BigDecimal? = null
	// When true, the cursor range is 1000..1000 + fraction length instead of 0..digits length;
	// getMaxCursor switches on this flag.
	var isEntering: Boolean = false

	// Returns true when the parent reports dirtiness or any repair below changed the buffer. Empty
	// or lone "-" digits get a '0', for example "-" becomes "-0" and a cursor at 1 moves to 2. A
	// trailing '.' is removed, for example "12." becomes "12" and a cursor at 3 moves to 2. An
	// empty or "-" fraction while entering gets a '0'. XXLength is captured before any append, so
	// the trailing-'.' test looks at the original last character.
	override fun hasActiveDescendant(): Boolean
	{
		var dirty = super.hasActiveDescendant()

		// Cleanup: an empty or sign-only buffer gets a zero
		val x = buffer!!
		val XX = x.digits
		val XXLength = XX.length
		if (XXLength == 0 || XXLength == 1 && XX[0] == '-')
		{
			if (isActive && cursor == XXLength)
			{
				advanceCursor(1)
			}
			XX.append('0')
			dirty = true
		}

		// Cleanup: remove superfluous decimal separator
		if (XXLength > 0)
		{
			if (XX[XXLength - 1] == '.')
			{
				if (isActive && cursor == XXLength)
				{
					advanceCursor(-1)
				}
				XX.delete(XXLength - 1, XXLength)
				dirty = true
			}
		}

		// Cleanup: Logic of `isEntering' requires non-empty fraction
		if (isEntering)
		{
			val f = x.fraction!!
			val FLength = f.length
			if (FLength == 0 || FLength == 1 && f[0] == '-')
			{
				if (isActive)
				{
					// 1000 + FLength is the end of the fraction, so a cursor there steps past the
					// '0' appended next.
					if (cursor == 1000 + FLength) advanceCursor(1)
				}
				f.append('0')
				return true
			}
		}
		return dirty
	}

	// Returns the bounds of the section that contains the given position
	fun getSpan(cursor: Int): MessageKeys
	{
		val span = MessageKeys()
		val XX = buffer!!.digits
		span.start = 0
		span.end = XX.length

		// Does the buffer contain a separator?
		val p1 = firstSeparatorIndex()
		// With no separator, the whole digit text is one section [0, length).
		if (p1 == -1) return span

		// Is the position before the first separator?
		val p2 = secondSeparatorIndex()
		val p3 = thirdSeparatorIndex()
		if (cursor <= p1)
		{
			span.end = p1
			return span
		}

		// No second separator
		if (p2 == -1)
		{
			span.start = p1 + 1
			return span
		}

		// Is the position between the first and second separators?
		if (cursor <= p2)
		{
			span.start = p1 + 1
			span.end = p2
			return span
		}

		// Everything else
		span.start = p2 + 1
		if (p3 != -1)
		{
			span.end = p3
		}
		return span
	}

	override fun findFirstPosition(): Cursor?
	{
		return Cursor(this, 0)
	}

	override fun findLastPosition(): Cursor?
	{
		return Cursor(this, maxCursor)
	}

	override fun containsStartPosition(position: Cursor): Boolean
	{
		return position.node === this && position.pos == 0
	}

	override fun containsEndPosition(position: Cursor): Boolean
	{
		return position.node === this && position.pos == maxCursor
	}

	override fun enterFromLeft()
	{
		Checks.check(isActive)
		setCursor(0)
	}

	// Move the focus to the end of this Atom
	override fun enterFromRight()
	{
		Checks.check(isActive)
		setCursor(maxCursor)
	}

	// Numbers have no children
	override fun getChildCount(): Int
	{
		return 0
	}

	override fun getChildAt(index: Int): Node
	{
		return null!!
	}

	override fun insertChild(index: Int, next: Node)
	{
		Checks.fail(StringKeyA.decode(""))
	}

	// Does the digit buffer contain a separator?
	fun containsSeparator(): Boolean
	{
		val XX = buffer!!.digits
		val str = XX.toString()
		return str.indexOf("") != -1
	}

	fun hasDecimal(): Boolean
	{
		return firstSeparatorIndex() != -1
	}

	fun firstSeparatorIndex(): Int
	{
		val str = buffer!!.digits.toString()
		return str.indexOf("")
	}

	// Searches only after the first separator and returns -1 when there is no first one.
	// thirdSeparatorIndex chains the same way off this result.
	fun secondSeparatorIndex(): Int
	{
		val p1 = firstSeparatorIndex()
		if (p1 == -1) return -1
		val str = buffer!!.digits.toString()
		return str.indexOf("", p1 + 1)
	}

	fun thirdSeparatorIndex(): Int
	{
		val p2 = secondSeparatorIndex()
		if (p2 == -1) return -1
		val str = buffer!!.digits.toString()
		return str.indexOf("", p2 + 1)
	}

	override fun copy(deep: Boolean, forEdit: Boolean): Node
	{
		// Cursor, parent and other Node state are handled by the Node copy constructor that the
		// Atom constructor delegates to.
		return Atom(this, deep, forEdit)
	}

	// Inserts a zero where the section [p1, p2) starts with a decimal point,
	// and, if `didSpace' is set, where the section is empty
	fun insertLeadingZero(p1: Int, p2: Int, didSpace: Boolean)
	{
		val XX = buffer!!.digits

		// ".": - insert 0 before the decimal
		// "-.": - insert 0 after -
		val len = p2 - p1
		if (len > 0)
		{
			if (XX[p1] == '.')
			{
				XX.insert(p1, '0')
				markDirtyUp()
				if (cursor > p1)
				{
					advanceCursor(1)
				}
				val v = buffer
				// decimalPos is -1 when unset. A set position after p1 moved right by one
				// character with the insert.
				if (v!!.decimalPos != -1)
				{
					if (v.decimalPos > p1)
					{
						v.setDecimalPos(v.decimalPos + 1)
					}
				}
			}
		}
		if (len > 1)
		{
			if (XX[p1] == '-' && XX[p1 + 1] == '.')
			{
				XX.insert(p1 + 1, '0')
				markDirtyUp()
				if (cursor > p1 + 1)
				{
					advanceCursor(1)
				}
				val v = buffer
				if (v!!.decimalPos != -1)
				{
					if (v.decimalPos > p1)
					{
						v.setDecimalPos(v.decimalPos + 1)
					}
				}
			}
		}

		// Insert a zero if the section is empty
		if (didSpace && (p1 == p2 || p1 + 1 == p2 && XX[p1] == '-'))
		{
			XX.insert(p2, '0')
			markDirtyUp()

			// Added '0' means the cursor needs to move
			if (cursor > p2)
			{
				advanceCursor(1)
			}

			// Added '0' means the decimal position may change
			val v = buffer
			if (v!!.decimalPos != -1)
			{
				if (v.decimalPos > p1)
				{
					v.setDecimalPos(v.decimalPos + 1)
				}
			}
		}
	}

	fun appendBuffer(mark: NumberBuffer, cursorAtEnd: Boolean, forEditan: Boolean = false)
	{
		// Requires a placed cursor. Characters from mark are applied one by one through the same
		// editing methods as typing, so every per-key rule below applies to them too.
		Checks.check(cursor != -1)
		val buffer = this.buffer!!

		// If input has a higher priority notation, then it supercedes the
		// current notation
		if (mark.notation!!.getLevel() > buffer.notation!!.getLevel())
		{
			buffer.setNotation(mark.notation)
		}

		// If we are committing an entering value, then it is not possible to
		// append more data to this atom via numerical input
		if (isSpecialValue && isInSecondary)
		{
			isEntering = false
			buffer.fraction!!.setLength(0)
			setCursor(buffer.digits.length)
			markDirtyUp()
		}

		// Append the characters in `mark' to this buffer
		var newCursor = cursor
		val digits = mark.digits
		for (j in 0 until digits.length)
		{
			val c = digits[j]
			when (c)
			{
				'-' ->
				{
					// A '-' only acts as a sign when nothing has been typed yet. Elsewhere it is
					// ignored.
					if (buffer.digits.length == 0)
					{
						toggleSign()
					}
				}
				'.' -> appendDecimalPoint(forEditan)
				else ->
				{
					// Degree, minute and second marks all go through addDegreeMark, which decides
					// which separator to place.
					if (c == '\u00b0' || c == '\u2032' || c == '\u2033') addDegreeMark()
					else appendChar(c)
				}
			}
		}
		if (buffer.decimalPos != -1)
		{
			// Once a decimal position exists, the remembered cursor becomes the end of the digits.
			newCursor = buffer.digits.length
		}
		val fraction = mark.fraction
		// When the digits contain the separator text and the mark's fraction is a name according
		// to StringFormatter.isValidName, the fraction is not appended.
		val nameWasComposed = buffer.digits.contains("") && StringFormatter.isValidName(fraction!!.toString())
		if (!nameWasComposed)
		{
			if (fraction!!.length > 0 && !isEntering)
			{
				// Entering the fraction first moves the text after the cursor into the fraction
				// and puts the cursor at 1000, so the appended characters land in the fraction.
				commitInput()
			}
			val fractionLength = fraction.length
			for (j in 0 until fractionLength)
			{
				val fractionChar = fraction[j]
				if (fractionChar == '-')
				{
					if (buffer.fraction!!.length == 0)
					{
						toggleSign()
					}
				}
				else
				{
					appendChar(fractionChar)
				}
			}
		}

		// If this insertion took place with no prior content, then a side effect
		// may have moved the cursor incorrectly
		if (cursorAtEnd)
		{
			// newCursor was taken before the appends, or set to the digits' end when a decimal
			// position exists.
			setCursor(newCursor)
		}
	}

	// Insert missing leading zeros in each section
	private fun regroupDigits()
	{
		val XX = buffer!!.digits
		if (firstSeparatorIndex() != -1)
		{
			val span1 = getSpan(0)
			insertLeadingZero(span1.start, span1.end, true)
			val i1 = firstSeparatorIndex() + 1
			if (XX.length > i1)
			{
				val span2 = getSpan(i1)
				insertLeadingZero(span2.start, span2.end, true)
				val i2 = secondSeparatorIndex()
				if (i2 != -1)
				{
					if (XX.length > i2 + 1)
					{
						val span3 = getSpan(i2 + 1)
						insertLeadingZero(span3.start, span3.end, true)
					}
				}
			}
			return
		}
		insertLeadingZero(0, XX.length, false)
	}

	fun substring2(beginIndex: Int, endIndex: Int): Atom
	{
		val from = buffer!!
		val text = from.digits
		val fraction = from.fraction
		val decimalPos = from.decimalPos
		if (beginIndex == 0 && endIndex == maxCursor)
		{
			// The full range is a complete copy, including mode and exactValue.
			return copy(true, false) as Atom
		}
		if (mode == EntryMode.BOOLEAN)
		{
			// A boolean cannot be partially extracted, so any partial range yields an empty
			// number.
			return CellRules.emptyNumber()
		}
		val atom = Atom(from.notation)
		if (beginIndex < 1000)
		{
			// endIndex may be a fraction position, so the digit slice is clamped to the digit
			// length before a fraction prefix is added.
			val textLength = Math.min(text.length, endIndex)
			atom.buffer!!.digits.append(text.substring(beginIndex, textLength))
			if (endIndex > 1000)
			{
				atom.buffer!!.fraction!!.append(fraction!!.substring(0, endIndex - 1000))
			}
			if (decimalPos != -1 && decimalPos < endIndex)
			{
				if (atom.buffer!!.digits.contains('.'))
				{
					// The decimal position is moved by beginIndex and kept only if the slice still
					// contains a '.'. For example, "12.5" with decimalPos 2 sliced over [1,4)
					// gives "2.5" with decimalPos 1.
					atom.buffer!!.setDecimalPos(decimalPos - beginIndex)
				}
			}
		}
		else
		{
			// A slice lying entirely within the fraction becomes the digits of the new atom.
			atom.buffer!!.digits.append(fraction!!.substring(beginIndex - 1000, endIndex - 1000))
		}
		atom.regroupDigits()
		return atom
	}

	fun resetBuffer()
	{
		// After this, any method that uses buffer!! throws, and applyEdit takes the exactValue
		// path.
		buffer = null
	}

	// When unlocked, exactValue is cleared so that the next applyEdit parses the buffer again.
	// When locked, the shown result and exactValue stay, and only the ancestors are told of the
	// change.
	override fun markDirtyUp()
	{
		if (isLocked)
		{
			// This Atom is displaying the result of an evaluation, so there
			// is no need to cause active context to be recomputed
			if (parent != null) parent!!.markDirtyUp()
			return
		}
		super.markDirtyUp()
		exactValue = null
	}

	override fun markDirty(dirty: Boolean, up: Boolean, external: Boolean)
	{
		// Locked atoms and external dirty requests never reach Node.markDirty.
		if (!isLocked && !external)
		{
			super.markDirty(dirty, up, external)
		}
	}

	// Delete range of display. `beginIndex' inclusive, `endIndex' exclusive
	fun delete(beginIndex: Int, endIndex: Int, regroup: Boolean = true)
	{
		val from = buffer!!
		val text = from.digits
		val fraction = from.fraction
		val decimalPos = from.decimalPos
		if (mode == EntryMode.BOOLEAN)
		{
			// Only deleting the whole single-position value clears a boolean. Any other range
			// leaves it unchanged.
			if (beginIndex == 0 && endIndex == 1)
			{
				text.clear()
			}
		}
		else if (hasDecimal())
		{
			text.delete(beginIndex, endIndex)
			normalizePrimes()
		}
		else if (beginIndex < 1000 && endIndex < 1000)
		{
			text.delete(beginIndex, endIndex)
			if (decimalPos != -1)
			{
				// Example: "123.45" with decimalPos 3. Deleting [1,2) gives "13.45" with
				// decimalPos 2. Deleting [2,4) puts decimalPos at 2, where the range began.
				if (decimalPos >= beginIndex && decimalPos < endIndex)
					from.setDecimalPos(beginIndex)
				else if (decimalPos >= endIndex) from.setDecimalPos(from.decimalPos - (endIndex - beginIndex))
			}
		}
		else if (beginIndex < 1000)
		{
			text.delete(beginIndex, text.length)
			// The fraction start is cut up to the fraction offset endIndex - 1000, then the
			// remainder is joined onto the digits. For example, digits "12", fraction "345" and
			// the range [1, 1002) give "15".
			fraction!!.delete(0, endIndex - 1000)
			if (decimalPos != -1)
			{
				from.setDecimalPos(-1)
			}
			text.append(fraction)
			fraction.clear()
			isEntering = false
		}
		else
		{
			fraction!!.delete(beginIndex - 1000, endIndex - 1000)
		}
		if (regroup)
		{
			// A decimal position at the very end, or with no '.' left, no longer marks anything
			// and is cleared.
			if (from.decimalPos == text.length || !text.contains('.'))
			{
				from.setDecimalPos(-1)
			}
			regroupDigits()
		}
		markDirtyUp()
	}

	// Keep only the first degree, minute and second marks, in that order
	private fun normalizePrimes()
	{
		val XX = buffer!!.digits
		val length = XX.length
		var seenMinute = false
		var seenDegree = false
		for (i in 0 until length)
		{
			val c = XX[i]
			if (c == '\u00b0' || c == '\u2032' || c == '\u2033')
			{
				if (seenMinute)
				{
					XX.setCharAt(i, '\u2033')
					XX.delete(i + 1, length)
					return
				}
				if (seenDegree)
				{
					XX.setCharAt(i, '\u2032')
					seenMinute = true
				}
				else
				{
					XX.setCharAt(i, '\u00b0')
					seenDegree = true
				}
			}
		}
	}

	// The digits are capped at 999 characters by appendChar, so digit positions always stay below
	// the fraction offset of 1000.
	override fun getMaxCursor(): Int
		{
			if (isEntering)
			{
				val fraction = buffer!!.fraction!!
				return fraction.length + 1000
			}
			val text = buffer!!.digits
			return text.length
		}

	// Copy the right-hand side of atom from the cursor and return copy
	fun tail(): NumberBuffer
	{
		val retVal = NumberBuffer()
		val buffer = this.buffer!!
		retVal.setNotation(buffer.notation)
		if (cursor != maxCursor)
		{
			if (cursor >= 1000)
			{
				retVal.digits.append(this.buffer!!.fraction!!.substring(cursor - 1000))
				return retVal
			}
			val originalInfix = this.buffer!!.digits.substring(cursor)
			retVal.digits.append(originalInfix)
			val originalFraction = this.buffer!!.fraction.toString()
			retVal.fraction!!.append(originalFraction)
			val x = retVal.digits
			val p1 = firstSeparatorIndex()
			val p2 = secondSeparatorIndex()
			val p3 = thirdSeparatorIndex()
			// Separator indices refer to this atom's digits, so subtracting the cursor converts
			// them to indices in the copy.
			if (p1 != -1 && p1 < cursor && p2 != -1)
			{
				// Drop separators that were copied along with the tail
				if (p2 >= cursor)
				{
					x.replace(p2 - cursor, p2 - cursor + 1, "")
					if (p3 != -1)
					{
						x.replace(p3 - cursor, p3 - cursor + 1, "")
					}
				}
				else if (p3 != -1 && p3 >= cursor)
				{
					x.replace(p3 - cursor, p3 - cursor + 1, "")
				}
			}
			if (originalInfix.startsWith('.') || originalInfix.startsWith("") || originalInfix.startsWith("") || originalInfix.startsWith(""))
			{
				x.insert(0, "")
				return retVal
			}
		}
		return retVal
	}

	// Copy the left-hand side of atom up to the cursor
	fun snapshot(): NumberBuffer
	{
		val retVal = NumberBuffer()
		val buffer = this.buffer!!
		retVal.setNotation(buffer.notation)
		if (cursor == 0)
		{
			return retVal
		}
		if (cursor < 1000)
		{
			val head = this.buffer!!.digits.substring(0, cursor)
			retVal.digits.append(head)
			return retVal
		}
		retVal.digits.append(this.buffer!!.digits)
		val ff = retVal.fraction!!
		ff.append(this.buffer!!.fraction!!.substring(0, cursor - 1000))
		return retVal
	}

	// The read order must match writeState: buffer, exactValue, isEntering, then a mode flag and
	// name, then the Node state. Older streams are handled by version. Below major 55, exactValue
	// was a serialized object. Below 47, no mode was stored, so the NUMBER set above remains.
	@Throws(IOException::class, ClassNotFoundException::class)
	override fun readState(ois: ObjectInputStream, wc1: Version?)
	{
		// Read fields
		mode = EntryMode.NUMBER
		buffer = NumberBuffer.recordIo.readNullable(ois, wc1)
		if (wc1!!.isAtLeastMajor(55))
		{
			exactValue = StringFormatter.readOptionalBigDecimal(ois)
		}
		else
		{
			exactValue = ois.readObject() as BigDecimal?
		}
		isEntering = ois.readBoolean()
		if (wc1.isAtLeastMajor(47))
		{
			if (ois.readBoolean())
			{
				val zzz = ois.readUTF()
				// Enum valueOf throws IllegalArgumentException for a name that matches no
				// EntryMode constant.
				mode = EntryMode.valueOf(zzz)
			}
			else
			{
				mode = null
			}
		}

		// Read standard fields
		super.readState(ois, wc1)
		val t = cursor

		// Keep the cursor within the digits
		val b = buffer
		// A restored digit cursor past the digits' end is pulled back to the end. Fraction cursors
		// and an unset cursor of -1 are left as read.
		if (b != null && t != -1 && t < 1000)
		{
			if (t > b.digits.length)
			{
				setCursor(buffer!!.digits.length)
			}
		}
	}

	// Always writes the newest layout, which readState accepts when the version is at least 55.
	@Throws(IOException::class)
	override fun writeState(oos: ObjectOutputStream)
	{
		NumberBuffer.recordIo.writeNullable(buffer, oos)
		StringFormatter.writeOptionalBigDecimal(oos, exactValue)
		oos.writeBoolean(isEntering)
		oos.writeBoolean(mode != null)
		if (mode != null) oos.writeUTF(mode!!.name)
		super.writeState(oos)
	}

	fun copyFrom(other: Atom)
	{
		mode = other.mode
		if (other.buffer != null)
		{
			buffer = NumberBuffer(other.buffer!!)
		}
		else
		{
			buffer = null
		}
		exactValue = other.exactValue
		isEntering = other.isEntering
	}

	// Does nothing unless needsEvaluation() is true, and requires an unlocked atom plus a context
	// with a scope. With a buffer, the text is parsed by mode. Number atoms are rebuilt through
	// scope.createNumber, and compound results are expanded and wrapped. Without a buffer, the
	// number comes from exactValue. Either way the result becomes the single child.
	override fun applyEdit(context: Edit?)
	{
		if (!needsEvaluation()) return
		Checks.check(!isLocked)
		context!!.scope!!.beginEvaluation(this)
		EvalStats.current.reset()
		var result: Node?
		try
		{
			val scope = context.scope
			val evaluator = Evaluator3.withProfile(Evaluator3.getCurrent(), scope)
			if (buffer != null)
			{
				var evaluated = evaluator.parseByMode(mode!!, buffer!!)
				scope!!.register(evaluated)
				if (CellRules.isAtom(evaluated) && (evaluated as Atom).mode == EntryMode.NUMBER)
				{
					evaluated = scope.createNumber(evaluated.exactValue!!, false, false)
				}
				else if (CellRules.isCompound(evaluated))
				{
					evaluated = CellRules.wrap(scope.expand(evaluated))
				}
				result = evaluated
			}
			else
			{
				result = scope!!.createNumber(exactValue!!, isAlternate(), false)
			}
			setError(ErrorCode.OK)
		}
		catch (e: EvaluationException)
		{
			// An EvaluationException records its code and leaves no children. Other exceptions
			// propagate before setDirty(false), so the atom stays dirty.
			setError(e.code)
			result = null
		}
		if (result != null)
		{
			setChildren(arrayListOf(result))
		}
		else
		{
			setChildren(null)
		}
		setDirty(false)
	}

	// Set the value to be a result computed from lower levels
	fun showResult(estimate: BigDecimal?)
	{
		isLocked = true
		val output = Atom(estimate)
		setChildren(arrayListOf<Node>(output))
		setDirty(false)
	}

	override fun getDisplayText(): String = decimalSeparator

	// Update the value from a result computed from lower levels
	fun setValue(estimate: BigDecimal?, resetBuffer: Boolean)
	{
		Checks.check(!isLocked)
		mode = EntryMode.NUMBER
		exactValue = estimate
		isEntering = false
		if (resetBuffer) buffer = null
		setDirty(false)
	}

	// Replaces the buffer with mark itself. isEntering follows whether mark has a fraction, and
	// upward invalidation happens only when markDirty is set.
	fun setContent(mode: EntryMode?, mark: NumberBuffer, markDirty: Boolean)
	{
		Checks.check(!isLocked)
		this.mode = mode
		buffer = mark
		isEntering = mark.hasFraction()
		if (markDirty)
		{
			markDirtyUp()
		}
	}

	// The buffer sign flips through toggleSign(false), which does not mark the atom dirty, and
	// exactValue is negated to match, so both representations agree without a new evaluation.
	fun negate()
	{
		if (buffer != null)
		{
			toggleSign(false)
		}
		val value = exactValue
		if (value != null)
		{
			exactValue = value.negate()
		}
	}

	// The buffer decides when present. Otherwise exactValue must be non-null. Negative zero counts
	// only when exactValue is the very instance returned by Arithmetic.negativeZero(), because the
	// test uses identity.
	val isNegative: Boolean
		get()
		{
			if (buffer != null)
			{
				return buffer!!.isNegative
			}
			val x = exactValue
			return x!!.signum() == -1 || exactValue === Arithmetic.negativeZero()
		}
	val isZero: Boolean
		get()
		{
			if (buffer != null)
			{
				return buffer!!.isZero()
			}
			return exactValue!!.signum() == 0
		}
	// A fraction that is a name is treated as one unit. Backspace clears it whole, stepping skips
	// it, and appendChar refuses to edit it.
	val isSpecialValue: Boolean
		get() = isEntering && StringFormatter.isValidName(buffer!!.fraction.toString())
	val isInSecondary: Boolean
		get() = cursor >= 1000

	// Delete one `logical' character to the left (backspace operation)
	fun deleteChar(notation: BufferSign?): Boolean
	{
		if (cursor == 0) return false
		if (isOtherSign(notation))
		{
			buffer!!.digits.setLength(0)
			buffer!!.fraction!!.setLength(0)
			setCursor(0)
			markDirtyUp()
			return true
		}
		if (cursor == 1000 && isSpecialValue)
		{
			// Moving to the digits' end makes the digit branch below delete the character before
			// the name.
			setCursor(buffer!!.digits.length)
		}
		if (isInSecondary)
		{
			if (cursor == 1000)
			{
				isEntering = false

				// Backspace at the start of the fraction moves it into the digits
				val text = buffer!!.digits
				// The cursor stays where the digits ended, at the join. For example, digits "12"
				// and fraction "-3" become "123" with the cursor at 2, and the fraction's '-' is
				// dropped.
				setCursor(text.length)
				val fraction = buffer!!.fraction!!
				if (fraction.length > 0 && fraction[0] == '-')
				{
					text.append(fraction.substring(1))
				}
				else
				{
					text.append(fraction.toString())
				}
				fraction.setLength(0)
			}
			else if (isSpecialValue)
			{
				buffer!!.fraction!!.setLength(0)
				isEntering = false
				setCursor(buffer!!.digits.length)
			}
			else
			{
				// cursor - 1001 is the fraction index just left of the cursor.
				buffer!!.fraction!!.delete(cursor - 1001, cursor - 1000)
				advanceCursor(-1)
			}
		}
		else
		{
			val x = buffer!!.digits
			val p1 = firstSeparatorIndex()
			val p2 = secondSeparatorIndex()
			val p3 = thirdSeparatorIndex()
			val t = cursor
			// Removing an earlier separator shifts the later ones left by one, hence p2 - 1 and p3
			// - 1. For example, separators at 2 and 5 with the cursor at 3 remove the characters
			// at 2 and then at 4.
			if (p1 != -1 && t == p1 + 1)
			{
				// Delete the first separator and the ones after it
				x.delete(p1, p1 + 1)
				advanceCursor(-1)
				if (p2 != -1)
				{
					x.replace(p2 - 1, p2, "")
					if (p3 != -1)
					{
						x.replace(p3 - 1, p3, "")
					}
				}
			}
			else if (p1 != -1 && p2 != -1 && t == p2 + 1)
			{
				// Delete the second separator and the one after it
				x.delete(p2, p2 + 1)
				advanceCursor(-1)
				if (p3 != -1)
				{
					x.replace(p3 - 1, p3, "")
				}
			}
			else if (p1 != -1 && p3 != -1 && t == p3 + 1)
			{
				// Delete the third separator
				x.delete(p3, p3 + 1)
				advanceCursor(-1)
			}
			else
			{
				// Delete the character before the cursor
				x.delete(t - 1, t)
				advanceCursor(-1)
				val v = buffer
				if (v!!.decimalPos != -1)
				{
					// decimalPos >= t means it sat after the deleted character at t - 1, so it
					// moves left by one.
					if (v.decimalPos >= t)
					{
						v.setDecimalPos(v.decimalPos - 1)
					}
				}
			}

			// Normalize decimal pos: if it falls off the end, reset it
			if (x.length <= buffer!!.decimalPos || !containsSeparator())
			{
				buffer!!.resetDecimalPos()
			}
		}
		regroupDigits()
		markDirtyUp()
		return true
	}

	// Returns false only when no move is possible. A notation mismatch jumps to 0. In the
	// fraction, the cursor steps left until it reaches 1000 or a name fraction, then jumps to the
	// digits' end. In the digits, every branch moves one position left, so separators are crossed
	// one character at a time.
	override fun stepBackward(notation: BufferSign?): Boolean
	{
		if (isOtherSign(notation))
		{
			if (cursor > 0)
			{
				setCursor(0)
				return true
			}
			return false
		}
		if (isInSecondary)
		{
			if (cursor > 1000 && !isSpecialValue)
			{
				advanceCursor(-1)
			}
			else
			{
				setCursor(buffer!!.digits.length)
			}
		}
		else
		{
			if (cursor <= 0) return false
			val p1 = firstSeparatorIndex()
			if (p1 != -1 && cursor == p1 + 1)
			{
				advanceCursor(-1)
			}
			else
			{
				val p2 = secondSeparatorIndex()
				if (p2 != -1 && cursor == p2 + 1)
				{
					advanceCursor(-1)
				}
				else
				{
					val p3 = thirdSeparatorIndex()
					if (p3 != -1 && cursor == p3 + 1)
					{
						advanceCursor(-1)
					}
					else
					{
						advanceCursor(-1)
					}
				}
			}
		}
		return true
	}

	// In the fraction, the cursor steps right until the fraction's end, which returns false. In
	// the digits, it steps right one character at a time. At the digits' end it enters the
	// fraction at 1000, or at the fraction's end for a name fraction. A non-entering atom returns
	// false there.
	override fun stepForward(notation: BufferSign?): Boolean
	{
		if (isOtherSign(notation))
		{
			if (cursor == 0)
			{
				setCursor(maxCursor)
				return true
			}
			return false
		}
		var target = 1000
		if (isInSecondary)
		{
			if (isSpecialValue)
			{
				if (cursor != 0) return false
				advanceCursor(buffer!!.fraction!!.length)
			}
			if (cursor - 1000 >= buffer!!.fraction!!.length) return false
			advanceCursor(1)
		}
		else
		{
			if (cursor < buffer!!.digits.length)
			{
				val p1 = firstSeparatorIndex()
				if (p1 != -1 && cursor == p1)
				{
					advanceCursor(1)
				}
				else
				{
					val p2 = secondSeparatorIndex()
					if (p2 != -1 && cursor == p2)
					{
						advanceCursor(1)
					}
					else
					{
						val p3 = thirdSeparatorIndex()
						if (p3 != -1 && cursor == p3)
						{
							advanceCursor(1)
						}
						else
						{
							advanceCursor(1)
						}
					}
				}
			}
			else
			{
				if (!isEntering) return false
				if (isSpecialValue)
				{
					target = 1000 + buffer!!.fraction!!.length
				}
				setCursor(target)
			}
		}
		return true
	}

	// Skip over a leading minus sign
	fun fixSign()
	{
		val z1 = buffer!!.digits
		val z2 = buffer!!.fraction
		if (cursor == 0 && z1.length > 0 && z1[0] == '-')
		{
			advanceCursor(1)
			return
		}
		if (cursor == 1000)
		{
			if (z2!!.length > 0 && z2[0] == '-')
			{
				advanceCursor(1)
			}
		}
	}

	// Refused while the digits contain a separator. Otherwise entering starts, mark replaces the
	// fraction, and the cursor lands at 1000 + the new fraction length; append returns the same
	// builder, so appended.length is the fraction length.
	fun appendExponent(mark: String?): Boolean
	{
		Checks.check(cursor != -1)
		if (buffer!!.containsSeparator()) return false
		val text = buffer!!.digits
		val fraction = buffer!!.fraction
		isEntering = true
		buffer!!.fraction!!.setLength(0)
		val appended = fraction!!.append(mark)
		if (text.length == 0 || text.length == 1 && text[0] == '-')
		{
			text.append("")
		}
		setCursor(appended.length + 1000)
		markDirtyUp()
		return true
	}

	// Only works in the digits and without separators. When the cursor is past the mark searched
	// for, the cursor position becomes the decimal position; if it already is, the decimal
	// position is cleared, so repeated calls toggle it.
	fun skipToDecimal(): Boolean
	{
		if (isInSecondary) return false
		val XX = buffer!!.digits
		if (buffer!!.containsSeparator()) return false
		val string = XX.toString()
		val entreMarks = string.indexOf("")
		val oldPos = cursor
		if (entreMarks != -1 && oldPos > entreMarks)
		{
			if (oldPos == buffer!!.decimalPos)
			{
				buffer!!.resetDecimalPos()
			}
			else
			{
				buffer!!.setDecimalPos(oldPos)
			}
			markDirtyUp()
			return true
		}
		return false
	}

	override fun isStartActive(): Boolean = cursor == 0
	override fun isEndActive(): Boolean = cursor == maxCursor
	override fun isCursorAtEnd(): Boolean = cursor == maxCursor
	// Requires a buffer. True only when both the digits and the fraction are empty.
	val isEmpty: Boolean
		get() = buffer!!.digits.length == 0 && buffer!!.fraction!!.length == 0

	// Returns true only when this call starts entering mode. If already entering, a name fraction
	// is dropped, the cursor goes to the end and the result is false. Otherwise the text after the
	// cursor becomes the fraction. For example, "1234" with the cursor at 2 becomes digits "12",
	// fraction "34" and cursor 1000.
	fun commitInput(): Boolean
	{
		if (isEntering)
		{
			if (isSpecialValue)
			{
				buffer!!.fraction!!.setLength(0)
			}
			enterFromEnd()
			return false
		}
		// Separator-bearing values never get a fraction part.
		if (buffer!!.containsSeparator()) return false
		fixSign()
		val text = buffer!!.digits
		isEntering = true
		buffer!!.fraction!!.setLength(0)
		val t = cursor
		if (t == buffer!!.digits.length)
		{
			// If cursor is at end, then there is no fractional part
			enterFromEnd()
		}
		else
		{
			// Move the part after the cursor into the fraction
			val fraction = buffer!!.fraction!!
			fraction.append(text.substring(cursor))
			text.delete(cursor, text.length)
			val z = fraction.toString()
			// Only the first occurrence of the searched mark is removed from the moved text.
			val entreMarks = z.indexOf("")
			if (entreMarks != -1)
			{
				fraction.delete(entreMarks, entreMarks + 1)
			}
			setCursor(1000)
		}
		if (text.length == 0 || text.length == 1 && text[0] == '-')
		{
			text.append("")
		}
		markDirtyUp()
		return true
	}

	// Returns false while in the fraction, or when the cursor's section already holds the searched
	// mark (unless force is set), or when the cursor is right after the third separator. At a
	// section start, or just after its '-', a prefix is inserted before the '.', and the cursor
	// advances past both.
	fun appendDecimalPoint(force: Boolean = false): Boolean
	{
		// If insertion point is in fractional mode, do not allow a period
		if (isInSecondary) return false
		fixSign()
		val span = getSpan(cursor)
		val x = buffer!!.digits
		val str = x.toString()
		val firstMarkPos = str.indexOf("", span.start)
		if (firstMarkPos != -1 && firstMarkPos < span.end && !force)
		{
			return false
		}
		val thirdMarkPos = thirdSeparatorIndex()
		if (thirdMarkPos != -1 && cursor == thirdMarkPos + 1)
		{
			return false
		}
		try
		{
			if (cursor == span.start || cursor == span.start + 1 && x[span.start] == '-')
			{
				x.insert(cursor, "")
				advanceCursor(1)
			}
			x.insert(cursor, '.')
		}
		catch (index: ArrayIndexOutOfBoundsException)
		{
			// Rethrows as an Error whose message carries the cursor and digit text.
			throw Error("" + cursor + "" + x, index)
		}
		advanceCursor(1)
		markDirtyUp()
		return true
	}

	// Refused while entering, when three separators exist, or when a second separator exists that
	// is not at the digits' end and the cursor is not at the end either. Otherwise a separator is
	// inserted relative to the cursor's section, and the later separators are rewritten to keep
	// their order.
	fun addDegreeMark(): Boolean
	{
		Checks.check(buffer!!.fraction != null)
		Checks.check(cursor != -1)
		val XX = buffer!!.digits
		if (isEntering) return false
		if (thirdSeparatorIndex() != -1) return false
		var p2 = secondSeparatorIndex()
		if (p2 != -1 && p2 != XX.length - 1 && cursor != XX.length) return false
		fixSign()
		var p1 = firstSeparatorIndex()
		if (cursor <= p1)
		{
			XX.insert(cursor, "")
			advanceCursor(1)
			val start = p1 + 1
			if (p2 != -1)
			{
				p2++
			}
			p1 += 2
			XX.replace(start, p1, "")
			if (p2 != -1)
			{
				XX.replace(p2, p2 + 1, "")
			}
		}
		else if (p2 != -1 && cursor <= p2)
		{
			XX.insert(cursor, "")
			advanceCursor(1)
			val start = p2 + 1
			p2 += 2
			XX.replace(start, p2, "")
		}
		else
		{
			if (p1 == -1)
			{
				XX.insert(cursor, "")
			}
			else if (p2 == -1)
			{
				XX.insert(cursor, "")
			}
			else
			{
				XX.insert(cursor, "")
			}
			advanceCursor(1)
		}
		// Indices are read again after the insertions. The repairs that follow each add a prefix
		// where a section became empty (at the start, after '-', or between adjacent separators),
		// or where the cursor now sits before a '.'.
		p1 = firstSeparatorIndex()
		val p3 = thirdSeparatorIndex()
		p2 = secondSeparatorIndex()
		if (p1 == 1 && XX[0] == '-')
		{
			XX.insert(1, "")
			advanceCursor(1)
		}
		else if (p1 == 0)
		{
			XX.insert(0, "")
			advanceCursor(1)
		}
		else if (p2 == p1 + 1)
		{
			XX.insert(p2, "")
			advanceCursor(1)
		}
		else if (p3 == p2 + 1)
		{
			XX.insert(p3, "")
			advanceCursor(1)
		}
		val t = cursor
		if (t < XX.length && XX[t] == '.')
		{
			XX.insert(t, "")
			advanceCursor(1)
		}
		// Separator-bearing values do not keep a decimal position.
		buffer!!.resetDecimalPos()
		markDirtyUp()
		return true
	}

	// Inserts at the cursor and advances it. A name fraction cannot be edited. In the digits, the
	// 999-character cap keeps positions below 1000, and no digit may follow the third separator.
	fun appendChar(c: Char): Boolean
	{
		Checks.check(buffer!!.fraction != null)
		Checks.check(cursor != -1)
		fixSign()
		if (isInSecondary)
		{
			val sz = buffer!!.fraction
			if (isSpecialValue) return false
			sz!!.insert(cursor - 1000, c)
		}
		else
		{
			val sz = buffer!!.digits
			if (sz.length >= 999) return false
			val p3 = thirdSeparatorIndex()
			if (p3 != -1 && cursor == p3 + 1) return false
			val pointer = cursor
			sz.insert(pointer, c)
			val thisDecimalPos = buffer!!.decimalPos
			if (thisDecimalPos != -1)
			{
				// Example: "12.5" with decimalPos 2 and '7' inserted at 0 gives "712.5" with
				// decimalPos 3. Inserting at or after the position leaves it unchanged.
				if (thisDecimalPos > pointer)
				{
					buffer!!.setDecimalPos(buffer!!.decimalPos + 1)
				}
			}
		}
		advanceCursor(1)
		markDirtyUp()
		return true
	}

	// Toggles the sign of the fraction when the cursor is inside a fraction that is not a name;
	// otherwise it toggles the digits. The cursor moves with the sign only when it is in the text
	// being changed. reevaluate is false for negate, which updates exactValue itself.
	fun toggleSign(reevaluate: Boolean = true)
	{
		Checks.check(buffer != null)
		val secondary = isInSecondary
		val text: StringBuilder?
		val offset: Int
		val moveCursor: Boolean
		if (secondary && !isSpecialValue)
		{
			text = buffer!!.fraction
			offset = 1000
			moveCursor = true
		}
		else
		{
			text = buffer!!.digits
			moveCursor = !secondary
			offset = 0
		}
		// Both ASCII '-' and U+2212 MINUS SIGN count as a sign. For example, "-1.5" with
		// decimalPos 2 and cursor 4 becomes "1.5" with decimalPos 1 and cursor 3.
		if (text!!.length > 0 && (text[0] == '-' || text[0] == '\u2212'))
		{
			text.delete(0, 1)
			if (!secondary && buffer!!.decimalPos != -1)
			{
				buffer!!.setDecimalPos(buffer!!.decimalPos - 1)
			}

			// Sign is removed, so decrement the cursor
			if (moveCursor && cursor != -1 && cursor > offset)
			{
				advanceCursor(-1)
			}
		}
		else
		{
			text.insert(0, '-')
			if (!secondary)
			{
				if (buffer!!.decimalPos != -1)
				{
					buffer!!.setDecimalPos(buffer!!.decimalPos + 1)
				}
			}

			// Sign is added, so increment the cursor
			if (moveCursor && cursor != -1)
			{
				advanceCursor(1)
			}
		}
		if (reevaluate)
		{
			markDirtyUp()
		}
	}

	fun removeSign()
	{
		// Only a leading '-' or U+2212 in the digits is removed, through NumberBuffer.delete. The
		// cursor is not moved here.
		val XX = buffer!!.digits
		if (XX.length > 0)
		{
			if (XX[0] != '-' && XX[0] != '\u2212')
			{
				return
			}
			buffer!!.delete(0, 1)
			markDirtyUp()
		}
	}

	// Callers treat a mismatching notation as an indivisible unit: deleteChar wipes it, and the
	// step methods jump across it whole.
	fun isOtherSign(notation: BufferSign?): Boolean
	{
		return buffer!!.notation != notation
	}

	// Joins node onto this atom's end and returns the maxCursor from before the join, so the
	// caller can place the cursor at the seam. Unset or digit-empty buffers on either side are
	// first replaced by fresh buffers with notation NONE.
	fun append2(node: NumberBuffer): Int
	{
		var mark2 = node
		var target = buffer!!
		if (target.isUnset)
		{
			target = NumberBuffer()
			target.digits.append("")
			target.setNotation(BufferSign.NONE)
			buffer = target
			mode = EntryMode.NUMBER
		}
		else if (target.isDigitsEmpty)
		{
			target = NumberBuffer()
			target.digits.append("")
			target.setNotation(BufferSign.NONE)
			buffer = target
			mode = EntryMode.NUMBER
		}
		if (mark2.isUnset)
		{
			mark2 = NumberBuffer()
			mark2.digits.append("")
			mark2.setNotation(BufferSign.NONE)
		}
		else if (mark2.isDigitsEmpty)
		{
			mark2 = NumberBuffer()
			mark2.digits.append("")
			mark2.setNotation(BufferSign.NONE)
		}

		// A higher priority notation supercedes the current one
		if (mark2.notation!!.getLevel() > target.notation!!.getLevel())
		{
			target.setNotation(mark2.notation)
		}
		if (isSpecialValue && isInSecondary)
		{
			isEntering = false
			target.fraction!!.setLength(0)
		}
		val pos = maxCursor
		val XX = target.digits
		// While entering, mark's digits and fraction are joined, filtered through the regex, and
		// appended to this fraction.
		if (isEntering)
		{
			val z1 = mark2.digits
			val z2 = mark2.fraction
			val z = "" + z1 + z2
			val replaceBy = Regex(StringKeyB.decodeXor("")).replace(z, "")
			target.fraction!!.append(replaceBy)
		}
		else
		{
			val r1 = target.containsSeparator()
			val r2 = mark2.containsSeparator()
			if (!r1 && !r2)
			{
				val zzCursor = XX.length
				XX.append(mark2.digits)
				if (mark2.decimalPos != -1 && target.decimalPos == -1)
				{
					// mark's decimal position is carried over only when this buffer has none. For
					// example, "12" plus "3.4" with decimalPos 1 gives "123.4" with decimalPos 3.
					target.setDecimalPos(zzCursor + mark2.decimalPos)
				}
				if (mark2.hasFraction())
				{
					// Move over the fraction
					isEntering = true
					target.setFraction(StringBuilder(mark2.fraction.toString()))
				}
			}
			else
			{
				// If either has a separator, then do a simple append
				target.digits.append(mark2.digits)
				if (mark2.fraction != null) target.digits.append(mark2.fraction)
				normalizePrimes()
			}
		}

		// Drop a decimal position that no longer points into the digits
		if (target.decimalPos == XX.length || !XX.contains('.'))
		{
			target.setDecimalPos(-1)
		}
		regroupDigits()
		markDirtyUp()
		return pos
	}

	// Requires another Atom with the same mode. Buffers are compared with NumberBuffer.equals, or
	// both must be null.
	override fun isInsertable(other: Node): Boolean
	{
		if (other !is Atom) return false
		if (mode != other.mode) return false
		val b = buffer
		if (b != null)
		{
			return b.equals(other.buffer)
		}
		return other.buffer == null
	}

	// When the isAlternate flags differ, the non-alternate exactValue is converted through
	// Arithmetic.convert before comparing with equals. NUMERIC accepts interval containment, equal
	// values or approxEquals. EXACT uses compareTo, so 2.0 matches 2.00. Otherwise the buffers
	// decide through matches.
	override fun tryMerge(other: Node, compareMode: Comparison): Boolean
	{
		if (isAlternate() != other.isAlternate())
		{
			if (exactValue != null && other is Atom)
			{
				if (other.exactValue != null)
				{
					if (!isAlternate())
					{
						return Arithmetic.get().convert(exactValue!!, 8) == other.exactValue
					}
					val decimal = Arithmetic.get().convert(other.exactValue!!, 8)
					return exactValue == decimal
				}
			}
			return false
		}
		if (CellRules.isInterval(other) && compareMode == Comparison.NUMERIC)
		{
			return (other as IntervalExpression).contains(this)
		}
		if (other !is Atom) return false
		if (mode != other.mode) return false
		if (compareMode == Comparison.EXACT)
		{
			val value = exactValue
			if (value != null && other.exactValue != null)
			{
				return value.compareTo(other.exactValue) == 0
			}
		}
		if (compareMode == Comparison.NUMERIC)
		{
			val value = exactValue
			if (value != null)
			{
				val otherValue = other.exactValue
				if (otherValue != null)
				{
					if (value.compareTo(otherValue) == 0) return true
					return Arithmetic.get().approxEquals(exactValue!!, otherValue, true)
				}
			}
		}
		val b = buffer
		if (b != null)
		{
			return b.matches(other.buffer, compareMode)
		}
		return other.buffer == null
	}

	// Requires the exact Atom class, so subclass instances are never equal. exactValue is compared
	// with BigDecimal.equals, which is scale-sensitive, unlike tryMerge.
	override fun equals(other: Any?): Boolean
	{
		if (this === other) return true
		if (other != null && Atom::class.java == other.javaClass)
		{
			if (!super.equals(other)) return false
			other as Atom
			if (mode != other.mode) return false
			if (isEntering != other.isEntering) return false
			val value = exactValue
			if (if (value != null) value != other.exactValue else other.exactValue != null) return false
			val b = buffer
			if (b != null)
			{
				return b == other.buffer
			}
			if (other.buffer == null) return true
		}
		return false
	}

	override fun hashCode(): Int
	{
		val i = (mode?.hashCode() ?: 0) * 31
		val i1 = (i + (exactValue?.hashCode() ?: 0)) * 31
		return ((i1 + (buffer?.hashCode() ?: 0)) * 31 + (if (isEntering) 1 else 0)) * 31 + (if (isLocked) 1 else 0)
	}

	// Fields are positional. The count of parts is raised to the last field that is set, and
	// earlier fields are still written even when empty. For example, a notation with no decimal
	// position gives 4 parts, and part 3 adds only its divider.
	override fun toString(): String
	{
		val prefix = describeType() + Settings2.current.numberType() + ""
		val b = buffer
		var text: String
		if (b != null)
		{
			// Number of parts to print
			var parts = if (!isEntering)
			{
				if (b.fraction!!.length <= 0) 1 else 2
			}
			else
			{
				2
			}
			if (buffer!!.decimalPos != -1) parts = 3
			if (buffer!!.notation != BufferSign.NONE) parts = 4
			if (mode != EntryMode.NUMBER) parts = 5
			text = prefix + buffer!!.digits
			for (part in 2..parts)
			{
				text = text + ""
				when (part)
				{
					2 ->
					{
						if (buffer!!.fraction!!.length > 0)
						{
							text = text + buffer!!.fraction
						}
						else if (isEntering)
						{
							text = text + ""
						}
					}
					3 ->
					{
						if (buffer!!.decimalPos != -1)
						{
							text = text + buffer!!.decimalPos
						}
					}
					4 ->
					{
						if (buffer!!.notation != null && buffer!!.notation != BufferSign.NONE)
						{
							text = text + buffer!!.notation!!.name
						}
					}
					5 ->
					{
						if (mode == null)
						{
							mode = EntryMode.NUMBER
						}
						text = text + mode!!.name
					}
				}
			}
		}
		else
		{
			// Without a buffer, only the prefix and the exact value are printed.
			text = prefix + "" + exactValue
		}
		return text + ""
	}
}
