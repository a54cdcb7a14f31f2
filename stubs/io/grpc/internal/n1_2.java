// Stand-in for a class of the app's shrunken build that the shrinker renamed and put in
// io.grpc.internal; its callers give too little to match it to a served class, so it keeps the
// shrunken name. A client made by CommonUtils.createHttpClient.
package io.grpc.internal;

public interface n1_2 {
}
