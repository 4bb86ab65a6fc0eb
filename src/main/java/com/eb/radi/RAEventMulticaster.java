/*
 * Chains NoteContainerListener objects into a binary tree so that one listener reference can fan
 * each event out to many. add returns the non-null argument when the other is null, and otherwise
 * a new node holding both. remove walks the tree by identity, drops the matching listener and
 * rebuilds only the branches that changed. Each event goes to first and then to second, so
 * earlier-added listeners hear it first.
 */
package com.eb.radi;

import java.util.EventListener;

/**
 * Simple event multicaster for note container listeners
 * 
 */
public  class RAEventMulticaster implements NoteContainerListener
    {
      protected EventListener first;
      protected EventListener second;
    
      RAEventMulticaster(EventListener first, EventListener second)
      {
        this.first = first;
        this.second = second;
      }
    
      public static NoteContainerListener add(
        NoteContainerListener first, NoteContainerListener second)
      {
        // The cast holds because each possible result is one of the arguments or a new
        // multicaster, all of them NoteContainerListener.
        return (NoteContainerListener)addInternal(first, second);
      }
    
      public static NoteContainerListener remove(
        NoteContainerListener first, NoteContainerListener second)
      {
        return (NoteContainerListener)removeInternal(first, second);
      }
    
      public void noteAdded(NoteContainerEvent e)
      {
        ((NoteContainerListener)first).noteAdded(e);
        ((NoteContainerListener)second).noteAdded(e);
      }
      
      public void noteRemoved(NoteContainerEvent e)
      {
        ((NoteContainerListener)first).noteRemoved(e);
        ((NoteContainerListener)second).noteRemoved(e);
      }
    
      public void noteChanged(NoteContainerEvent e)
      {
        ((NoteContainerListener)first).noteChanged(e);
        ((NoteContainerListener)second).noteChanged(e);
      }
    
      public void noteContainerMoved(NoteContainerEvent e)
      {
        ((NoteContainerListener)first).noteContainerMoved(e);
        ((NoteContainerListener)second).noteContainerMoved(e);
      }
    
      protected EventListener remove(EventListener oldl)
      {
        // Removing a direct child collapses this node to its sibling, so removing B from (A,B)
        // returns A.
        if (oldl == first)
          return second;
        if (oldl == second)
          return first;
        EventListener newFirst = removeInternal(first, oldl);
        EventListener newSecond = removeInternal(second, oldl);
        // When neither branch held the listener, the same node is returned and callers keep their
        // reference.
        if (newFirst == first && newSecond == second)
          return this;
        return addInternal(newFirst, newSecond);
      }
    
      protected static EventListener addInternal
        (EventListener first, EventListener second)
      {
        if (first == null)
          return second;
        if (second == null)
          return first;
        return new RAEventMulticaster(first, second);
      }

      protected static EventListener removeInternal
        (EventListener l, EventListener oldl)
      {
        // Matching uses ==, not equals, so an equal but distinct listener stays in the chain.
        if (l == oldl || l == null)
          return null;
        else if (l instanceof RAEventMulticaster)
          return ((RAEventMulticaster)l).remove(oldl);
        else
          return l; 
      }

    }
