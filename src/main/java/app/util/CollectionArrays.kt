package app.util

/**
 * Every empty result shares this array, so those calls return the same instance.
 */
private val EmptyObjects = arrayOfNulls<Any>(0)

/** Copies the elements of a Collection into a new `Object[]` sized to the elements read. */
fun collectionToArray(collection: Collection<*>): Array<Any?> {
  // The size is only a hint. The loop grows or trims the array to the count actually read.
  val size = collection.size
  if (size == 0) {
    return EmptyObjects
  }
  val iterator = collection.iterator()
  if (!iterator.hasNext()) {
    return EmptyObjects
  }
  var i = 0
  var array = arrayOfNulls<Any>(size)
  while (true) {
    array[i] = iterator.next()
    i++
    if (i >= array.size) {
      if (iterator.hasNext()) {
        // Grows by half: i = 10 gives 31 ushr 1 = 15. Using ushr keeps an overflowed product
        // non-negative.
        val capacity = (i * 3 + 1) ushr 1
        array = array.copyOf(if (capacity > i) capacity else (Int.MAX_VALUE - 2).also { if (i >= it) throw OutOfMemoryError() })
      } else {
        return array
      }
    } else if (!iterator.hasNext()) {
      return array.copyOf(i)
    }
  }
}

/**
 * Copies the elements of a Collection into the supplied `Object[]` when it is large enough
 * (marking the end with a null), otherwise into a new array of the same component type,
 * resizing as necessary.
 */
fun collectionToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
  var i = 0
  val size = collection.size
  if (size == 0) {
    if (array.size > 0) {
      array[0] = null
    }
    return array
  }
  val iterator = collection.iterator()
  if (!iterator.hasNext()) {
    if (array.size > 0) {
      array[0] = null
    }
    return array
  }
  // A new array keeps the supplied array's component type.
  var newArray = if (size > array.size) {
    (java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>)
  } else {
    array
  }
  while (true) {
    newArray[i] = iterator.next()
    i++
    if (i >= newArray.size) {
      if (iterator.hasNext()) {
        val capacity = (i * 3 + 1) ushr 1
        val cap = if (capacity > i) capacity else (Int.MAX_VALUE - 2).also {
          if (i >= it) throw OutOfMemoryError()
        }
        newArray = newArray.copyOf(cap)
      } else {
        return newArray
      }
    } else if (!iterator.hasNext()) {
      // A null after the last element marks the end inside the caller's larger array.
      return if (newArray === array) {
        array[i] = null
        array
      } else {
        newArray.copyOf(i)
      }
    }
  }
}
