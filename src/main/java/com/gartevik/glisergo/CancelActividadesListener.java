package com.gartevik.glisergo;

public final class CancelActividadesListener implements qf.y0_2 {
    private final MisActividades activity;

    public CancelActividadesListener(MisActividades activity) {
        this.activity = activity;
    }

    @Override
    public void b() {
        // pendingRequest must be set before this fires, or this throws.
        activity.pendingRequest.cancel();
    }
}
