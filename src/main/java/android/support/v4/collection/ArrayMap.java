/*
 * Stores entries in two parallel arrays. A lookup binary-searches mHashes for the key's hash, then
 * walks the run of equal hashes and compares keys with equals; entry i keeps its key at mArray[2i]
 * and its value at mArray[2i + 1]. Null keys are stored under hash 0 and found by indexOfNull. put
 * and removeAt shift both arrays together and resize through allocArrays and freeArrays, which
 * pass spare pairs between all instances through two static lists guarded by the CacheLock class
 * lock.
 */
package android.support.v4.collection;

import java.util.Map;

/**
 * Map that keeps the hash codes of its keys in a sorted array and its keys and
 * values interleaved in a second array. Arrays of size 4 and 8 are kept in
 * shared caches for reuse.
 */
public class ArrayMap {
    /**
     * Head of a singly linked list of spare object arrays for capacity 4: slot 0 of each links to
     * the next one and slot 1 holds its int[4]. mBaseCacheSize counts them, and freeArrays caps it
     * at 10.
     */
    static Object[] mBaseCache;
    static int mBaseCacheSize;
    /**
     * Same list for capacity 8, made of 16-slot object arrays paired with int[8] hash arrays.
     */
    static Object[] mTwiceBaseCache;
    static int mTwiceBaseCacheSize;
    /**
     * Hashes of the first mSize keys in ascending order, as binarySearch needs; put inserts at the
     * search's insertion point to keep that order.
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
        // Zero shares the empty arrays; other sizes go through allocArrays, so 4 and 8 may reuse a
        // cached pair.
        if (allocSize == 0) {
            mHashes = ContainerHelpers.EMPTY_INTS;
            mArray = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            allocArrays(allocSize);
        }
        this.mSize = 0;
    }

    /**
     * Allocates room for size entries: size hashes and 2 * size array slots. Sizes 4 and 8 come
     * from the cache when an array is available.
     */
    private void allocArrays(int size) {
        Object[] array;
        if (size == 8) {
            synchronized (CacheLock.class) {
                // Pop the list head: slot 0 names the next cached array and slot 1 the hash array
                // stored with it. Both are cleared so they do not read as entry 0.
                if (mTwiceBaseCache != null) {
                    array = mTwiceBaseCache;
                    this.mArray = array;
                    mTwiceBaseCache = (Object[]) array[0];
                    this.mHashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    mTwiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (CacheLock.class) {
                if (mBaseCache != null) {
                    array = mBaseCache;
                    this.mArray = array;
                    mBaseCache = (Object[]) array[0];
                    this.mHashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    mBaseCacheSize--;
                    return;
                }
            }
        }
        // Other sizes, or an empty list, allocate fresh arrays: size 12 gives 12 hashes and 24
        // slots.
        this.mHashes = new int[size];
        this.mArray = new Object[(size << 1)];
    }

    /**
     * Returns arrays of length 4 or 8 to the cache, keeping at most 10 per size. The caller must
     * not touch the arrays afterwards, because another map may take them. size is the number of
     * used entries, so only slots 2 * size - 1 down to 2 need clearing; for example, size 3 clears
     * slots 5 to 2. Slots 0 and 1 take the link and the hash array.
     */
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        // Pairs are matched by hash length, so arrays of capacity 6 or 12 are never cached. Once a
        // list holds 10 arrays, no more are added to it.
        if (hashes.length == 8) {
            synchronized (CacheLock.class) {
                if (mTwiceBaseCacheSize < 10) {
                    array[0] = mTwiceBaseCache;
                    array[1] = hashes;
                    for (size = (size << 1) - 1; size >= 2; size--) {
                        array[size] = null;
                    }
                    mTwiceBaseCache = array;
                    mTwiceBaseCacheSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (CacheLock.class) {
                if (mBaseCacheSize < 10) {
                    array[0] = mBaseCache;
                    array[1] = hashes;
                    for (size = (size << 1) - 1; size >= 2; size--) {
                        array[size] = null;
                    }
                    mBaseCache = array;
                    mBaseCacheSize++;
                }
            }
        }
    }

    /**
     * A hash-0 hit may be a non-null key whose hashCode is 0, so the run of zero hashes is
     * searched forward and then backward for the null key. A miss returns ~end, the slot just past
     * the run, which put uses as the insertion point; an empty map gives -1, which is ~0.
     */
    final int indexOfNull() {
        int index;
        int size = this.mSize;
        if (size == 0) {
            index = -1;
        } else {
            index = ContainerHelpers.binarySearch(this.mHashes, size, 0);
            if (index >= 0) {
                if (this.mArray[index << 1] != null) {
                    int end = index + 1;
                    while (end < size && this.mHashes[end] == 0) {
                        if (this.mArray[end << 1] == null) {
                            return end;
                        }
                        end++;
                    }
                    for (index--; index >= 0 && this.mHashes[index] == 0; index--) {
                        if (this.mArray[index << 1] == null) {
                            return index;
                        }
                    }
                    return ~end;
                }
            }
        }
        return index;
    }

    /**
     * Scans value slots 1, 3, 5 and so on; slot >> 1 gives the entry, so slot 5 is entry 2. null
     * matches by ==, other values by equals.
     */
    final int indexOfValue(Object value) {
        int end = this.mSize * 2;
        Object[] array = this.mArray;
        int slot;
        if (value == null) {
            for (slot = 1; slot < end; slot += 2) {
                if (array[slot] == null) {
                    return slot >> 1;
                }
            }
        } else {
            for (slot = 1; slot < end; slot += 2) {
                if (value.equals(array[slot])) {
                    return slot >> 1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the key with this hash, or the complement of the insertion point. The
     * binary search can land anywhere in a run of equal hashes, so both neighbours are scanned.
     */
    final int indexOf(Object key, int hash) {
        int size = this.mSize;
        if (size == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(this.mHashes, size, hash);
        if (index >= 0) {
            // key is never null here, because callers send null keys to indexOfNull.
            if (key.equals(this.mArray[index << 1])) {
                return index;
            }
            int end = index + 1;
            while (end < size && this.mHashes[end] == hash) {
                if (key.equals(this.mArray[end << 1])) {
                    return end;
                }
                end++;
            }
            int before = index - 1;
            while (before >= 0 && this.mHashes[before] == hash) {
                if (key.equals(this.mArray[before << 1])) {
                    return before;
                }
                before--;
            }
            // No equal key in the run. With hashes [3, 5, 5, 9] and a new key of hash 5, end stops
            // at 3 and the result is ~3 = -4, so put inserts at 3.
            index = ~end;
        }
        return index;
    }

    /**
     * Grows to exactly capacity entries and never shrinks. The contents are copied before the old arrays
     * are offered to the cache, which may hand them to another map.
     */
    public final void ensureCapacity(int capacity) {
        if (this.mHashes.length < capacity) {
            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            allocArrays(capacity);
            // Only the mSize live entries are copied.
            if (this.mSize > 0) {
                System.arraycopy(oldHashes, 0, this.mHashes, 0, this.mSize);
                System.arraycopy(oldArray, 0, this.mArray, 0, this.mSize << 1);
            }
            freeArrays(oldHashes, oldArray, this.mSize);
        }
    }

    /**
     * An empty receiver copies the source arrays wholesale, which keeps them sorted because the
     * source already is. Otherwise each entry goes through put, so a shared key takes the source's
     * value. ensureCapacity first sizes the arrays for the case of no shared keys.
     */
    public final void putAll(ArrayMap arrayMap) {
        int size = arrayMap.mSize;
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
     * An empty map returns early and keeps its arrays, so new ArrayMap(8) keeps its capacity.
     * Otherwise the pair is offered to the cache and the map shares the empty arrays again.
     */
    public void clear() {
        if (this.mSize != 0) {
            freeArrays(this.mHashes, this.mArray, this.mSize);
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
            this.mSize = 0;
        }
    }

    public boolean containsKey(Object key) {
        boolean contains = false;
        // Null keys need indexOfNull because indexOf calls equals on the key.
        if (key == null) {
            if (indexOfNull() >= 0) {
                contains = true;
            }
            return contains;
        }
        if (indexOf(key, key.hashCode()) >= 0) {
            contains = true;
        }
        return contains;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        int index;
        int next;
        if (obj instanceof Map) {
            Map map = (Map) obj;
            if (size() != map.size()) {
                return false;
            }
            index = 0;
            while (index < this.mSize) {
                try {
                    Object key = keyAt(index);
                    Object value = valueAt(index);
                    Object otherValue = map.get(key);
                    // A null value also needs containsKey, since get returns null for a missing
                    // key too.
                    if (value == null) {
                        if (otherValue != null) {
                            return false;
                        }
                        next = index + 1;
                        if (!map.containsKey(key)) {
                            return false;
                        }
                        index = next;
                    } else if (value.equals(otherValue)) {
                        index++;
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

    public Object get(Object key) {
        int index;
        if (key == null) {
            index = indexOfNull();
        } else {
            index = indexOf(key, key.hashCode());
        }
        // null means either that no key matched or that the key is mapped to null.
        return index >= 0 ? this.mArray[(index << 1) + 1] : null;
    }

    @Override
    public int hashCode() {
        int index = 0;
        int[] hashes = this.mHashes;
        Object[] array = this.mArray;
        int size = this.mSize;
        // Sums keyHash ^ valueHash, the java.util.Map formula. A null key is stored with hash 0,
        // which is what a null key contributes there, and the sum does not depend on entry order.
        int result = 0;
        for (int slot = 1; index < size; slot += 2) {
            Object value = array[slot];
            int keyHash = hashes[index];
            int valueHash = value == null ? 0 : value.hashCode();
            result += valueHash ^ keyHash;
            index++;
        }
        return result;
    }

    public boolean isEmpty() {
        return this.mSize <= 0;
    }

    public Object put(Object key, Object value) {
        int index;
        int newSize = 8;
        int hashCode;
        if (key == null) {
            index = indexOfNull();
            hashCode = 0;
        } else {
            hashCode = key.hashCode();
            index = indexOf(key, hashCode);
        }
        Object oldValue;
        if (index >= 0) {
            int valueSlot = (index << 1) + 1;
            oldValue = this.mArray[valueSlot];
            this.mArray[valueSlot] = value;
            return oldValue;
        }
        int insertAt = ~index;
        // Grows only when full. Fewer than 4 entries grow to 4, and 4 grow to 8; from then on the
        // capacity grows by half, so 8 entries become 12 and 12 become 18.
        if (this.mSize >= this.mHashes.length) {
            if (this.mSize >= 8) {
                newSize = this.mSize + (this.mSize >> 1);
            } else if (this.mSize < 4) {
                newSize = 4;
            }
            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            allocArrays(newSize);
            if (this.mHashes.length > 0) {
                // The old arrays were full, so their whole length is exactly the mSize live
                // entries.
                System.arraycopy(oldHashes, 0, this.mHashes, 0, oldHashes.length);
                System.arraycopy(oldArray, 0, this.mArray, 0, oldArray.length);
            }
            freeArrays(oldHashes, oldArray, this.mSize);
        }
        // Shift the tail right by one entry to open the slot at insertAt.
        if (insertAt < this.mSize) {
            System.arraycopy(this.mHashes, insertAt, this.mHashes, insertAt + 1, this.mSize - insertAt);
            System.arraycopy(this.mArray, insertAt << 1, this.mArray, (insertAt + 1) << 1, (this.mSize - insertAt) << 1);
        }
        // A null key stores hash 0, where indexOfNull looks for it.
        this.mHashes[insertAt] = hashCode;
        this.mArray[insertAt << 1] = key;
        this.mArray[(insertAt << 1) + 1] = value;
        this.mSize++;
        return null;
    }

    public final Object removeAt(int i) {
        // i must be below mSize. Removing the only entry hands both arrays to the cache and
        // returns the map to the shared empty arrays.
        Object oldValue = this.mArray[(i << 1) + 1];
        int newSize;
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
            newSize = this.mSize > 8 ? this.mSize + (this.mSize >> 1) : 8;
            // Capacity 24 with 7 entries shrinks to 8. Capacity 40 with 12 entries shrinks to 12 +
            // 6 = 18, computed from the size before removal.
            int[] oldHashes = this.mHashes;
            Object[] oldArray = this.mArray;
            allocArrays(newSize);
            this.mSize--;
            // Copy the entries before i, then the entries after i one place to the left, leaving
            // out entry i.
            if (i > 0) {
                System.arraycopy(oldHashes, 0, this.mHashes, 0, i);
                System.arraycopy(oldArray, 0, this.mArray, 0, i << 1);
            }
            if (i < this.mSize) {
                System.arraycopy(oldHashes, i + 1, this.mHashes, i, this.mSize - i);
                System.arraycopy(oldArray, (i + 1) << 1, this.mArray, i << 1, (this.mSize - i) << 1);
            }
        }
        return oldValue;
    }

    public Object remove(Object key) {
        int index;
        if (key == null) {
            index = indexOfNull();
        } else {
            index = indexOf(key, key.hashCode());
        }
        // Absent keys return null, as do keys whose value was null.
        return index >= 0 ? removeAt(index) : null;
    }

    public int size() {
        return this.mSize;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder stringBuilder = new StringBuilder(this.mSize * 28);
        stringBuilder.append('{');
        for (int i = 0; i < this.mSize; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            Object key = keyAt(i);
            // The map itself as a key or value prints as (this Map), so toString never recurses
            // into itself.
            if (key != this) {
                stringBuilder.append(key);
            } else {
                stringBuilder.append("(this Map)");
            }
            stringBuilder.append('=');
            Object value = valueAt(i);
            if (value != this) {
                stringBuilder.append(value);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
