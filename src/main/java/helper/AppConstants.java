package helper;

/**
 * Constants shared by the screens and the background services.
 */
public final class AppConstants {

    private AppConstants() {
    }

    // Notification channel of the sync and send notifications.
    public static final String CHANNEL_ID = "glisergo_sincronizacion";
    public static final String CHANNEL_NAME = "Sincronización";

    /** Connect and read timeout of the HTTP connections to the server, in milliseconds. */
    public static final int CONNECTION_TIMEOUT = 30000;

    // JobScheduler ids: scheduling again under the same id replaces the pending job.
    /** ServiceSyncDataJob, the automatic sync. */
    public static final int SYNC_JOB_ID = 1;
    /** ServicePendingData, the send of pending documents. */
    public static final int PENDING_JOB_ID = 2;
    /** ServiceSyncEst, the statistics sync. */
    public static final int JOB_ID_SYNC_EST = 3;

    /** Interval of the automatic sync. */
    public static final int SYNC_INTERVAL_MINUTES = 60;
    /** Interval between sends of pending documents (15 minutes is the platform's shortest period). */
    public static final int PENDING_INTERVAL_MINUTES = 15;

    /** Intent extra with the list of products a screen returns. */
    public static final String EXTRA_PRODUCTOS = "productos";

    /** Start of the type of the saved drafts of a promotion's cart ("promo" + "pedido"). */
    public static final String REPORTE_PREFIX = "promo";

    // Words put into R.string.promocion_no_products and the promotions screen's title.
    public static final String productsLabel = "productos";
    public static final String promotionsLabel = "promociones";
    public static final String tituloPromocion = "Promociones";
}
