// Stand-in for Firebase Realtime Database's DatabaseError (not served here). The in-memory database of
// FirebaseDatabase never cancels a read, so none is ever made; the app's listeners only name the type.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
