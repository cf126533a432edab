package app.billing;

import e.a.a.a.b;

public class NoOpListener implements b {
    public NoOpListener(BillingManager billingManager) {
    }
}
