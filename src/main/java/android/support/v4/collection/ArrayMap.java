package android.support.v4.collection;

import java.util.Map;

/**
 * Map that keeps the hash codes of its keys in a sorted array and its keys and
 * values interleaved in a second array. Arrays of size 4 and 8 are kept in
 * shared caches for reuse.
 */
public class ArrayMap {
    /**
     * Head of a linked list of freed size-4 arrays. Slot 0 of each cached array links to the next
     * one, and slot 1 holds its hash array. All access is guarded by CacheLock.
     */
    static Object[] mBaseCache;
    static int mBaseCacheSize;
    /**
     * Same linked list for size-8 arrays.
     */
    static Object[] mTwiceBaseCache;
    static int mTwiceBaseCacheSize;
    /**
     * Sorted ascending so lookups can binary search. Entry i keeps its key at mArray[2i] and its
     * value at mArray[2i+1].
     */
    int[] mHashes;
    Object[] mArray;
    int mSize;

    public ArrayMap() {
        mHashes = ContainerHelpers.EMPTY_INTS;
        mArray = ContainerHelpers.EMPTY_OBJECTS;
        mSize = 0;
    }

    public ArrayMap(int allocSize) {
        if (allocSize == 0) {
            mHashes = ContainerHelpers.EMPTY_INTS;
            mArray = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            allocArrays(allocSize);
        }
        this.mSize = 0;
    }

    /**
     * Allocates room for i entries: i hashes and 2i array slots. Sizes 4 and 8 come from the cache
     * when an array is available.
     */
    private void allocArrays(int i) {
        Object[] obj;
        if (i == 8) {
            synchronized (CacheLock.class) {
                if (mTwiceBaseCache != null) {
                    obj = mTwiceBaseCache;
                    this.mArray = obj;
                    // Unlink the head of the list, since slot 0 holds the next cached array.
                    mTwiceBaseCache = (Object[]) obj[0];
                    this.mHashes = (int[]) obj[1];
                    // Clear the link slots so the new map starts without stale references.
                    obj[1] = null;
                    obj[0] = null;
                    mTwiceBaseCacheSize--;
                    return;
                }
            }
        } else if (i == 4) {
            synchronized (CacheLock.class) {
                if (mBaseCache != null) {
                    obj = mBaseCache;
                    this.mArray = obj;
                    mBaseCache = (Object[]) obj[0];
                    this.mHashes = (int[]) obj[1];
                    obj[1] = null;
                    obj[0] = null;
                    mBaseCacheSize--;
                    return;
                }
            }
        }
        this.mHashes = new int[i];
        this.mArray = new Object[(i << 1)];
    }

    /**
     * Returns arrays of length 4 or 8 to the cache, keeping at most 10 per size. The caller must
     * not touch the arrays afterwards, because another map may take them. i is the number of used
     * entries, so only slots 2i-1 down to 2 need clearing; for example, i=3 clears slots 5 to 2.
     * Slots 0 and 1 take the link and the hash array.
     */
    private static void freeArrays(int[] iArr, Object[] objArr, int i) {
        if (iArr.length == 8) {
            synchronized (CacheLock.class) {
                if (mTwiceBaseCacheSize < 10) {
                    objArr[0] = mTwiceBaseCache;
                    objArr[1] = iArr;
                    for (i = (i << 1) - 1; i >= 2; i--) {
                        objArr[i] = null;
                    }
                    mTwiceBaseCache = objArr;
                    mTwiceBaseCacheSize++;
                }
            }
        } else if (iArr.length == 4) {
            synchronized (CacheLock.class) {
                if (mBaseCacheSize < 10) {
                    objArr[0] = mBaseCache;
                    objArr[1] = iArr;
                    for (i = (i << 1) - 1; i >= 2; i--) {
                        objArr[i] = null;
                    }
                    mBaseCache = objArr;
                    mBaseCacheSize++;
                }
            }
        }
    }

    /**
     * Finds the null key, which is stored with hash 0. Returns its index, or the complement of the
     * insertion point when absent, and -1 when empty. Non-null keys can also hash to 0, so the run
     * of zero hashes is scanned in both directions.
     */
    final int indexOfNull() {
        int i;
        int i2 = this.mSize;
        if (i2 == 0) {
            i = -1;
        } else {
            i = ContainerHelpers.binarySearch(this.mHashes, i2, 0);
            if (i >= 0) {
                if (this.mArray[i << 1] != null) {
                    int i3 = i + 1;
                    while (i3 < i2 && this.mHashes[i3] == 0) {
                        if (this.mArray[i3 << 1] == null) {
                            return i3;
                        }
                        i3++;
                    }
                    for (i--; i >= 0 && this.mHashes[i] == 0; i--) {
                        if (this.mArray[i << 1] == null) {
                            return i;
                        }
                    }
                    // Insert just past the run of zero hashes.
                    return ~i3;
                }
            }
        }
        return i;
    }

    /**
     * Linear scan of the odd value slots, returning the entry index or -1. For example, value slot
     * 5 is entry 2.
     */
    final int indexOfValue(Object obj) {
        int i = this.mSize * 2;
        Object[] objArr = this.mArray;
        int i2;
        if (obj == null) {
            for (i2 = 1; i2 < i; i2 += 2) {
                if (objArr[i2] == null) {
                    return i2 >> 1;
                }
            }
        } else {
            for (i2 = 1; i2 < i; i2 += 2) {
                if (obj.equals(objArr[i2])) {
                    return i2 >> 1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the key with hash i, or the complement of the insertion point. The
     * binary search can land anywhere in a run of equal hashes, so both neighbours are scanned.
     */
    final int indexOf(Object obj, int i) {
        int i2 = this.mSize;
        if (i2 == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(this.mHashes, i2, i);
        if (index >= 0) {
            if (obj.equals(this.mArray[index << 1])) {
                return index;
            }
            int i3 = index + 1;
            while (i3 < i2 && this.mHashes[i3] == i) {
                if (obj.equals(this.mArray[i3 << 1])) {
                    return i3;
                }
                i3++;
            }
            int i4 = index - 1;
            while (i4 >= 0 && this.mHashes[i4] == i) {
                if (obj.equals(this.mArray[i4 << 1])) {
                    return i4;
                }
                i4--;
            }
            index = ~i3;
        }
        return index;
    }

    /**
     * Grows to exactly i entries and never shrinks. The contents are copied before the old arrays
     * are offered to the cache, which may hand them to another map.
     */
    public final void ensureCapacity(int i) {
        if (this.mHashes.length < i) {
            int[] iArr = this.mHashes;
            Object[] objArr = this.mArray;
            allocArrays(i);
            if (this.mSize > 0) {
                System.arraycopy(iArr, 0, this.mHashes, 0, this.mSize);
                System.arraycopy(objArr, 0, this.mArray, 0, this.mSize << 1);
            }
            freeArrays(iArr, objArr, this.mSize);
        }
    }

    public final void putAll(ArrayMap arrayMap) {
        int size = arrayMap.mSize;
        // An empty map can copy the source's already sorted arrays directly. Otherwise each entry
        // goes through put, which keeps hashes sorted and lets duplicate keys overwrite.
        ensureCapacity(this.mSize + size);
        int i;
        if (this.mSize != 0) {
            for (i = 0; i < size; i++) {
                put(arrayMap.keyAt(i), arrayMap.valueAt(i));
            }
        } else if (size > 0) {
            System.arraycopy(arrayMap.mHashes, 0, this.mHashes, 0, size);
            System.arraycopy(arrayMap.mArray, 0, this.mArray, 0, size << 1);
            this.mSize = size;
        }
    }

    public final Object keyAt(int i) {
        return this.mArray[i << 1];
    }

    public final Object valueAt(int i) {
        return this.mArray[(i << 1) + 1];
    }

    /**
     * Releases the arrays and switches to the shared empty ones. An empty map is left as is.
     */
    public void clear() {
        if (this.mSize != 0) {
            freeArrays(this.mHashes, this.mArray, this.mSize);
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
            this.mSize = 0;
        }
    }

    public boolean containsKey(Object obj) {
        boolean z = false;
        if (obj == null) {
            if (indexOfNull() >= 0) {
                z = true;
            }
            return z;
        }
        if (indexOf(obj, obj.hashCode()) >= 0) {
            z = true;
        }
        return z;
    }

    public boolean containsValue(Object obj) {
        return indexOfValue(obj) >= 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        int i;
        int i2;
        // Compares against any Map of the same size, entry by entry. A null value matches only if
        // the other map holds the key mapped to null. Exceptions from the other map count as not
        // equal.
        if (obj instanceof Map) {
            Map map = (Map) obj;
            if (size() != map.size()) {
                return false;
            }
            i = 0;
            while (i < this.mSize) {
                try {
                    Object keyAt = keyAt(i);
                    Object valueAt = valueAt(i);
                    Object obj2 = map.get(keyAt);
                    if (valueAt == null) {
                        if (obj2 != null) {
                            return false;
                        }
                        i2 = i + 1;
                        if (!map.containsKey(keyAt)) {
                            return false;
                        }
                        i = i2;
                    } else if (valueAt.equals(obj2)) {
                        i++;
                    } else {
                        return false;
                    }
                } catch (NullPointerException | ClassCastException unused) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public Object get(Object obj) {
        int indexOfNull;
        if (obj == null) {
            indexOfNull = indexOfNull();
        } else {
            indexOfNull = indexOf(obj, obj.hashCode());
        }
        return indexOfNull >= 0 ? this.mArray[(indexOfNull << 1) + 1] : null;
    }

    /**
     * Sum over the entries of key hash XOR value hash, using the stored hashes, so a null key adds
     * 0.
     */
    @Override
    public int hashCode() {
        int i = 0;
        int[] iArr = this.mHashes;
        Object[] objArr = this.mArray;
        int i2 = this.mSize;
        int i3 = 0;
        for (int i4 = 1; i < i2; i4 += 2) {
            Object obj = objArr[i4];
            int i5 = iArr[i];
            int i6 = obj == null ? 0 : obj.hashCode();
            i3 += i6 ^ i5;
            i++;
        }
        return i3;
    }

    public boolean isEmpty() {
        return this.mSize <= 0;
    }

    /**
     * If the key exists, replaces its value and returns the old one. Otherwise inserts the key at
     * its sorted position and returns null.
     */
    public Object put(Object obj, Object obj2) {
        int binarySearch;
        int i = 8;
        int hashCode;
        if (obj == null) {
            binarySearch = indexOfNull();
            hashCode = 0;
        } else {
            hashCode = obj.hashCode();
            binarySearch = indexOf(obj, hashCode);
        }
        Object obj3;
        if (binarySearch >= 0) {
            int i2 = (binarySearch << 1) + 1;
            obj3 = this.mArray[i2];
            this.mArray[i2] = obj2;
            return obj3;
        }
        int i3 = binarySearch ^ -1;
        if (this.mSize >= this.mHashes.length) {
            // Growth steps: fewer than 4 entries grows to 4, 4 to 7 grows to 8, and from 8 it
            // grows by half. For example, 12 entries grow to 18.
            if (this.mSize >= 8) {
                i = this.mSize + (this.mSize >> 1);
            } else if (this.mSize < 4) {
                i = 4;
            }
            binarySearch = i;
            int[] iArr = this.mHashes;
            Object[] objArr = this.mArray;
            allocArrays(binarySearch);
            if (this.mHashes.length > 0) {
                System.arraycopy(iArr, 0, this.mHashes, 0, iArr.length);
                System.arraycopy(objArr, 0, this.mArray, 0, objArr.length);
            }
            // Old arrays are released only after their contents have been copied out.
            freeArrays(iArr, objArr, this.mSize);
        }
        // Shift the tail right by one entry to open the slot at i3.
        if (i3 < this.mSize) {
            System.arraycopy(this.mHashes, i3, this.mHashes, i3 + 1, this.mSize - i3);
            System.arraycopy(this.mArray, i3 << 1, this.mArray, (i3 + 1) << 1, (this.mSize - i3) << 1);
        }
        this.mHashes[i3] = hashCode;
        this.mArray[i3 << 1] = obj;
        this.mArray[(i3 << 1) + 1] = obj2;
        this.mSize++;
        return null;
    }

    public final Object removeAt(int i) {
        Object obj = this.mArray[(i << 1) + 1];
        int i2;
        if (this.mSize <= 1) {
            freeArrays(this.mHashes, this.mArray, this.mSize);
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
            this.mSize = 0;
        } else if (this.mHashes.length <= 8 || this.mSize >= this.mHashes.length / 3) {
            this.mSize--;
            if (i < this.mSize) {
                System.arraycopy(this.mHashes, i + 1, this.mHashes, i, this.mSize - i);
                System.arraycopy(this.mArray, (i + 1) << 1, this.mArray, i << 1, (this.mSize - i) << 1);
            }
            this.mArray[this.mSize << 1] = null;
            this.mArray[(this.mSize << 1) + 1] = null;
        } else {
            // Shrink the arrays when they are less than a third full.
            i2 = this.mSize > 8 ? this.mSize + (this.mSize >> 1) : 8;
            int[] iArr = this.mHashes;
            Object[] objArr = this.mArray;
            // New capacity is 1.5 times the size, with a minimum of 8. For example, 9 entries in
            // 30 slots shrink to 13.
            allocArrays(i2);
            this.mSize--;
            // Entries before and after i are copied separately, which skips the removed entry.
            if (i > 0) {
                System.arraycopy(iArr, 0, this.mHashes, 0, i);
                System.arraycopy(objArr, 0, this.mArray, 0, i << 1);
            }
            if (i < this.mSize) {
                System.arraycopy(iArr, i + 1, this.mHashes, i, this.mSize - i);
                System.arraycopy(objArr, (i + 1) << 1, this.mArray, i << 1, (this.mSize - i) << 1);
            }
        }
        return obj;
    }

    public Object remove(Object obj) {
        int indexOfNull;
        if (obj == null) {
            indexOfNull = indexOfNull();
        } else {
            indexOfNull = indexOf(obj, obj.hashCode());
        }
        return indexOfNull >= 0 ? removeAt(indexOfNull) : null;
    }

    public int size() {
        return this.mSize;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // Starts with room for about 28 characters per entry.
        StringBuilder stringBuilder = new StringBuilder(this.mSize * 28);
        stringBuilder.append('{');
        for (int i = 0; i < this.mSize; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            Object keyAt = keyAt(i);
            // A map that contains itself prints "(this Map)" so toString doesn't recurse forever.
            if (keyAt != this) {
                stringBuilder.append(keyAt);
            } else {
                stringBuilder.append("(this Map)");
            }
            stringBuilder.append('=');
            Object valueAt = valueAt(i);
            if (valueAt != this) {
                stringBuilder.append(valueAt);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
