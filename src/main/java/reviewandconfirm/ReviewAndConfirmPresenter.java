/*
 * Presenter for the review screen that also acts as the payment listener. restartPaymentFlow shows
 * loading, registers this presenter weakly on the interactor's listener holder and starts payment.
 * The PaymentListener callbacks then switch the view to review content, a card, a recovery screen,
 * an error screen or a payment result. The retry callback and PostPaymentActionController feed
 * back into restartPaymentFlow and onPaymentRecovery. The confirm tracking event is built once in
 * the constructor from the user's selection, and detachView removes this presenter from the
 * listener holder.
 */
package reviewandconfirm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mercadopago.android.px.internal.datasource.CheckoutInteractor;
import com.mercadopago.android.px.internal.viewmodel.mappers.BusinessModelMapper;
import com.mercadopago.android.px.model.BusinessPayment;
import com.mercadopago.android.px.model.Card;
import com.mercadopago.android.px.model.GenericPayment;
import com.mercadopago.android.px.model.IPayment;
import com.mercadopago.android.px.model.Payment;
import com.mercadopago.android.px.model.PaymentRecovery;
import com.mercadopago.android.px.model.PaymentResult;
import com.mercadopago.android.px.model.exceptions.MercadoPagoError;
import com.mercadopago.android.px.tracking.internal.model.AvailableMethod;
import com.mercadopago.android.px.tracking.internal.events.ConfirmEvent;
import com.mercadopago.android.px.tracking.internal.model.ConfirmData;

import java.lang.ref.WeakReference;
import java.util.Set;

import batch.WriteBatchBuilder;
import app.tracking.checkout.ReviewTraditionalEvent;
import mvp.BasePresenter;
import paymentflow.PaymentListener;
import paymentmodel.PaymentMapper;
import repository.CheckoutSettingsRepository;
import repository.DataSource;
import repository.DiscountRepository;
import repository.UserSelectionRepository;
import searchmappers.CustomItemMapper;

/**
 * Drives the review screen and receives payment callbacks. dataSource must be a CheckoutInteractor, because
 * several methods cast it without a check and would throw ClassCastException.
 */
public final class ReviewAndConfirmPresenter extends BasePresenter<ReviewAndConfirmView, Object> implements PaymentListener {

    @NonNull public final CheckoutSettingsRepository repository;
    @NonNull public final DataSource dataSource;
    @NonNull public final BusinessModelMapper businessMapper;
    @NonNull public final ReviewTraditionalEvent paymentFlow;
    @NonNull public final PaymentMapper paymentMapper;
    /**
     * Built once from the user's selection at construction; ConfirmClickListener calls track() on
     * it just before restartPaymentFlow.
     */
    @NonNull public final ConfirmEvent trackingEvents;
    /**
     * Null until the first payment error; each error replaces it with a new callback whose retry()
     * calls restartPaymentFlow.
     */
    @Nullable public PresenterRetryCallback retryCallback;

    public ReviewAndConfirmPresenter(@NonNull final DataSource dataSource,
        @NonNull final BusinessModelMapper businessMapper,
        @NonNull final DiscountRepository flowRepository, @NonNull final CheckoutSettingsRepository repository,
        @NonNull final UserSelectionRepository checkoutItemSource,
        @NonNull final WriteBatchBuilder batchBuilder) {

        // Raw Set of render modes read once from the batch builder and handed to both the review
        // event and the item mapper below.
        final Set renderModes = batchBuilder.getRenderModes();

        this.dataSource = dataSource;
        this.businessMapper = businessMapper;
        this.repository = repository;
        paymentMapper = new PaymentMapper(0);
        paymentFlow = new ReviewTraditionalEvent(renderModes, checkoutItemSource, repository, flowRepository);

        // Converts the current user selection into the AvailableMethod that the confirm event
        // reports.
        final CustomItemMapper methodFactory = new CustomItemMapper(renderModes, 1);
        final AvailableMethod availableMethod = methodFactory.fromUserSelection(checkoutItemSource);
        // Every event built here uses the TRADITIONAL review type.
        final ConfirmEvent.ReviewType flowType =
            ConfirmEvent.ReviewType.TRADITIONAL;
        trackingEvents =
            new ConfirmEvent(new ConfirmData(flowType, availableMethod));
    }

    /**
     * Shows review content and the mapped payment; unlike the other callbacks, it makes no
     * hideLoading or hideConfirmButton call.
     */
    @Override
    public final void onPaymentFinished(@NonNull final Payment payment) {
        getView().showReviewContent();
        getView().showPaymentModel(PaymentMapper.map(payment));
    }

    @Override
    public final void detachView() {
        final CheckoutInteractor checkoutInteractor = (CheckoutInteractor) dataSource;
        // Runs before super.detachView(), so this presenter leaves the listener holder while it
        // still has its view.
        checkoutInteractor.listenerHolder.detach(this);
        super.detachView();
    }

    /**
     * Loading and the confirm button are hidden first, so only the card prompt is left.
     */
    @Override
    public final void onCardRequired(final Card card) {
        getView().hideLoading();
        getView().hideConfirmButton();
        getView().showCard(card);
    }

    @Override
    public final void onPaymentError(final MercadoPagoError error) {
        getView().hideLoading();
        getView().hideConfirmButton();
        // Set before the error is shown, so a retry from any error screen can restart this
        // presenter's flow.
        retryCallback = new PresenterRetryCallback(this);
        // A processing error is not shown as a failure: a result with status in_process and detail
        // pending_contingency is built from the interactor's payment data and shown like a normal
        // result.
        if (error.isPaymentProcessing()) {
            final PaymentResult r =
                new PaymentResult.Builder().setPaymentData(((CheckoutInteractor) dataSource).getPaymentData()).setPaymentStatus("in_process")
                    .setPaymentStatusDetail("pending_contingency").build();
            getView().showPaymentResult(r);
        } else if (error.isInternalServerError() || error.isNoConnectivityError()) {
            getView().showInternalServerError(error);
        } else {
            getView().showError(error);
        }
    }

    /**
     * Also called directly by PostPaymentActionController when recovering from review and confirm,
     * not only as a listener callback.
     */
    @Override
    public final void onPaymentRecovery(final PaymentRecovery paymentRecovery) {
        getView().hideLoading();
        getView().hideConfirmButton();
        getView().showPaymentRecovery(paymentRecovery);
    }

    /**
     * Chooses the result screen by the concrete type of the last payment. Payment and
     * GenericPayment both go through createPaymentResult, and BusinessPayment goes through the
     * mapper. Any other type, or null, shows
     * nothing.
     */
    public final void renderPayment() {
        final CheckoutInteractor checkoutInteractor = (CheckoutInteractor) dataSource;
        final IPayment payment = checkoutInteractor.payment;
        if (payment instanceof Payment) {
            getView().showPaymentResult(checkoutInteractor.createPaymentResult(payment));
        } else if (payment instanceof GenericPayment) {
            getView().showPaymentResult(checkoutInteractor.createPaymentResult(payment));
        } else if (payment instanceof BusinessPayment) {
            getView().showBusinessPayment(businessMapper.map((BusinessPayment) payment));
        }
    }

    /**
     * The order matters. The view switches to loading first. Then this presenter is registered on
     * the listener holder only weakly, so the holder does not keep it alive. notifyListener runs
     * next, and startPayment is called last.
     */
    public final void restartPaymentFlow() {
        final CheckoutInteractor checkoutInteractor = (CheckoutInteractor) dataSource;
        getView().showLoading();
        getView().showReviewContent();
        // The assignment replaces any earlier reference the holder had.
        checkoutInteractor.listenerHolder.listener = new WeakReference<>(this);
        checkoutInteractor.listenerHolder.notifyListener();
        checkoutInteractor.startPayment();
    }
}
