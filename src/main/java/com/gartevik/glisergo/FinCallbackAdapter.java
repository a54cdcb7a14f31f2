package com.gartevik.glisergo;

public final class FinCallbackAdapter implements qf.r_2 {
    private final Wizard_presupuesto_4_fin activity;

    public FinCallbackAdapter(Wizard_presupuesto_4_fin activity) {
        this.activity = activity;
    }

    /**
     * Both callbacks confirm the same way and differ only in the final flag.
     */
    @Override
    public void a() {
        activity.confirmPresupuesto("", 0, false);
    }

    @Override
    public void b() {
        activity.confirmPresupuesto("", 0, true);
    }
}
