package net.selrelio;

import io.grpc.internal.GrpcUtil;

import net.frame.HeaderField;

/** Predefined gRPC request headers. */
public final class GrpcHeaders {

  public static final HeaderField SCHEME_HTTPS
          = new HeaderField(HeaderField.SCHEME_KEY, "https");

  public static final HeaderField SCHEME_HTTP
          = new HeaderField(HeaderField.SCHEME_KEY, "http");

  /**
   * gRPC calls are sent as POST.
   */
  public static final HeaderField METHOD_POST
          = new HeaderField(HeaderField.METHOD_KEY, "POST");

  public static final HeaderField METHOD_GET
          = new HeaderField(HeaderField.METHOD_KEY, "GET");

  public static final HeaderField CONTENT_TYPE_GRPC
          = new HeaderField(GrpcUtil.CONTENT_TYPE_KEY.a, "application/grpc");

  /**
   * gRPC over HTTP/2 requires "te: trailers", since the call status arrives in trailers.
   */
  public static final HeaderField TE_TRAILERS
          = new HeaderField("te", "trailers");
}
