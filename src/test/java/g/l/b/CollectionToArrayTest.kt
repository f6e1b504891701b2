/*
 * Checks how Kotlin collections fill arrays through toArray and toArray(array), including a
 * collection whose size disagrees with its iterator. Shifting is that collection: size returns
 * claimed while iteration yields elements, so each test sets the two against each other.
 */
package g.l.b

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CollectionToArrayTest {
    /** Says it holds [claimed] elements while its iterator yields [elements]. */
    private class Shifting(private val claimed: Int, private val elements: List<String>) : AbstractCollection<String>() {
        override val size get() = claimed
        override fun iterator() = elements.iterator()
    }

    @Test
    fun `toArray copies a collection into a new array, toArray(array) into the given one, null after the end`() {
        assertArrayEquals(arrayOf<Any?>("a", "b"), listOf("a", "b").toArray())
        val given = arrayOf<Any?>("x", "x", "x", "x")
        assertSame(given, listOf("a", "b").toArray(given))
        // The slot right after the last copied element becomes null and later slots keep their old
        // value, so index 2 is null and index 3 stays x.
        assertArrayEquals(arrayOf<Any?>("a", "b", null, "x"), given)
    }

    @Test
    fun `an empty collection gives the shared empty array and marks slot 0 of the given one`() {
        assertSame(emptyList<String>().toArray(), Shifting(0, emptyList()).toArray())
        // Size claims 2 but nothing is yielded, and the result has length 0, so the length follows
        // iteration, not size.
        assertEquals(0, Shifting(2, emptyList()).toArray().size)
        val given = arrayOf<Any?>("x", "x")
        assertSame(given, emptyList<String>().toArray(given))
        assertArrayEquals(arrayOf<Any?>(null, "x"), given)
    }

    @Test
    fun `a collection that yields more than its size is copied whole`() {
        val elements = (1..12).map { "e$it" }
        // Size says 2 but twelve elements come out; all twelve are kept, so the given array of
        // length 2 can't be the result and a larger one is returned.
        assertArrayEquals(elements.toTypedArray<Any?>(), Shifting(2, elements).toArray())
        assertArrayEquals(elements.toTypedArray<Any?>(), Shifting(2, elements).toArray(arrayOfNulls(2)))
    }

    @Test
    fun `a collection that yields fewer than its size gives an array of those it yields`() {
        assertArrayEquals(arrayOf<Any?>("a"), Shifting(3, listOf("a")).toArray())
        val given = arrayOf<Any?>("x", "x", "x")
        assertSame(given, Shifting(3, listOf("a")).toArray(given))
        assertArrayEquals(arrayOf<Any?>("a", null, "x"), given)
    }

    @Test
    fun `a given array too small gives a new array of its component type`() {
        @Suppress("UNCHECKED_CAST")
        val result = listOf("a", "b", "c").toArray(arrayOfNulls<String>(1) as Array<Any?>)
        assertEquals(String::class.java, result.javaClass.componentType)
        assertArrayEquals(arrayOf<Any?>("a", "b", "c"), result)
    }
}
