// Stand-in for Firebase Instance ID's token Store (com.google.firebase:firebase-iid, served by no
// public registry): only the token it keeps.
package com.google.firebase.iid;

public class Store {
    public static class Token {
        public final String token;

        public Token(String token) {
            this.token = token;
        }
    }
}
