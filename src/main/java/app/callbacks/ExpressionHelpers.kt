/*
 * Groups small top-level helpers that join strings through StringBuilder, do fixed arithmetic,
 * index lists from the end, lowercase and format strings, and build a protobuf-tagged field
 * descriptor. Because of the JvmName, Java callers see them as static methods of
 * ExpressionHelpers. Several helpers take parameters they never read, and the builder-taking ones
 * change the builder they are given.
 */
@file:JvmName("ExpressionHelpers")

package app.callbacks

import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import java.util.Locale
import org.json.JSONObject

/**
 * Returns the builder rather than a String, so callers can keep appending.
 */
fun concatFive(prefix: String, first: String, second: String, third: String, fourth: String): StringBuilder = StringBuilder(prefix)
		.append(first)
		.append(second)
		.append(third)
		.append(fourth)

/**
 * Always throws NullPointerException whatever the argument, so it never returns normally.
 */
fun throwError(unused: Any?): Unit = throw NullPointerException()

fun joinThreeWithBuilder(first: String, second: String, third: String): String = StringBuilder(first)
		.append(second)
		.append(third)
		.toString()

/**
 * Subtracts, then multiplies, then adds: value 10, subtract 2, multiply 3, add 1 gives (10 − 2) ×
 * 3 + 1 = 25.
 */
fun scaleAndOffset(value: Double, subtract: Double, multiply: Double, add: Double): Double = (value - subtract) * multiply + add

/**
 * Multiplies before the integer division, which truncates. For example, 7 × 3 / 2 + 1 = 21 / 2 + 1
 * = 10 + 1 = 11. The product can overflow Int before the division.
 */
fun scaleIntAndOffset(value: Int, numerator: Int, denominator: Int, add: Int): Int = (value * numerator) / denominator + add

fun hashMix(list: List<*>, base: Int, multiplier: Int): Int = (list.hashCode() + base) * multiplier

/**
 * An indexFromEnd of 1 gives the last element: with size 4, index 3 is read. A value of 0 or one
 * above size is out of bounds and throws.
 */
fun getArrayListFromEnd(list: ArrayList<Any?>, indexFromEnd: Int): Any? = list[list.size - indexFromEnd]

fun getListFromEnd(list: List<Any?>, indexFromEnd: Int): Any? = list[list.size - indexFromEnd]

/**
 * The capacity only preallocates space, and the result always equals `value`.
 */
fun buildStringWithCapacity(capacity: Int, value: String): String = StringBuilder(capacity)
		.append(value)
		.toString()

fun concatWithInts(prefix: String, first: Int, suffix: String, second: Int): String = StringBuilder(prefix)
		.append(first)
		.append(suffix)
		.append(second)
		.toString()

fun concatTwo(first: String, second: String): String = first + second

fun concatThree(first: String, second: String, third: String): String = first + second + third

/**
 * The cast to Any? selects the Object overload of append, so a null builder appends "null".
 */
fun concatBuilder(prefix: String, value: StringBuilder?): String = StringBuilder(prefix)
		.append(value as Any?)
		.toString()

/**
 * Changes the caller's builder and returns its whole contents, not only the appended char.
 * `unused` is ignored.
 */
fun appendCharAndGet(builder: StringBuilder, ch: Char, unused: String): String {
	builder.append(ch)
	return builder.toString()
}

fun appendIntAndChar(builder: StringBuilder, intValue: Int, charValue: Char): String {
	builder.append(intValue)
	builder.append(charValue)
	return builder.toString()
}

fun appendTwo(builder: StringBuilder, first: String, second: String): String {
	builder.append(first)
	builder.append(second)
	return builder.toString()
}

fun appendFour(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String {
	builder.append(first)
	builder.append(second)
	builder.append(third)
	builder.append(fourth)
	return builder.toString()
}

fun appendBooleanAndString(builder: StringBuilder, flag: Boolean, value: String): String {
	builder.append(flag)
	builder.append(value)
	return builder.toString()
}

/**
 * Only `base` and `target` are used, so the casing rules follow `target`. The other three
 * arguments are ignored.
 */
fun toLowerWithLocale(locale: Locale, localeName: String, base: String, target: Locale, resultName: String): String = base.lowercase(target)

/**
 * copyOf truncates or pads with nulls: with 3 args and size 2, only the first two reach the
 * format. With size 4, a trailing null is added.
 */
fun formatCopy(args: Array<Any?>, size: Int, format: String, resultName: String): String = String.format(format, *args.copyOf(size))

fun newBuilderFrom(value: String): StringBuilder = StringBuilder().append(value)

fun appendLong(first: String, value: Long, second: String): StringBuilder = StringBuilder(first)
		.append(value)
		.append(second)

fun concatBuilderThree(first: String, second: String, third: String): StringBuilder = StringBuilder(first)
		.append(second)
		.append(third)

/**
 * Attaches a protobuf tag, built by AtProtobuf, as a property of the field descriptor, then builds
 * the descriptor.
 */
fun withProtoTag(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor = builder
		.withProperty(AtProtobuf.builder().tag(tag).build())
		.build()
