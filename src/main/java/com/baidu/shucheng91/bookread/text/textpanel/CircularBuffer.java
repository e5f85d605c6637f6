/*
 * Fixed-size double-ended ring of five slots that, once full, overwrites at the opposite end
 * instead of growing. head and tail are the slot indices of the first and last element, and count
 * is how many elements are live. The add methods move an index first and then write, while the
 * remove methods read first and then move, leaving the old slot's reference in place. get maps a
 * logical position from head, whereas getSlot and setSlot touch raw slots and ignore head and
 * count.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

public final class CircularBuffer<E> {
	private static final Object[] EMPTY_ARRAY = new Object[0];
	private int head;
	private int tail;
	private int count;
	private int capacity;
	private E[] elements;

	@SuppressWarnings("unchecked")
	public CircularBuffer() {
		this.head = 0;
		this.tail = 0;
		this.count = 0;
		this.capacity = 5;
		try {
			this.elements = (E[]) new Object[capacity];
		} catch (NegativeArraySizeException e) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * On a full buffer the new head lands on tail, so the last element is overwritten, tail steps
	 * back and count stays at capacity. Example: head 0, tail 4 and count 5 become head 4, tail 3
	 * and count 5.
	 */
	public final boolean addFirst(E element) {
		if (head == 0) {
			head = capacity - 1;
		} else {
			--head;
		}

		elements[head] = element;

		if (count == 0) {
			tail = head;
			++count;
		} else {
			if (tail == head) {
				if (tail == 0) {
					tail = capacity - 1;
				} else {
					--tail;
				}
			} else {
				++count;
			}
		}
		return true;
	}

	public final boolean addLast(E element) {
		if (tail == capacity - 1) {
			tail = 0;
		} else {
			++tail;
		}

		elements[tail] = element;

		if (count == 0) {
			head = tail;
			++count;
		} else {
			if (head == tail) {
				if (head == capacity - 1) {
					head = 0;
				} else {
					++head;
				}
			} else {
				++count;
			}
		}
		return true;
	}

	public final E removeFirst() {
		if (count == 0) {
			return null;
		} else if (head == capacity - 1) {
			head = 0;
			--count;
			return elements[capacity - 1];
		} else {
			++head;
			--count;
			return elements[head - 1];
		}
	}

	/** Same as removeFirst. */
	public final E pollFirst() {
		return removeFirst();
	}

	public final E removeLast() {
		if (count == 0) {
			return null;
		} else if (tail == 0) {
			tail = capacity - 1;
			--count;
			return elements[0];
		} else {
			--tail;
			--count;
			return elements[tail + 1];
		}
	}

	public final E getSlot(int index) {
		if (index < 0 || index >= capacity)
			return null;

		return elements[index];
	}

	public final E get(int index) {
		if (index < 0 || index > count) {
			return null;
		} else {
			// Example: with head 3 and capacity 5, index 3 maps to slot 1.
			int realIdx = (head + index) % capacity;
			return elements[realIdx];
		}
	}

	public final boolean setSlot(E element, int index) {
		if (index < 0 || index >= capacity) {
			return false;
		} else {
			elements[index] = element;
			return true;
		}
	}

	public final E peekFirst() {
		return elements[head];
	}

	public final E peekLast() {
		return elements[tail];
	}

	public final int size() {
		return count;
	}

	public final void clear() {
		for (int i = 0; i < elements.length; ++i) {
			elements[i] = null;
		}
		count = 0;
		head = 0;
		tail = 0;
	}
}
