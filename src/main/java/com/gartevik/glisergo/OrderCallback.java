package com.gartevik.glisergo;

/**
 * This interface declares no methods, so implementing it adds no contract.
 */
public interface OrderCallback {
}
