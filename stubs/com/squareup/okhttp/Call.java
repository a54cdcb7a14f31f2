// Stand-in for OkHttp 2's Call (com.squareup.okhttp:okhttp; the library itself can't go on the class
// path because the app's own com.squareup.okhttp classes would clash with it): one HTTP call.
package com.squareup.okhttp;

public class Call {
}
