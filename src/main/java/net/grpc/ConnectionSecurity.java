/*
 * Two transport modes, TLS-encrypted or plaintext; the enum is marked deprecated.
 */
package net.grpc;

@Deprecated
public enum ConnectionSecurity {

    TLS,
    PLAINTEXT
}
