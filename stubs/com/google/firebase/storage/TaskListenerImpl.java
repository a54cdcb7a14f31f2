// Stand-in for Firebase Storage's TaskListenerImpl (com.google.firebase:firebase-storage, served
// by no public registry): only its OnRaise callback, which hands one listener a task's snapshot.
package com.google.firebase.storage;

public class TaskListenerImpl {
    public interface OnRaise<ListenerTypeT, ResultT> {
        void raise(ListenerTypeT listener, ResultT snapshot);
    }
}
