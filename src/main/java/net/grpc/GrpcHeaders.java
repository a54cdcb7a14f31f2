/*
 * Prebuilt okhttp framed headers for gRPC requests: the :scheme and :method pseudo-headers, the
 * gRPC content type under the key name GrpcUtil defines, and te: trailers, which gRPC over HTTP/2
 * requires.
 */
package net.grpc;

import io.grpc.internal.GrpcUtil;

import io.grpc.okhttp.internal.framed.Header;

/** Predefined gRPC request headers. */
public final class GrpcHeaders {

  public static final Header SCHEME_HTTPS
          = new Header(Header.TARGET_SCHEME, "https");

  public static final Header SCHEME_HTTP
          = new Header(Header.TARGET_SCHEME, "http");

  public static final Header METHOD_POST
          = new Header(Header.TARGET_METHOD, "POST");

  public static final Header METHOD_GET
          = new Header(Header.TARGET_METHOD, "GET");

  public static final Header CONTENT_TYPE_GRPC
          = new Header(GrpcUtil.CONTENT_TYPE_KEY.name(), "application/grpc");

  /**
   * The name is lowercase because HTTP/2 header field names must be lowercase.
   */
  public static final Header TE_TRAILERS
          = new Header("te", "trailers");
}
