/*
 * An ArrayList in which each overridden mutating operation first calls the subclass's checkMutable
 * hook and then delegates to ArrayList, so if the hook throws, the list is left unchanged.
 */
package app.guarded;

import java.util.ArrayList;
import java.util.Collection;

public abstract class GuardedList<E> extends ArrayList<E> {
  // Invoked before each mutating operation of the list.
  public abstract void checkMutable ();
  
  /**
   * The capacity only presizes the backing array and the list starts empty; ArrayList throws
   * IllegalArgumentException if it is negative.
   */
  public GuardedList(int capacity) {
    super (capacity);
  }
  
  @Override
  public boolean add (E e) {
    checkMutable ();
    return super.add (e);
  }
  
  @Override
  public boolean addAll (Collection<? extends E> c) {
    checkMutable ();
    return super.addAll (c);
  }
  
  @Override
  public void clear () {
    checkMutable ();
    super.clear ();
  }
  
  @Override
  public E remove (int index) {
    // The hook runs before ArrayList checks the index, so even an out-of-range index triggers
    // checkMutable first.
    checkMutable ();
    return super.remove (index);
  }
  
  @Override
  public boolean removeAll (Collection<?> c) {
    checkMutable ();
    return super.removeAll (c);
  }
  
  @Override
  public void removeRange (int fromIndex, int toIndex) {
    // This override is public, where ArrayList declares removeRange protected, so outside callers
    // can remove a range too, guarded like the other mutators.
    checkMutable ();
    super.removeRange (fromIndex, toIndex);
  }
  
  @Override
  public boolean retainAll (Collection<?> c) {
    checkMutable ();
    return super.retainAll (c);
  }
  
  @Override
  public E set (int index, E element) {
    checkMutable ();
    return super.set (index, element);
  }
  
  @Override
  public void add (int index, E element) {
    checkMutable ();
    super.add (index, element);
  }
  
  @Override
  public boolean addAll (int index, Collection<? extends E> c) {
    checkMutable ();
    return super.addAll (index, c);
  }
  
  @Override
  public boolean remove (Object o) {
    checkMutable ();
    return super.remove (o);
  }
}
